/*
 * Builds its own Novate client from the base_url resource and posts each form through api.post.
 * The price lookups send dates and the foreign switch with hotel ids. The order calls send the
 * token with a trade number or a page.
 */
package com.dravano.lohas.base;

import android.content.Context;

import com.dravano.lohas.R;
import com.dravano.lohas.domain.HotelDetailShop;
import com.dravano.lohas.domain.OrderDetailBean;
import com.dravano.lohas.domain.OrderListBean;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;

/**
 * The backend's price and own-order calls. Each posts its arguments as a form to the path of its
 * own name (see api).
 */
public class apiPy {
    private final Novate novate;

    public apiPy(Context context) {
        novate = new Novate(context.getString(R.string.base_url));
    }

    /**
     * ids are the page's hotel ids joined by "_"; foreign is "0" or "1".
     */
    public void getListPrice(String checkIn, String checkOut, String foreign, String ids, int page,
                             RxStringCallback callback) {
        // For example, hotels 12 and 34 give ids "12_34". page goes last, as an Integer.
        api.post(novate, "getListPrice", callback, "checkIn", checkIn, "checkOut", checkOut, "foreign", foreign,
                "ids", ids, "page", page);
    }

    public void getDetailListPrice(String checkIn, String checkOut, String foreign, String hotel_id,
                                   RxResultCallback<HotelDetailShop> callback) {
        // Takes a single hotel_id, where getListPrice takes the joined ids.
        api.post(novate, "getDetailListPrice", callback, "checkIn", checkIn, "checkOut", checkOut,
                "foreign", foreign, "hotel_id", hotel_id);
    }

    public void getOrderList(String token, int page, RxResultCallback<OrderListBean> callback) {
        // page is an int, put as an Integer.
        api.post(novate, "getOrderList", callback, "token", token, "page", page);
    }

    public void deleteOrder(String token, String trade_no, RxStringCallback callback) {
        api.post(novate, "deleteOrder", callback, "token", token, "trade_no", trade_no);
    }

    public void orderDetail(String token, String trade_no, RxResultCallback<OrderDetailBean> callback) {
        api.post(novate, "orderDetail", callback, "token", token, "trade_no", trade_no);
    }

    public void getRoomDetail(String checkIn, String checkOut, String HOTEL_CODE, String ROOM_PAX, String ROOM_CODE,
                              String PRICE_CODE, String CCHARGES_CODE, RxStringCallback callback) {
        // The codes go as upper-case field names in the order HOTEL_CODE, ROOM_PAX, ROOM_CODE,
        // PRICE_CODE, CCHARGES_CODE; the answer is a raw string.
        api.post(novate, "getRoomDetail", callback, "checkIn", checkIn, "checkOut", checkOut,
                "HOTEL_CODE", HOTEL_CODE, "ROOM_PAX", ROOM_PAX, "ROOM_CODE", ROOM_CODE, "PRICE_CODE", PRICE_CODE,
                "CCHARGES_CODE", CCHARGES_CODE);
    }
}
