/*
 * Part of the stand-in backend (see Backend): the hotels' own room offers (supplier "39"), their
 * live price and availability, and the users' own orders with their payment state, plus the
 * partner order channels. Seeded from "hotels", "orders" and "order_channels" in the data file.
 * Prices per night are in the hotel's currency (weekend nights at weekend_price) and are shown in
 * yuan at the hotel's proportion. No payment service exists: an order stays unpaid until
 * notifyPaid, which stands for the payment provider's notice to the backend.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderPaths {
    /** Minutes an order may stay unpaid before it closes. */
    static final int PAY_MINUTES = 30;
    /** Orders per page of getOrderList. */
    static final int PAGE_SIZE = 5;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One guest room of an order, as RoomInfor reads it. */
    public static class Room {
        public String tenant_name;
        public String INFANTS;
    }

    /** The booking part of createOrder's rooms field (OrderPlaceBean). */
    static class Rooms {
        int room_nums;
        List<Room> room_details_l;
    }

    /** An order and its payment state; its status follows from the state and the clock. */
    public static class Order {
        public String tradeNo;
        public String phone;
        public JsonObject hotel;
        public JsonObject room;
        public LocalDate in;
        public LocalDate out;
        public List<Room> rooms;
        public String tenantPhone;
        public String remarks;
        public Quote quote;
        public LocalDateTime created;
        public boolean paid;
        public boolean cancelled;
        public int refundStatus;

        /** 0 unpaid, 1 paid, 2 closed before paying, 3 closed after paying, 4 not paid in time, 5 stayed. */
        public int status() {
            if (cancelled) {
                return paid ? 3 : 2;
            }
            if (!paid) {
                return remainingSeconds() > 0 ? 0 : 4;
            }
            return out.isAfter(LocalDate.now()) ? 1 : 5;
        }

        long remainingSeconds() {
            return Math.max(0, ChronoUnit.SECONDS.between(LocalDateTime.now(), created.plusMinutes(PAY_MINUTES)));
        }

        int canCancel() {
            int status = status();
            return status == 0 || status == 1 && quote.cancelBy != null && LocalDateTime.now().isBefore(quote.cancelBy) ? 1 : 0;
        }

        String cancelMessage() {
            return status() == 0 ? "订单尚未支付，取消后订单将关闭，确定取消吗？" : quote.cancelMessage;
        }

        int beds() {
            int beds = 0;
            for (Room r : rooms) {
                beds += Integer.parseInt(r.INFANTS);
            }
            return beds;
        }
    }

    /** The live offer of a room on given dates. */
    public static class Quote {
        String average;
        long nightsTotal;
        int nights;
        int childPrice;
        String cancelTag;
        String cancelMessage;
        LocalDateTime cancelBy;
        int cancelStatus;
    }

    private final AccountPaths accounts;
    private final List<JsonObject> hotels = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private int sequence;

    OrderPaths(Backend backend, JsonObject seed, AccountPaths accounts) {
        this.accounts = accounts;
        for (JsonElement hotel : seed.getAsJsonArray("hotels")) {
            hotels.add(hotel.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            seedOrder(e.getAsJsonObject());
        }
        backend.add("getRoomDetail", this::getRoomDetail);
        backend.add("createOrder", this::createOrder);
        backend.add("payOrder", r -> {
            Order order = ownOrder(r);
            if (order == null) {
                return Backend.envelope(404, "订单不存在", null);
            }
            if (order.status() != 0) {
                return Backend.envelope(400, "订单当前状态不能支付", null);
            }
            return withOrderString(Backend.ok(null), order);
        });
        backend.add("cancelOrder", r -> {
            Order order = ownOrder(r);
            if (order == null) {
                return Backend.envelope(404, "订单不存在", null);
            }
            if (order.canCancel() != 1) {
                return Backend.envelope(400, "订单确认后不可变更取消", null);
            }
            order.cancelled = true;
            order.refundStatus = order.paid ? 1 : 0;
            return Backend.envelope(200, order.paid ? "订单已取消，款项将原路退回" : "订单已取消", null);
        });
        backend.add("deleteOrder", r -> {
            Order order = ownOrder(r);
            if (order == null) {
                return Backend.envelope(404, "订单不存在", null);
            }
            if (order.status() < 2) {
                return Backend.envelope(400, "进行中的订单不能删除", null);
            }
            orders.remove(order);
            return Backend.envelope(200, "订单已删除", null);
        });
        backend.add("orderDetail", r -> {
            Order order = ownOrder(r);
            return order == null ? Backend.envelope(404, "订单不存在", null) : Backend.ok(detail(order));
        });
        backend.add("getOrderList", this::getOrderList);
        backend.add("myOrder", r -> Backend.ok(seed.get("order_channels")));
    }

    /** The payment provider's notice that the order was paid. */
    public void notifyPaid(String tradeNo) {
        for (Order order : orders) {
            if (order.tradeNo.equals(tradeNo) && order.status() == 0) {
                order.paid = true;
            }
        }
    }

    /** The orders of the user with this phone, newest first. */
    public List<Order> ordersOf(String phone) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.phone.equals(phone)) {
                list.add(order);
            }
        }
        list.sort((a, b) -> b.created.compareTo(a.created));
        return list;
    }

    private void seedOrder(JsonObject s) {
        Order order = new Order();
        order.phone = s.get("phone").getAsString();
        order.hotel = hotel(s.get("hotel").getAsString());
        order.room = room(order.hotel, s.get("ROOM_CODE").getAsString());
        order.in = LocalDate.now().plusDays(s.get("in_days").getAsInt());
        order.out = order.in.plusDays(s.get("nights").getAsInt());
        order.rooms = new ArrayList<>();
        for (JsonElement e : s.getAsJsonArray("rooms")) {
            order.rooms.add(new Gson().fromJson(e, Room.class));
        }
        order.tenantPhone = s.get("tenant_phone").getAsString();
        order.remarks = "";
        order.quote = quote(order.hotel, order.room, order.in, order.out);
        order.created = LocalDateTime.now().minusMinutes(s.get("created_minutes_ago").getAsLong());
        order.paid = s.get("paid").getAsBoolean();
        order.cancelled = s.get("cancelled").getAsBoolean();
        order.refundStatus = s.get("refund_status").getAsInt();
        add(order);
    }

    private void add(Order order) {
        order.tradeNo = "LH" + order.created.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")) + String.format("%04d", ++sequence);
        orders.add(order);
    }

    private JsonObject hotel(String hotelCode) {
        for (JsonObject hotel : hotels) {
            if (hotel.get("HOTEL_CODE").getAsString().equals(hotelCode) || hotel.get("id").getAsString().equals(hotelCode)) {
                return hotel;
            }
        }
        return null;
    }

    private static JsonObject room(JsonObject hotel, String roomCode) {
        if (hotel == null) {
            return null;
        }
        for (JsonElement e : hotel.getAsJsonArray("rooms")) {
            if (e.getAsJsonObject().get("ROOM_CODE").getAsString().equals(roomCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    /** Yuan, to two decimals. */
    private static String yuan(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Price, extra bed and cancel rule of the room on these dates (HotelPaths prices the offers with it too). */
    static Quote quote(JsonObject hotel, JsonObject room, LocalDate in, LocalDate out) {
        double proportion = Double.parseDouble(str(hotel, "proportion"));
        Quote q = new Quote();
        q.nights = (int) ChronoUnit.DAYS.between(in, out);
        for (LocalDate night = in; night.isBefore(out); night = night.plusDays(1)) {
            boolean weekend = night.getDayOfWeek() == DayOfWeek.FRIDAY || night.getDayOfWeek() == DayOfWeek.SATURDAY;
            q.nightsTotal += room.get(weekend ? "weekend_price" : "price").getAsLong();
        }
        q.average = yuan(q.nightsTotal * proportion / q.nights);
        q.childPrice = (int) Math.round(room.get("extra_bed_price").getAsLong() * proportion);
        JsonObject cancel = room.getAsJsonObject("cancel");
        q.cancelStatus = cancel.get("cancel_status").getAsInt();
        q.cancelTag = str(cancel, "cancelTag");
        if (q.cancelStatus == 1) {
            q.cancelBy = in.minusDays(cancel.get("days_before").getAsInt()).atTime(18, 0);
            q.cancelMessage = q.cancelBy.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + "前可免费取消，之后不可取消或变更";
        } else {
            q.cancelMessage = "订单确认后不可取消或变更";
        }
        return q;
    }

    /** Rooms of this offer still free on every night of the stay (HotelPaths lists the own offers by it). */
    int roomsLeft(JsonObject room, LocalDate in, LocalDate out) {
        int left = Integer.MAX_VALUE;
        for (LocalDate night = in; night.isBefore(out); night = night.plusDays(1)) {
            int taken = 0;
            for (Order order : orders) {
                int status = order.status();
                if (order.room == room && (status == 0 || status == 1) && !night.isBefore(order.in) && night.isBefore(order.out)) {
                    taken += order.rooms.size();
                }
            }
            left = Math.min(left, room.get("rooms").getAsInt() - taken);
        }
        return left;
    }

    /** The hotel's lowest price per night in whole yuan among its rooms still free for the stay, or "满房". */
    public String lowestPrice(JsonObject hotel, LocalDate in, LocalDate out) {
        double lowest = Double.MAX_VALUE;
        for (JsonElement e : hotel.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            if (out.isAfter(in) && roomsLeft(room, in, out) > 0) {
                lowest = Math.min(lowest, Double.parseDouble(quote(hotel, room, in, out).average));
            }
        }
        return lowest == Double.MAX_VALUE ? "满房" : String.valueOf(Math.round(lowest));
    }

    /** The stay's dates, or null when they are not a stay from today on. */
    private static LocalDate[] stay(Backend.Request r) {
        try {
            LocalDate in = LocalDate.parse(r.get("checkIn"));
            LocalDate out = LocalDate.parse(r.get("checkOut"));
            return in.isBefore(LocalDate.now()) || !out.isAfter(in) ? null : new LocalDate[]{in, out};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Map<String, Object> getRoomDetail(Backend.Request r) {
        LocalDate[] stay = stay(r);
        if (stay == null) {
            return Backend.envelope(400, "入住日期不正确", new LinkedHashMap<>());
        }
        JsonObject hotel = hotel(r.get("HOTEL_CODE"));
        JsonObject room = room(hotel, r.get("ROOM_CODE"));
        if (room == null || !str(room, "PRICE_CODE").equals(r.get("PRICE_CODE")) || !str(room, "ROOM_PAX").equals(r.get("ROOM_PAX"))) {
            return Backend.envelope(204, "该房型暂不可预订，请选择其他房型", new LinkedHashMap<>());
        }
        int left = roomsLeft(room, stay[0], stay[1]);
        if (left <= 0) {
            // the screen reads data before it looks at the code, so a refusal carries an empty one
            return Backend.envelope(204, "所选日期该房型已订满，请更换日期或房型", new LinkedHashMap<>());
        }
        Quote q = quote(hotel, room, stay[0], stay[1]);
        double proportion = Double.parseDouble(str(hotel, "proportion"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("HOTEL_CODE", str(hotel, "HOTEL_CODE"));
        d.put("HOTEL_NAME", str(hotel, "name"));
        d.put("Hotel_Star_Code", str(hotel, "star"));
        for (String name : new String[]{"ROOM_CODE", "ROOM_NAME", "ROOM_PAX", "PRICE_CODE", "CCHARGES_CODE", "NO_OF_EXTRA_BEDS", "breakfast"}) {
            d.put(name, str(room, name));
        }
        d.put("Indate", stay[0].toString());
        d.put("Outdate", stay[1].toString());
        d.put("CURRENCY_CODE", str(hotel, "currency"));
        d.put("CURRENCY_NAME", str(hotel, "currency_name"));
        d.put("LOCAL_CURRENCY", "CNY");
        d.put("LOCAL_CURRENCY_NAME", "人民币");
        d.put("DURATION", String.valueOf(q.nights));
        d.put("CHILDREN", "0");
        d.put("ADULT_PRICE_LOCAL", q.average);
        d.put("TOTAL_ADULT_PRICE_LOCAL", yuan(q.nightsTotal * proportion));
        d.put("EXTRA_BED_INDICATOR", "0".equals(str(room, "NO_OF_EXTRA_BEDS")) ? "N" : "Y");
        d.put("STATUS", String.valueOf(left));
        d.put("CHILD_PRICE_LOCAL", String.valueOf(q.childPrice));
        d.put("average_price", q.average);
        d.put("proportion", str(hotel, "proportion"));
        Map<String, Object> cancel = new LinkedHashMap<>();
        cancel.put("cancel_status", q.cancelStatus);
        cancel.put("cancelTag", q.cancelTag);
        cancel.put("cancel_message", q.cancelMessage);
        cancel.put("LAST_DATE_BY_WHICH_TO_CANCEL", q.cancelBy == null ? "" : q.cancelBy.format(STAMP));
        d.put("cancel_infor", cancel);
        return Backend.ok(d);
    }

    private Map<String, Object> createOrder(Backend.Request r) {
        AccountPaths.User user = accounts.userByToken(r.get("token"));
        if (user == null) {
            return Backend.envelope(401, "请先登录", null);
        }
        LocalDate[] stay = stay(r);
        JsonObject hotel = hotel(r.get("HOTEL_CODE"));
        JsonObject room = room(hotel, r.get("ROOM_CODE"));
        if (stay == null || room == null || !str(room, "ROOM_PAX").equals(r.get("ROOM_PAX"))) {
            return Backend.envelope(400, "房型或入住日期不正确", null);
        }
        if (!r.get("phone").matches("1[3-9]\\d{9}")) {
            return Backend.envelope(400, "请输入正确的手机号", null);
        }
        Rooms rooms;
        try {
            rooms = new Gson().fromJson(r.get("rooms"), Rooms.class);
        } catch (RuntimeException e) {
            rooms = null;
        }
        if (rooms == null || rooms.room_details_l == null || rooms.room_nums < 1 || rooms.room_nums > 5 || rooms.room_details_l.size() != rooms.room_nums) {
            return Backend.envelope(400, "房间信息不正确", null);
        }
        int maxBeds = Integer.parseInt(str(room, "NO_OF_EXTRA_BEDS"));
        for (Room guest : rooms.room_details_l) {
            if (guest.tenant_name == null || guest.tenant_name.trim().isEmpty()) {
                return Backend.envelope(400, "入住人姓名不能为空", null);
            }
            if (guest.INFANTS == null || !guest.INFANTS.matches("\\d") || Integer.parseInt(guest.INFANTS) > maxBeds) {
                return Backend.envelope(400, "加床数量不正确", null);
            }
        }
        if (roomsLeft(room, stay[0], stay[1]) < rooms.room_nums) {
            return Backend.envelope(204, "所选日期该房型已订满，请更换日期或房型", null);
        }
        Order order = new Order();
        order.phone = user.phone;
        order.hotel = hotel;
        order.room = room;
        order.in = stay[0];
        order.out = stay[1];
        order.rooms = rooms.room_details_l;
        order.tenantPhone = r.get("phone");
        order.remarks = r.get("remarks");
        order.quote = quote(hotel, room, stay[0], stay[1]);
        order.created = LocalDateTime.now();
        add(order);
        return withOrderString(Backend.envelope(200, "下单成功", null), order);
    }

    private static String total(Order o) {
        return yuan(Double.parseDouble(o.quote.average) * o.rooms.size() * o.quote.nights + o.beds() * o.quote.childPrice);
    }

    /** The answer with the order's payment request for the billing stand-in. */
    private static Map<String, Object> withOrderString(Map<String, Object> answer, Order o) {
        // Unlike a real Alipay app payment request, which must carry sign, sign_type, timestamp
        // and version, this string has none of them and no signature. Its biz_content is joined by
        // hand without escaping, and the timeout is the whole minutes still left to pay.
        answer.put("order_string", "app_id=2016000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                + "{\"out_trade_no\":\"" + o.tradeNo + "\",\"total_amount\":\"" + total(o) + "\",\"subject\":\""
                + str(o.hotel, "name") + "\",\"timeout_express\":\"" + o.remainingSeconds() / 60 + "m\"}");
        return answer;
    }

    /** The caller's order named by trade_no, or null. */
    private Order ownOrder(Backend.Request r) {
        AccountPaths.User user = accounts.userByToken(r.get("token"));
        if (user == null) {
            return null;
        }
        for (Order order : orders) {
            if (order.tradeNo.equals(r.get("trade_no")) && order.phone.equals(user.phone)) {
                return order;
            }
        }
        return null;
    }

    private static String epochSeconds(LocalDate date) {
        return String.valueOf(date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    private Map<String, Object> getOrderList(Backend.Request r) {
        AccountPaths.User user = accounts.userByToken(r.get("token"));
        if (user == null) {
            return Backend.envelope(401, "请先登录", null);
        }
        List<Order> own = ordersOf(user.phone);
        int page = Math.max(1, r.getInt("page", 1));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(own.size(), page * PAGE_SIZE); i++) {
            Order o = own.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("trade_no", o.tradeNo);
            m.put("ROOM_NAME", str(o.room, "ROOM_NAME"));
            m.put("HOTEL_NAME", str(o.hotel, "name"));
            m.put("indate", epochSeconds(o.in));
            m.put("outdate", epochSeconds(o.out));
            m.put("count_rooms", String.valueOf(o.rooms.size()));
            m.put("total_amount", total(o));
            m.put("can_cancel", o.canCancel());
            m.put("cancel_message", o.cancelMessage());
            m.put("create_datetime", o.created.format(STAMP));
            m.put("pay_remains_time", String.valueOf(o.remainingSeconds()));
            m.put("order_status", String.valueOf(o.status()));
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count_order", own.size());
        data.put("now_page", page);
        data.put("order_list", list);
        return Backend.ok(data);
    }

    private static Map<String, Object> detail(Order o) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("HOTEL_NAME", str(o.hotel, "name"));
        d.put("order_status", o.status());
        d.put("can_cancel", o.canCancel());
        d.put("refund_status", o.refundStatus);
        d.put("cancel_message", o.cancelMessage());
        d.put("room_nums", o.rooms.size());
        d.put("trade_no", o.tradeNo);
        d.put("average_price", o.quote.average);
        d.put("indate", o.in.toString());
        d.put("outdate", o.out.toString());
        d.put("ADULT_PRICE_LOCAL", o.quote.average);
        d.put("pay_remains_time", o.status() == 0 ? o.remainingSeconds() : 0);
        d.put("HOTEL_CODE", str(o.hotel, "HOTEL_CODE"));
        for (String name : new String[]{"ROOM_CODE", "ROOM_NAME", "ROOM_PAX", "PRICE_CODE", "CCHARGES_CODE"}) {
            d.put(name, str(o.room, name));
        }
        d.put("CCHARGES_OVERLAP_CODE", str(o.room, "CCHARGES_CODE"));
        d.put("count_rooms", String.valueOf(o.rooms.size()));
        d.put("room_details_l", o.rooms);
        d.put("TOTAL_CHILD_PRICE_LOCAL", String.valueOf(o.quote.childPrice));
        d.put("total_amount", total(o));
        d.put("third_order_status", o.status() == 1 || o.status() == 5 ? "P" : o.status() == 0 ? "R" : "C");
        d.put("refund_amount", o.refundStatus > 0 ? total(o) : "0.00");
        d.put("tenant_phone", o.tenantPhone);
        return d;
    }
}
