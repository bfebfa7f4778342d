/*
 * Part of the stand-in backend (see Backend): hotel details, the suppliers' prices and the users'
 * collections and footprints. Seeded from "hotels", "suppliers" and "collections" in the data file.
 * Supplier "39" is the app's own booking: its offers are the hotel's rooms still free on every
 * night (OrderPaths). Every other supplier sells the rooms the hotel has at all, each night's own
 * price times the supplier's markup, with its own breakfast, cancel and payment terms where the
 * data file gives them; its pages are links on this server whose path names the supplier's site.
 * Prices are whole yuan per night. A collection and the footprints belong to the user whose token
 * comes with the request.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HotelPaths {
    /** Rows per page of getCollect and getFootHistory. */
    static final int PAGE_SIZE = 4;

    /** A hotel watched by a user: the stay's dates, the price when it was watched, the reminder. */
    public static class Watch {
        public JsonObject hotel;
        public LocalDate in;
        public LocalDate out;
        public String recordPrice;
        public int isPush;
    }

    /** One supplier's offer of one room on the stay's dates (a Comment to the app). */
    static class Offer extends LinkedHashMap<String, Object> {
        int price() {
            return Integer.parseInt((String) get("average"));
        }
    }

    private final AccountPaths accounts;
    private final OrderPaths orders;
    private final String baseUrl;
    private final List<JsonObject> hotels = new ArrayList<>();
    private final Map<String, JsonObject> suppliers = new LinkedHashMap<>();
    /** Phone to its collections and to its footprints, newest first. */
    private final Map<String, List<Watch>> collections = new LinkedHashMap<>();
    private final Map<String, List<Watch>> footprints = new LinkedHashMap<>();

    HotelPaths(Backend backend, JsonObject seed, AccountPaths accounts, OrderPaths orders) {
        this.accounts = accounts;
        this.orders = orders;
        this.baseUrl = backend.baseUrl;
        for (JsonElement e : seed.getAsJsonArray("hotels")) {
            hotels.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("suppliers")) {
            suppliers.put(str(e.getAsJsonObject(), "third_id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("collections")) {
            JsonObject s = e.getAsJsonObject();
            Watch w = new Watch();
            w.hotel = hotel(str(s, "hotel"));
            w.in = LocalDate.now().plusDays(s.get("in_days").getAsInt());
            w.out = w.in.plusDays(s.get("nights").getAsInt());
            w.recordPrice = str(s, "record_price");
            w.isPush = s.get("is_push").getAsInt();
            list(collections, str(s, "phone")).add(w);
        }
        backend.add("getHotelInfo", this::getHotelInfo);
        backend.add("getDetailListPrice", this::getDetailListPrice);
        backend.add("getListPrice", this::getListPrice);
        backend.add("isCollect", r -> {
            String phone = phone(r);
            if (phone == null) {
                return Backend.envelope(401, "请先登录", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("is_collect", find(list(collections, phone), r.get("hotel_id")) == null ? 0 : 1);
            return Backend.ok(data);
        });
        backend.add("addCollect", this::addCollect);
        backend.add("collectDel", r -> {
            String phone = phone(r);
            if (phone == null) {
                return Backend.envelope(401, "请先登录", null);
            }
            Watch w = find(list(collections, phone), r.get("hotel_id"));
            if (w == null) {
                return Backend.envelope(404, "该酒店不在收藏中", null);
            }
            list(collections, phone).remove(w);
            return Backend.envelope(200, "已取消收藏", null);
        });
        backend.add("getCollect", r -> page(r, collections, "collect_list", "暂无收藏"));
        backend.add("getFootHistory", r -> page(r, footprints, "list", "暂无足迹"));
        backend.add("remindRevise", r -> {
            String phone = phone(r);
            Watch w = phone == null ? null : find(list(collections, phone), r.get("hotel_id"));
            if (w == null) {
                return Backend.envelope(404, "该酒店不在收藏中", null);
            }
            w.isPush = r.getInt("is_push", 0) == 1 ? 1 : 0;
            return Backend.envelope(200, w.isPush == 1 ? "价格提醒已开启" : "价格提醒已关闭", null);
        });
        backend.add("updateCollectDate", this::updateCollectDate);
    }

    /** The collections of the user with this phone, newest first. */
    public List<Watch> collectionsOf(String phone) {
        return list(collections, phone);
    }

    /** The lowest price of the hotel on these dates (whole yuan), or "满房". */
    public String lowestPrice(String hotelId, LocalDate in, LocalDate out) {
        return lowest(offers(hotel(hotelId), in, out));
    }

    private static List<Watch> list(Map<String, List<Watch>> lists, String phone) {
        return lists.computeIfAbsent(phone, k -> new ArrayList<>());
    }

    private static Watch find(List<Watch> watches, String hotelId) {
        for (Watch w : watches) {
            if (str(w.hotel, "id").equals(hotelId)) {
                return w;
            }
        }
        return null;
    }

    private String phone(Backend.Request r) {
        AccountPaths.User user = accounts.userByToken(r.get("token"));
        return user == null ? null : user.phone;
    }

    private JsonObject hotel(String id) {
        for (JsonObject hotel : hotels) {
            if (str(hotel, "id").equals(id)) {
                return hotel;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    /** The stay's dates, or null when they are no stay. */
    private static LocalDate[] stay(String checkIn, String checkOut) {
        try {
            LocalDate in = LocalDate.parse(checkIn);
            LocalDate out = LocalDate.parse(checkOut);
            return out.isAfter(in) ? new LocalDate[]{in, out} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The supplier's page of the hotel for the stay. */
    private String link(JsonObject supplier, JsonObject hotel, LocalDate in, LocalDate out) {
        return baseUrl + str(supplier, "site") + "/hotel/" + str(hotel, "id") + "?checkIn=" + in + "&checkOut=" + out;
    }

    /** The suppliers selling the hotel, in the data file's order. */
    private List<JsonObject> suppliersOf(JsonObject hotel) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : hotel.getAsJsonArray("suppliers")) {
            list.add(suppliers.get(id.getAsString()));
        }
        return list;
    }

    /** Every supplier's offers of the hotel's rooms for the stay, cheapest first (HomePaths lists deals by them). */
    List<Offer> offers(JsonObject hotel, LocalDate in, LocalDate out) {
        List<Offer> offers = new ArrayList<>();
        for (JsonObject supplier : suppliersOf(hotel)) {
            boolean own = str(supplier, "third_id").equals("39");
            for (JsonElement e : hotel.getAsJsonArray("rooms")) {
                JsonObject room = e.getAsJsonObject();
                if (own ? orders.roomsLeft(room, in, out) <= 0 : room.get("rooms").getAsInt() <= 0) {
                    continue;
                }
                OrderPaths.Quote q = OrderPaths.quote(hotel, room, in, out);
                double perNight = q.nightsTotal * Double.parseDouble(str(hotel, "proportion")) / q.nights;
                Offer o = new Offer();
                o.put("third_id", str(supplier, "third_id"));
                o.put("title", str(supplier, "title"));
                o.put("name", str(room, "ROOM_NAME"));
                o.put("average", String.valueOf(Math.round(perNight * supplier.get("markup").getAsDouble())));
                o.put("third_price", o.get("average"));
                o.put("picture", str(room, "picture"));
                o.put("third_url", link(supplier, hotel, in, out));
                o.put("breakfast", str(room, "breakfast"));
                o.put("breakfast_status", room.get("breakfast_status").getAsInt());
                o.put("cancelTag", q.cancelTag);
                o.put("cancel_status", q.cancelStatus);
                o.put("paymentType", str(room, "paymentType"));
                o.put("pay_status", room.get("pay_status").getAsInt());
                for (String terms : new String[]{"breakfast", "cancel", "pay"}) {
                    if (supplier.has(terms)) {
                        for (Map.Entry<String, JsonElement> t : supplier.getAsJsonObject(terms).entrySet()) {
                            o.put(t.getKey(), t.getValue().isJsonPrimitive() && t.getValue().getAsJsonPrimitive().isNumber() ? t.getValue().getAsInt() : t.getValue().getAsString());
                        }
                    }
                }
                if (own) {
                    o.put("HOTEL_CODE", str(hotel, "HOTEL_CODE"));
                    for (String name : new String[]{"ROOM_CODE", "ROOM_PAX", "PRICE_CODE", "CCHARGES_CODE"}) {
                        o.put(name, str(room, name));
                    }
                }
                offers.add(o);
            }
        }
        offers.sort((a, b) -> a.price() - b.price());
        return offers;
    }

    private static String lowest(List<Offer> offers) {
        return offers.isEmpty() ? "满房" : (String) offers.get(0).get("average");
    }

    /** Each supplier's cheapest offer, in the order of the supplier list (absent when it has none). */
    private Map<String, Offer> cheapestBySupplier(JsonObject hotel, List<Offer> offers) {
        Map<String, Offer> cheapest = new LinkedHashMap<>();
        for (JsonObject supplier : suppliersOf(hotel)) {
            for (Offer o : offers) {
                if (o.get("third_id").equals(str(supplier, "third_id"))) {
                    cheapest.put(str(supplier, "third_id"), o);
                    break;
                }
            }
        }
        return cheapest;
    }

    /** What picking the cheapest supplier saves on the hotel for the stay, as a fraction (the hotel list's first order). */
    double discount(JsonObject hotel, LocalDate in, LocalDate out) {
        return discount(cheapestBySupplier(hotel, offers(hotel, in, out)));
    }

    /** What picking the cheapest supplier saves against the dearest one's lowest price, as a fraction. */
    private static double discount(Map<String, Offer> cheapest) {
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (Offer o : cheapest.values()) {
            min = Math.min(min, o.price());
            max = Math.max(max, o.price());
        }
        return max == 0 ? 0 : Math.round((max - min) * 1000.0 / max) / 1000.0;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String oneDecimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    private static String starName(JsonObject hotel) {
        switch (hotel.get("star").getAsInt()) {
            case 5:
                return "豪华";
            case 4:
                return "高档";
            case 3:
                return "舒适";
            default:
                return "经济";
        }
    }

    /** The rating word for the score, as the list's badge shows it. */
    static String commentWord(double score) {
        return score == 0 ? "暂无评论" : score >= 4.6 ? "极好" : score >= 4.0 ? "好" : score >= 3.0 ? "一般" : "差";
    }

    private Map<String, Object> getHotelInfo(Backend.Request r) {
        JsonObject hotel = hotel(r.get("hotel_id"));
        LocalDate[] stay = stay(r.get("checkIn"), r.get("checkOut"));
        if (hotel == null || !str(hotel, "belong").equals(r.get("belong"))) {
            return Backend.envelope(404, "酒店不存在", null);
        }
        if (stay == null) {
            return Backend.envelope(400, "入住日期不正确", null);
        }
        String phone = phone(r);
        if (phone != null) {
            List<Watch> seen = list(footprints, phone);
            seen.remove(find(seen, str(hotel, "id")));
            Watch w = new Watch();
            w.hotel = hotel;
            w.in = stay[0];
            w.out = stay[1];
            seen.add(0, w);
        }
        String id = str(hotel, "id");
        double lat = hotel.get("lat").getAsDouble();
        double lng = hotel.get("lng").getAsDouble();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("title", str(hotel, "name"));
        d.put("star", starName(hotel));
        d.put("address", str(hotel, "address"));
        d.put("desc", str(hotel, "desc"));
        d.put("phone", str(hotel, "phone"));
        d.put("lat", String.valueOf(lat));
        d.put("lng", String.valueOf(lng));
        d.put("belong", str(hotel, "belong"));
        d.put("share_url", baseUrl + "share/hotel/" + id);
        d.put("pics", hotel.get("pics"));
        d.put("device", hotel.get("device"));
        d.put("map_image", baseUrl + "img/map?lat=" + lat + "&lng=" + lng);
        List<Map<String, Object>> positions = new ArrayList<>();
        for (JsonElement e : hotel.getAsJsonArray("positions")) {
            JsonObject p = e.getAsJsonObject();
            Map<String, Object> position = new LinkedHashMap<>();
            position.put("id", String.valueOf(positions.size() + 1));
            position.put("position_id", id + "-" + (positions.size() + 1));
            position.put("position_title", str(p, "title"));
            position.put("hotel_id", id);
            position.put("distance", oneDecimal(km(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble())));
            positions.add(position);
        }
        d.put("positionRelation", positions);
        Map<String, Offer> cheapest = cheapestBySupplier(hotel, offers(hotel, stay[0], stay[1]));
        List<Map<String, Object>> shop = new ArrayList<>();
        for (JsonObject supplier : suppliersOf(hotel)) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("third_id", str(supplier, "third_id"));
            s.put("title", str(supplier, "title"));
            s.put("picture", str(supplier, "picture"));
            s.put("third_url", link(supplier, hotel, stay[0], stay[1]));
            Offer o = cheapest.get(str(supplier, "third_id"));
            s.put("third_price", o == null ? "满房" : o.get("average"));
            shop.add(s);
            if (!d.containsKey("third_comment_url") && !str(supplier, "third_id").equals("39")) {
                d.put("third_comment_url", baseUrl + str(supplier, "site") + "/comment/" + id);
            }
        }
        d.put("shop", shop);
        return Backend.ok(d);
    }

    private Map<String, Object> getDetailListPrice(Backend.Request r) {
        JsonObject hotel = hotel(r.get("hotel_id"));
        LocalDate[] stay = stay(r.get("checkIn"), r.get("checkOut"));
        if (hotel == null) {
            return Backend.envelope(404, "酒店不存在", null);
        }
        if (stay == null) {
            return Backend.envelope(400, "入住日期不正确", null);
        }
        List<Offer> offers = offers(hotel, stay[0], stay[1]);
        Map<String, Offer> cheapest = cheapestBySupplier(hotel, offers);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("hotelID", str(hotel, "id"));
        d.put("smallprice", lowest(offers));
        d.put("maxprice", offers.isEmpty() ? "满房" : offers.get(offers.size() - 1).get("average"));
        d.put("discount", discount(cheapest));
        d.put("houseList", offers);
        return Backend.ok(d);
    }

    private Map<String, Object> getListPrice(Backend.Request r) {
        LocalDate[] stay = stay(r.get("checkIn"), r.get("checkOut"));
        List<Map<String, Object>> data = new ArrayList<>();
        for (String id : stay == null ? new String[0] : r.get("ids").split("_")) {
            JsonObject hotel = hotel(id);
            if (hotel == null) {
                continue;
            }
            Map<String, Offer> cheapest = cheapestBySupplier(hotel, offers(hotel, stay[0], stay[1]));
            Offer best = null;
            int max = 0;
            List<Map<String, Object>> all = new ArrayList<>();
            for (JsonObject supplier : suppliersOf(hotel)) {
                Offer o = cheapest.get(str(supplier, "third_id"));
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("third_id", str(supplier, "third_id"));
                s.put("third_name", str(supplier, "title"));
                s.put("third_image", str(supplier, "picture"));
                s.put("third_link", link(supplier, hotel, stay[0], stay[1]));
                s.put("average", o == null ? "满房" : o.get("average"));
                all.add(s);
                if (o != null && (best == null || o.price() < best.price())) {
                    best = o;
                }
                max = o == null ? max : Math.max(max, o.price());
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("hotelID", id);
            m.put("smallprice", best == null ? "满房" : best.get("average"));
            m.put("maxprice", String.valueOf(max));
            m.put("discount", String.valueOf(discount(cheapest)));
            JsonObject supplier = best == null ? null : suppliers.get(best.get("third_id"));
            m.put("small_third_id", best == null ? "" : best.get("third_id"));
            m.put("small_third_name", best == null ? "" : best.get("title"));
            m.put("small_hotel_link", best == null ? "" : best.get("third_url"));
            m.put("small_hotel_pic", supplier == null ? "" : str(supplier, "picture"));
            m.put("small_hotel_pic_round", supplier == null ? "" : str(supplier, "picture"));
            m.put("Allsupplier", all);
            data.add(m);
        }
        Map<String, Object> answer = stay == null ? Backend.envelope(400, "入住日期不正确", data) : Backend.ok(data);
        answer.put("page", r.getInt("page", 1));
        return answer;
    }

    private Map<String, Object> addCollect(Backend.Request r) {
        String phone = phone(r);
        if (phone == null) {
            return Backend.envelope(401, "请先登录", null);
        }
        JsonObject hotel = hotel(r.get("hotel_id"));
        LocalDate[] stay = stay(r.get("checkIn"), r.get("checkOut"));
        if (hotel == null || !str(hotel, "belong").equals(r.get("belong")) || stay == null) {
            return Backend.envelope(400, "收藏失败", null);
        }
        List<Watch> mine = list(collections, phone);
        if (find(mine, str(hotel, "id")) != null) {
            return Backend.envelope(200, "该酒店已在收藏中", null);
        }
        Watch w = new Watch();
        w.hotel = hotel;
        w.in = stay[0];
        w.out = stay[1];
        try {
            w.recordPrice = String.valueOf(Math.round(Double.parseDouble(r.get("price"))));
        } catch (NumberFormatException e) {
            String now = lowest(offers(hotel, w.in, w.out));
            w.recordPrice = now.equals("满房") ? null : now;
        }
        mine.add(0, w);
        return Backend.envelope(200, "收藏成功", null);
    }

    private Map<String, Object> updateCollectDate(Backend.Request r) {
        String phone = phone(r);
        Watch w = phone == null ? null : find(list(collections, phone), r.get("hotel_id"));
        LocalDate[] stay = stay(r.get("checkIn"), r.get("checkOut"));
        if (w == null || !str(w.hotel, "belong").equals(r.get("belong"))) {
            return Backend.envelope(404, "该酒店不在收藏中", null);
        }
        if (stay == null || stay[0].isBefore(LocalDate.now())) {
            return Backend.envelope(400, "入住日期不正确", null);
        }
        w.in = stay[0];
        w.out = stay[1];
        String now = lowest(offers(w.hotel, w.in, w.out));
        w.recordPrice = now.equals("满房") ? null : now;
        return Backend.envelope(200, "入住日期已修改", null);
    }

    /** One page of the user's collections or footprints, as the rows of a HotelListBean. */
    private Map<String, Object> page(Backend.Request r, Map<String, List<Watch>> lists, String listName, String none) {
        String phone = phone(r);
        if (phone == null) {
            return Backend.envelope(401, "请先登录", null);
        }
        List<Watch> all = list(lists, phone);
        if (all.isEmpty()) {
            return Backend.envelope(101, none, null);
        }
        boolean collected = lists == collections;
        int page = Math.max(1, r.getInt("page", 1));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
            rows.add(row(all.get(i), collected, r.get("lat"), r.get("lng")));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total_count", all.size());
        data.put(listName, rows);
        return Backend.ok(data);
    }

    private Map<String, Object> row(Watch w, boolean collected, String fromLat, String fromLng) {
        JsonObject hotel = w.hotel;
        double lat = hotel.get("lat").getAsDouble();
        double lng = hotel.get("lng").getAsDouble();
        List<Offer> offers = offers(hotel, w.in, w.out);
        double score = hotel.get("score").getAsDouble();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", str(hotel, "id"));
        m.put("title", str(hotel, "name"));
        m.put("belong", str(hotel, "belong"));
        m.put("star", starName(hotel));
        m.put("picture", str(hotel, "picture"));
        m.put("lat", String.valueOf(lat));
        m.put("lng", String.valueOf(lng));
        try {
            m.put("distance", km(Double.parseDouble(fromLat), Double.parseDouble(fromLng), lat, lng));
        } catch (NumberFormatException e) {
            m.put("distance", 0);
        }
        JsonObject position = hotel.getAsJsonArray("positions").get(0).getAsJsonObject();
        m.put("position_name", str(position, "title"));
        m.put("pos_distance", oneDecimal(km(lat, lng, position.get("lat").getAsDouble(), position.get("lng").getAsDouble())));
        m.put("fake_comment", commentWord(score));
        m.put("fake_comment_score", String.valueOf(score));
        m.put("fake_comment_num", str(hotel, "comment_num"));
        m.put("rate", String.valueOf(discount(cheapestBySupplier(hotel, offers))));
        if (collected) {
            m.put("price", lowest(offers));
            m.put("record_price", w.recordPrice);
            m.put("record_arrive_date", w.in.toString());
            m.put("record_depart_date", w.out.toString());
            m.put("is_push", w.isPush);
        }
        return m;
    }
}
