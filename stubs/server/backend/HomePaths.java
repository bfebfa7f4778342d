/*
 * Part of the stand-in backend (see Backend): what the start and the home tabs ask for. The app's
 * newest release (its version kept equal to the manifest's versionName, so the splash goes on),
 * the partner shortcuts of the hotel (type 0) and traffic (type 3) tabs and the partner grid, the
 * recommended deals, and a city looked up by name or id (the app's city id, its airport code and
 * its bus-station id). Seeded from "app_version", "shortcuts", "suppliers" and the cities and
 * hotels of SearchPaths.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.SearchPaths.row;
import static backend.SearchPaths.str;

public class HomePaths {
    /** The newest release: its version ("x.y") and whether updating to it is a must (1) or not (0). */
    public String version;
    public int force;
    private final List<JsonObject> shortcuts = new ArrayList<>();
    private final Map<String, JsonObject> suppliers = new LinkedHashMap<>();
    private final SearchPaths search;
    private final HotelPaths hotels;
    private final OrderPaths orders;

    HomePaths(Backend backend, JsonObject seed, SearchPaths search, HotelPaths hotels, OrderPaths orders) {
        this.search = search;
        this.hotels = hotels;
        this.orders = orders;
        version = str(seed.getAsJsonObject("app_version"), "version");
        force = seed.getAsJsonObject("app_version").get("force").getAsInt();
        seed.getAsJsonArray("shortcuts").forEach(e -> shortcuts.add(e.getAsJsonObject()));
        seed.getAsJsonArray("suppliers").forEach(e -> suppliers.put(str(e.getAsJsonObject(), "third_id"), e.getAsJsonObject()));
        backend.add("getVesion", r -> Backend.ok(row("version", version, "force", force, "url", backend.baseUrl + "download/lohas-" + version + ".apk")));
        backend.add("getThirdList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject s : shortcuts) {
                if (s.get("type").getAsInt() == r.getInt("type", -1)) {
                    list.add(row("name", str(s, "name"), "image", str(s, "image"), "url", str(s, "url")));
                }
            }
            return Backend.ok(list);
        });
        // the grid opens title and shows url as the picture
        backend.add("appConfig", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject s : shortcuts) {
                list.add(row("title", str(s, "url"), "url", str(s, "image"), "subtitle", str(s, "name")));
            }
            return Backend.ok(row("index_list", list.isEmpty() ? "0" : "1", "app_index", list));
        });
        backend.add("getRecommendHotel", this::getRecommendHotel);
        backend.add("getCityCode", r -> {
            JsonObject c = search.city(name(r));
            return c == null ? Backend.envelope(404, "没有该城市", null)
                    : Backend.ok(row("id", str(c, "id"), "name", str(c, "name"), "belong", str(c, "belong")));
        });
        // the same city for the other tab: flag 0 domestic, 1 foreign, as the request's "foreign"
        backend.add("CityLink", r -> {
            for (JsonObject c : search.cities) {
                if (c.get("id").getAsInt() == r.getInt("city_id", 0) && str(c, "belong").equals(r.get("foreign").equals("1") ? "foreign" : "cn")) {
                    return Backend.ok(row("cityid", c.get("id").getAsInt(), "name", str(c, "name"), "flag", r.get("foreign").equals("1") ? 1 : 0,
                            "code", str(c, "code"), "lyCityID", c.has("bus_id") ? c.get("bus_id").getAsInt() : 0));
                }
            }
            return Backend.envelope(404, "没有该城市", null);
        });
        // the cities of that name or holding it, the one of that very name first
        backend.add("Site", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (boolean exact : new boolean[]{true, false}) {
                for (JsonObject c : name(r).isEmpty() ? new ArrayList<JsonObject>() : search.cities) {
                    if (exact ? str(c, "name").equals(name(r)) : !str(c, "name").equals(name(r)) && str(c, "name").contains(name(r))) {
                        boolean cn = str(c, "belong").equals("cn");
                        list.add(row("CityId", c.get("id").getAsInt(), "Code", str(c, "code"), "Name", str(c, "name"),
                                "Country", cn ? "中国" : str(c, "country"), "CountryCode", cn ? "CN" : str(c, "country_code"),
                                "Province", cn ? str(c, "province") : ""));
                    }
                }
            }
            return Backend.ok(list);
        });
        // the caller reads city_id at the top level only
        backend.add("getBusCityId", r -> {
            JsonObject c = search.city(name(r));
            if (c == null || !c.has("bus_id")) {
                return Backend.envelope(404, "该城市没有汽车站", null);
            }
            Map<String, Object> answer = Backend.ok(row("city_id", str(c, "bus_id"), "name", str(c, "name")));
            answer.put("city_id", str(c, "bus_id"));
            return answer;
        });
    }

    /** The city name sent, without a trailing "市". */
    private static String name(Backend.Request r) {
        return r.get("city").trim().replaceAll("市$", "");
    }

    /**
     * Tonight's deals: each room some supplier sells for less than another, at the cheapest
     * supplier's price (sellingPrice) against the dearest one's (salePrice), the largest saving
     * first, a page at a time; soldCount is the rooms booked here for tonight.
     */
    private Map<String, Object> getRecommendHotel(Backend.Request r) {
        LocalDate in = LocalDate.now();
        List<Map<String, Object>> deals = new ArrayList<>();
        for (JsonObject h : search.hotels) {
            List<HotelPaths.Offer> offers = hotels.offers(h, in, in.plusDays(1));
            for (JsonElement e : h.getAsJsonArray("rooms")) {
                JsonObject room = e.getAsJsonObject();
                HotelPaths.Offer cheapest = null;
                HotelPaths.Offer dearest = null;
                for (HotelPaths.Offer o : offers) {
                    if (o.get("name").equals(str(room, "ROOM_NAME"))) {
                        cheapest = cheapest == null ? o : cheapest;
                        dearest = o;
                    }
                }
                if (cheapest == null || cheapest.price() == dearest.price()) {
                    continue;
                }
                JsonObject third = suppliers.get(cheapest.get("third_id"));
                deals.add(row("productId", str(h, "id") + "-" + str(room, "ROOM_CODE"), "storeName", str(h, "name"), "city", str(h, "city"),
                        "productName", str(room, "ROOM_NAME"), "picUrl", str(room, "picture"), "salePrice", dearest.get("average"),
                        "sellingPrice", cheapest.get("average"), "productUrl", cheapest.get("third_url"),
                        "soldCount", String.valueOf(room.get("rooms").getAsInt() - Math.max(0, orders.roomsLeft(room, in, in.plusDays(1)))),
                        "desc", cheapest.get("breakfast") + " " + cheapest.get("cancelTag"),
                        "third_id", str(third, "third_id"), "third_name", str(third, "title"), "third_pic", str(third, "picture")));
            }
        }
        deals.sort(Comparator.comparingDouble(d -> Double.parseDouble((String) d.get("sellingPrice")) / Double.parseDouble((String) d.get("salePrice"))));
        int count = Math.max(1, r.getInt("count", 10));
        int page = Math.max(1, r.getInt("page", 1));
        List<Map<String, Object>> list = deals.subList(Math.min(deals.size(), (page - 1) * count), Math.min(deals.size(), page * count));
        Map<String, Object> answer = list.isEmpty() ? Backend.envelope(101, "暂无推荐", list) : Backend.ok(list);
        answer.put("hotel_count", deals.size());
        return answer;
    }
}
