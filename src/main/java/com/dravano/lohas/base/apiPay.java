/*
 * Builds its own Novate client from the base_url resource and posts the order and payment forms
 * through api.post, which keeps the field order each call lists. All answers arrive as strings,
 * for the callers to parse.
 */
package com.dravano.lohas.base;

import android.content.Context;

import com.dravano.lohas.R;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxStringCallback;

/**
 * The backend's order and payment calls. Each posts its arguments as a form to the path of its
 * own name (see api).
 */
public class apiPay {
    private final Novate novate;

    public apiPay(Context context) {
        novate = new Novate(context.getString(R.string.base_url));
    }

    public void cancelOrder(String token, String trade_no, RxStringCallback callback) {
        // Sends only the token and the order's trade number.
        api.post(novate, "cancelOrder", callback, "token", token, "trade_no", trade_no);
    }

    /**
     * pay_type is always sent empty by the callers.
     */
    public void payOrder(String token, String trade_no, String pay_type, RxStringCallback callback) {
        api.post(novate, "payOrder", callback, "token", token, "trade_no", trade_no, "pay_type", pay_type);
    }

    /**
     * rooms is the JSON of OrderPlaceBean (room_nums, room_details_l).
     */
    public void createOrder(String checkIn, String checkOut, String HOTEL_CODE, String ROOM_CODE, String ROOM_PAX,
                            String token, String remarks, String phone, String rooms, RxStringCallback callback) {
        // The hotel, room and pax codes go as upper-case field names, with the rooms JSON as the
        // last field.
        api.post(novate, "createOrder", callback, "checkIn", checkIn, "checkOut", checkOut, "HOTEL_CODE", HOTEL_CODE,
                "ROOM_CODE", ROOM_CODE, "ROOM_PAX", ROOM_PAX, "token", token, "remarks", remarks, "phone", phone,
                "rooms", rooms);
    }
}
