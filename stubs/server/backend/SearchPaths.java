/*
 * Part of the stand-in backend (see Backend): the city lists of the hotel and traffic city
 * pickers, the filter options of a hotel search, and the hotel search itself (the hotels of a
 * city, a place or a keyword, with each one's lowest price for the stay). Seeded from "cities",
 * "conditions" and "hotels" in the data file; a hotel belongs to the city of its "city" name.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

public class SearchPaths {
    private static final String[] STARS = {"", "", "经济", "舒适", "高档", "豪华"};
    private final List<JsonObject> cities = new ArrayList<>();
    private final List<JsonObject> hotels = new ArrayList<>();
    private final JsonObject conditions;
    private final OrderPaths orders;

    SearchPaths(Backend backend, JsonObject seed, OrderPaths orders) {
        this.orders = orders;
        this.conditions = seed.getAsJsonObject("conditions");
        for (JsonElement e : seed.getAsJsonArray("cities")) {
            cities.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("hotels")) {
            hotels.add(e.getAsJsonObject());
        }
        backend.add("getChCity", r -> Backend.ok(domestic(c -> row("id", str(c, "id"), "name", str(c, "name"), "province", str(c, "province")))));
        backend.add("getForeignCity", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject c : of("foreign")) {
                list.add(row("id", str(c, "id"), "name", str(c, "name"), "country", str(c, "country")));
            }
            return Backend.ok(row("city_list", list));
        });
        // ID is the city's bus-station id, lohas_city_id its hotel city id
        backend.add("getTrafficCity", r -> Backend.ok(domestic(c -> row("ID", str(c, "bus_id"), "Name", str(c, "name"), "lohas_city_id", c.get("id").getAsInt()))));
        backend.add("searchTrafficCity", r -> {
            String key = r.get("keyword").trim();
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject c : of("cn")) {
                if (!key.isEmpty() && (str(c, "name").contains(key) || str(c, "province").contains(key))) {
                    list.add(row("city_name", str(c, "name"), "lohas_city_id", c.get("id").getAsInt()));
                }
            }
            return Backend.ok(list);
        });
        backend.add("getConditions", this::getConditions);
        backend.add("getHotelList", this::getHotelList);
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private List<JsonObject> of(String belong) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : cities) {
            if (str(c, "belong").equals(belong)) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Domestic cities, each as item makes it: the hot ones, and all of them grouped by initial, A
     * to Z.
     */
    private Map<String, Object> domestic(Function<JsonObject, Map<String, Object>> item) {
        List<Object> hot = new ArrayList<>();
        Map<String, List<Object>> groups = new TreeMap<>();
        for (JsonObject c : of("cn")) {
            if (c.get("hot").getAsBoolean()) {
                hot.add(item.apply(c));
            }
            groups.computeIfAbsent(str(c, "initial"), k -> new ArrayList<>()).add(item.apply(c));
        }
        return row("hot", hot, "city_list", grouped(groups));
    }

    private static List<Object> grouped(Map<String, List<Object>> groups) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Object>> g : groups.entrySet()) {
            list.add(row("name", g.getKey(), "items", g.getValue()));
        }
        return list;
    }

    /**
     * The city a search is about: the nearest hotel's for "near me" (search_type 4), else by city
     * id, by one of its places, or named in the keyword or by a hotel's name.
     */
    private JsonObject cityOf(Backend.Request r) {
        if (r.getInt("search_type", 0) == 4) {
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonObject h : hotels) {
                double d = Math.hypot(h.get("lat").getAsDouble() - number(r, "lat"), h.get("lng").getAsDouble() - number(r, "lng"));
                if (d < best) {
                    best = d;
                    nearest = h;
                }
            }
            return city(str(nearest, "city"));
        }
        for (JsonObject c : cities) {
            if (c.get("id").getAsInt() == r.getInt("city_id", 0) || hasPlace(c, r.get("position_id"))) {
                return c;
            }
        }
        String key = r.get("keyword").trim();
        for (JsonObject c : cities) {
            if (!key.isEmpty() && key.contains(str(c, "name"))) {
                return c;
            }
        }
        for (JsonObject h : hotels) {
            if (!key.isEmpty() && str(h, "name").contains(key)) {
                return city(str(h, "city"));
            }
        }
        return null;
    }

    private static double number(Backend.Request r, String name) {
        try {
            return Double.parseDouble(r.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject city(String name) {
        for (JsonObject c : cities) {
            if (str(c, "name").equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static boolean hasPlace(JsonObject city, String id) {
        if (!city.has("positions")) {
            return false;
        }
        for (Map.Entry<String, JsonElement> kind : city.getAsJsonObject("positions").entrySet()) {
            for (JsonElement p : kind.getValue().getAsJsonArray()) {
                if (str(p.getAsJsonObject(), "id").equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The filter options: the fixed groups, and the places of the searched city. */
    private Map<String, Object> getConditions(Backend.Request r) {
        JsonObject city = cityOf(r);
        if (city == null) {
            return Backend.envelope(101, "没有可筛选的条件", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String group : new String[]{"star", "theme", "price_type", "fake_comment", "brand"}) {
            data.put(group, conditions.get(group));
        }
        for (String kind : new String[]{"position_hot", "position_station", "position_scenery", "position_trade"}) {
            data.put(kind, city.has("positions") ? city.getAsJsonObject("positions").get(kind) : new ArrayList<>());
        }
        return Backend.ok(data);
    }

    /** The hotels of the searched city with the belong asked for, a page at a time. */
    private Map<String, Object> getHotelList(Backend.Request r) {
        JsonObject city = cityOf(r);
        LocalDate in;
        LocalDate out;
        try {
            in = LocalDate.parse(r.get("checkIn"));
            out = LocalDate.parse(r.get("checkOut"));
        } catch (RuntimeException e) {
            return Backend.envelope(400, "入住日期不正确", null);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonObject h : hotels) {
            if (city != null && str(h, "city").equals(str(city, "name")) && str(h, "belong").equals(r.get("belong"))) {
                found.add(hotelRow(h, city, in, out, r));
            }
        }
        if (found.isEmpty()) {
            return Backend.envelope(101, "没有找到酒店", null);
        }
        int count = Math.max(1, r.getInt("count", 10));
        int page = Math.max(1, r.getInt("page", 1));
        List<Map<String, Object>> list = found.subList(Math.min(found.size(), (page - 1) * count), Math.min(found.size(), page * count));
        return Backend.ok(row("total_count", found.size(), "hotel_list", list));
    }

    private Map<String, Object> hotelRow(JsonObject h, JsonObject city, LocalDate in, LocalDate out, Backend.Request r) {
        Map<String, Object> m = row("id", str(h, "id"), "title", str(h, "name"), "belong", str(h, "belong"),
                "star", STARS[h.get("star").getAsInt()], "picture", str(h, "picture"), "address", str(h, "address"),
                "lat", str(h, "lat"), "lng", str(h, "lng"), "city_id", city.get("id").getAsInt(),
                "fake_comment_score", str(h, "score"), "min_price", orders.lowestPrice(h, in, out));
        // km from the position sent, to 0.1 km
        double lat = number(r, "lat");
        double dy = (h.get("lat").getAsDouble() - lat) * 111.2;
        double dx = (h.get("lng").getAsDouble() - number(r, "lng")) * 111.2 * Math.cos(Math.toRadians(lat));
        m.put("distance", Math.round(Math.hypot(dx, dy) * 10) / 10.0);
        return m;
    }
}
