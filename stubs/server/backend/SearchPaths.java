/*
 * Part of the stand-in backend (see Backend): the city lists of the hotel and traffic city
 * pickers, the suggestions while typing a destination, the filter options of a hotel search, and
 * the hotel search itself (the hotels of a city, a region, a position, the user's surroundings or a
 * keyword, with each one's lowest price for the stay). Seeded from "cities" (with their "regions"
 * and "positions"), "conditions" and "hotels" in the data file. A hotel belongs to the city of its
 * "city" name, to a region its address names, and to the positions within PLACE_KM of it; "theme",
 * "brand" and "residence" (a home stay) are optional keys of a hotel.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The constructor copies the seed's cities and hotels into lists and registers each request name
 * on the backend with a handler; every later lookup scans those lists linearly by name or id. A
 * hotel-list request first resolves the region or position being searched, then keeps each hotel
 * that passes inSearch and passes, pricing it through the order paths for the requested dates. It
 * then sorts the kept hotels, slices out the requested page, and turns each hotel into a row with
 * hotelRow. The conditions and suggestion handlers reuse the same city and place lookups, so a
 * city's "regions" array and its "positions" groups feed filters, suggestions and searches alike.
 */
public class SearchPaths {
    private static final String[] STARS = {"", "", "经济", "舒适", "高档", "豪华"};
    /** Km from a position within which its hotels lie, and from the user within which "near me" looks. */
    private static final double PLACE_KM = 5;
    private static final double NEAR_KM = 20;
    final List<JsonObject> cities = new ArrayList<>();
    final List<JsonObject> hotels = new ArrayList<>();
    private final JsonObject conditions;
    private final String baseUrl;
    private final OrderPaths orders;
    private final AccountPaths accounts;
    private final HotelPaths hotelPaths;

    SearchPaths(Backend backend, JsonObject seed, AccountPaths accounts, OrderPaths orders, HotelPaths hotelPaths) {
        this.baseUrl = backend.baseUrl;
        this.accounts = accounts;
        this.orders = orders;
        this.hotelPaths = hotelPaths;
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
        backend.add("getHotelMessage", this::getHotelMessage);
        backend.add("FuzzySearch", this::fuzzySearch);
    }

    static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    static Map<String, Object> row(Object... pairs) {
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
     * id, by one of its regions or positions, or named in the keyword or by a hotel's name.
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
            if (c.get("id").getAsInt() == r.getInt("city_id", 0) || place(c, "regions", r.get("region_id")) != null
                    || place(c, "positions", r.get("position_id")) != null) {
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

    JsonObject city(String name) {
        for (JsonObject c : cities) {
            if (str(c, "name").equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** The city's regions, or all its positions of every kind (kind "regions" or "positions"). */
    private static List<JsonObject> places(JsonObject city, String kind) {
        List<JsonObject> list = new ArrayList<>();
        if (kind.equals("regions") && city.has("regions")) {
            city.getAsJsonArray("regions").forEach(p -> list.add(p.getAsJsonObject()));
        }
        if (kind.equals("positions") && city.has("positions")) {
            for (Map.Entry<String, JsonElement> group : city.getAsJsonObject("positions").entrySet()) {
                group.getValue().getAsJsonArray().forEach(p -> list.add(p.getAsJsonObject()));
            }
        }
        return list;
    }

    private static JsonObject place(JsonObject city, String kind, String id) {
        for (JsonObject p : places(city, kind)) {
            if (str(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The city and its region or position with this id, or null. */
    private JsonObject[] find(String kind, String id) {
        for (JsonObject c : cities) {
            if (place(c, kind, id) != null) {
                return new JsonObject[]{c, place(c, kind, id)};
            }
        }
        return null;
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

    /**
     * The hotels of the search (search_type 1 a city, 2 a region, 3 a position, 4 near the user or
     * around the pinned hotel, else the keyword), hotels or home stays (is_residence), with the
     * belong asked for and passing the filters sent; a page at a time, ordered by order_type: 1
     * cheapest first, 2 best score first, else the largest supplier saving first (near me: nearest
     * first). A pinned hotel (hotel_id) is the app's own first row: left out of the rows, counted.
     */
    private Map<String, Object> getHotelList(Backend.Request r) {
        LocalDate in;
        LocalDate out;
        try {
            in = LocalDate.parse(r.get("checkIn"));
            out = LocalDate.parse(r.get("checkOut"));
        } catch (RuntimeException e) {
            return Backend.envelope(400, "入住日期不正确", null);
        }
        int type = r.getInt("search_type", 0);
        JsonObject pinned = hotel(r.get("hotel_id"));
        double lat = number(r, r.get("hotel_lat").isEmpty() ? "lat" : "hotel_lat");
        double lng = number(r, r.get("hotel_lng").isEmpty() ? "lng" : "hotel_lng");
        JsonObject[] place = type == 2 ? find("regions", r.get("region_id")) : type == 3 ? find("positions", r.get("position_id")) : null;
        JsonObject[] near = find("positions", r.get("position_type"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject h : hotels) {
            if (h != pinned && str(h, "belong").equals(r.get("belong")) && residence(h) == (r.getInt("is_residence", 0) == 1)
                    && inSearch(h, type, place, lat, lng, r) && passes(h, near, orders.lowestPrice(h, in, out), r)) {
                found.add(h);
            }
        }
        if (found.isEmpty() && pinned == null) {
            return Backend.envelope(101, "没有找到酒店", null);
        }
        String order = r.get("order_type");
        if (order.equals("1")) {
            found.sort(Comparator.comparingDouble(h -> price(orders.lowestPrice(h, in, out))));
        } else if (order.equals("2")) {
            found.sort(Comparator.comparingDouble(h -> -h.get("score").getAsDouble()));
        } else if (type == 4) {
            found.sort(Comparator.comparingDouble(h -> km(h, lat, lng)));
        } else {
            found.sort(Comparator.comparingDouble(h -> -hotelPaths.discount(h, in, out)));
        }
        int count = Math.max(1, r.getInt("count", 10));
        int page = Math.max(1, r.getInt("page", 1));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
            list.add(hotelRow(found.get(i), in, out, r, near != null ? near : place != null && type == 3 ? place : null));
        }
        return Backend.ok(row("total_count", found.size() + (pinned == null ? 0 : 1), "hotel_list", list));
    }

    /** One hotel as a row of the hotel list, priced for tonight (search_type 5 pins it). */
    private Map<String, Object> getHotelMessage(Backend.Request r) {
        JsonObject h = hotel(r.get("hotel_id"));
        if (h == null || !str(h, "belong").equals(r.get("belong"))) {
            return Backend.envelope(404, "酒店不存在", null);
        }
        return Backend.ok(hotelRow(h, LocalDate.now(), LocalDate.now().plusDays(1), r, null));
    }

    /** Cities, regions, positions and hotels whose names hold the typed text, in that order. */
    private Map<String, Object> fuzzySearch(Backend.Request r) {
        String key = r.get("keyword").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject c : key.isEmpty() ? new ArrayList<JsonObject>() : cities) {
            if (str(c, "name").contains(key)) {
                list.add(prompt("city", c.get("id"), str(c, "name"), str(c, c.has("province") ? "province" : "country"), c, null));
            }
        }
        for (String kind : new String[]{"regions", "positions"}) {
            for (JsonObject c : key.isEmpty() ? new ArrayList<JsonObject>() : cities) {
                for (JsonObject p : places(c, kind)) {
                    if (str(p, "title").contains(key)) {
                        list.add(prompt(kind.equals("regions") ? "region" : "position", p.get("id"), str(p, "title"), str(c, "name"), c, null));
                    }
                }
            }
        }
        for (JsonObject h : key.isEmpty() ? new ArrayList<JsonObject>() : hotels) {
            if (str(h, "name").contains(key)) {
                list.add(prompt("hotel", h.get("id"), str(h, "name"), str(h, "city"), city(str(h, "city")), str(h, "picture")));
            }
        }
        return Backend.ok(list);
    }

    private Map<String, Object> prompt(String type, JsonElement id, String name, String where, JsonObject city, String image) {
        return row("id", id.getAsInt(), "name", name, "title", name + "（" + where + "）", "type", type, "city_id", city.get("id").getAsInt(),
                "belong", str(city, "belong"), "image", image != null ? image : baseUrl + "img/tip_" + type + ".png");
    }

    private JsonObject hotel(String id) {
        for (JsonObject h : hotels) {
            if (str(h, "id").equals(id)) {
                return h;
            }
        }
        return null;
    }

    private static boolean residence(JsonObject h) {
        return h.has("residence") && h.get("residence").getAsBoolean();
    }

    private boolean inSearch(JsonObject h, int type, JsonObject[] place, double lat, double lng, Backend.Request r) {
        JsonObject city = city(str(h, "city"));
        switch (type) {
            case 1:
                return city.get("id").getAsInt() == r.getInt("city_id", 0);
            case 2:
                return place != null && city == place[0] && str(h, "address").contains(str(place[1], "title"));
            case 3:
                return place != null && city == place[0] && km(h, place[1]) <= PLACE_KM;
            case 4:
                return (r.getInt("city_id", 0) == 0 || city.get("id").getAsInt() == r.getInt("city_id", 0)) && km(h, lat, lng) <= NEAR_KM;
            default:
                String key = r.get("keyword").trim();
                return !key.isEmpty() && (str(h, "name").contains(key) || str(h, "address").contains(key) || key.contains(str(h, "city")));
        }
    }

    /** Whether the hotel passes the star, theme, brand, price, score and position filters sent. */
    private boolean passes(JsonObject h, JsonObject[] near, String price, Backend.Request r) {
        double score = h.get("score").getAsDouble();
        return any(r.get("star_type"), id -> id.equals(str(h, "star")))
                && any(r.get("theme_type"), id -> h.getAsJsonArray("theme").contains(new JsonPrimitive(id)))
                && any(r.get("brand_type"), id -> h.has("brand") && id.equals(str(h, "brand")))
                && any(r.get("price_type"), id -> inRange(price(price), title("price_type", id)))
                && any(r.get("sore_type"), id -> score >= numbers(title("fake_comment", id)).get(0))
                && (r.get("position_type").isEmpty() || near != null && km(h, near[1]) <= PLACE_KM);
    }

    /** Whether no id is sent (empty or "0") or one of the comma-separated ids holds for the hotel. */
    private static boolean any(String ids, Predicate<String> holds) {
        boolean none = true;
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals("0")) {
                none = false;
                if (holds.test(id.trim())) {
                    return true;
                }
            }
        }
        return none;
    }

    /** The title of the filter option with this id (or title, as the filter page sends a score). */
    private String title(String group, String idOrTitle) {
        for (JsonElement e : conditions.getAsJsonArray(group)) {
            if (str(e.getAsJsonObject(), "id").equals(idOrTitle)) {
                return str(e.getAsJsonObject(), "title");
            }
        }
        return idOrTitle;
    }

    private static List<Double> numbers(String text) {
        List<Double> list = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
        while (m.find()) {
            list.add(Double.parseDouble(m.group()));
        }
        list.add(Double.MAX_VALUE);
        return list;
    }

    /** Whether the price is in the range a price option's title names ("¥150以下", "¥150-300", "¥600以上"). */
    private static boolean inRange(double price, String title) {
        List<Double> n = numbers(title);
        return title.contains("以下") ? price < n.get(0) : title.contains("以上") ? price >= n.get(0) && price < Double.MAX_VALUE : price >= n.get(0) && price < n.get(1);
    }

    /** Yuan, or the largest number for "满房". */
    private static double price(String price) {
        return price.equals("满房") ? Double.MAX_VALUE : Double.parseDouble(price);
    }

    private static double km(JsonObject h, double lat, double lng) {
        return HotelPaths.km(h.get("lat").getAsDouble(), h.get("lng").getAsDouble(), lat, lng);
    }

    private static double km(JsonObject h, JsonObject place) {
        return km(h, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
    }

    /**
     * The hotel as a row of the list: its lowest own price for the stay, km from the user, and km
     * from the position searched or filtered by (else its nearest landmark).
     */
    private Map<String, Object> hotelRow(JsonObject h, LocalDate in, LocalDate out, Backend.Request r, JsonObject[] position) {
        double score = h.get("score").getAsDouble();
        StringBuilder theme = new StringBuilder();
        for (JsonElement id : h.getAsJsonArray("theme")) {
            theme.append(theme.length() == 0 ? "" : " ").append(title("theme", id.getAsString()));
        }
        AccountPaths.User user = accounts.userByToken(r.get("token"));
        boolean collected = false;
        for (HotelPaths.Watch w : user == null ? new ArrayList<HotelPaths.Watch>() : hotelPaths.collectionsOf(user.phone)) {
            collected |= w.hotel == h;
        }
        JsonObject landmark = position != null ? position[1] : null;
        for (JsonElement e : h.getAsJsonArray("positions")) {
            if (position == null && (landmark == null || km(h, e.getAsJsonObject()) < km(h, landmark))) {
                landmark = e.getAsJsonObject();
            }
        }
        return row("id", str(h, "id"), "title", str(h, "name"), "belong", str(h, "belong"), "star", STARS[h.get("star").getAsInt()],
                "theme", theme.toString(), "picture", str(h, "picture"), "pics", h.get("pics"), "address", str(h, "address"),
                "lat", str(h, "lat"), "lng", str(h, "lng"), "city_id", city(str(h, "city")).get("id").getAsInt(),
                "distance", Math.round(km(h, number(r, "lat"), number(r, "lng")) * 100) / 100.0,
                "position_name", str(landmark, "title"),
                "position_distance", String.format(Locale.US, "%.2f", km(h, landmark)),
                "fake_comment", HotelPaths.commentWord(score), "fake_comment_score", String.valueOf(score),
                "fake_comment_num", str(h, "comment_num"), "is_collect", collected ? 1 : 0, "min_price", orders.lowestPrice(h, in, out));
    }
}
