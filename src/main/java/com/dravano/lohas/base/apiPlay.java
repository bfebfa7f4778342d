/*
 * Builds its own Novate client from the base_url resource and posts each form through api.post.
 * The recommendation and bus-city answers come back as strings; the city picker and search answers
 * come back as typed objects.
 */
package com.dravano.lohas.base;

import android.content.Context;

import com.dravano.lohas.R;
import com.dravano.lohas.domain.TrafficCity;
import com.dravano.lohas.domain.TrafficSearchTips;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxListCallback;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;

import java.util.List;

/**
 * The backend's recommendation, bus and traffic-city calls. Each posts its arguments as a form
 * to the path of its own name (see api).
 */
public class apiPlay {
    private final Novate novate;

    public apiPlay(Context context) {
        novate = new Novate(context.getString(R.string.base_url));
    }

    public void getRecommendHotel(int page, int count, RxStringCallback callback) {
        // page comes before count, both as Integer values.
        api.post(novate, "getRecommendHotel", callback, "page", page, "count", count);
    }

    public void getBusCityId(String city, RxStringCallback callback) {
        api.post(novate, "getBusCityId", callback, "city", city);
    }

    /**
     * Train and bus cities for the traffic city picker: the hot ones and all grouped by initial.
     */
    public void getTrafficCity(RxResultCallback<TrafficCity> callback) {
        api.post(novate, "getTrafficCity", callback);
    }

    /**
     * Traffic cities whose name or province contains the keyword.
     */
    public void searchTrafficCity(String keyword, RxListCallback<List<TrafficSearchTips>> callback) {
        // The answer is typed as a list of TrafficSearchTips, through RxListCallback.
        api.post(novate, "searchTrafficCity", callback, "keyword", keyword);
    }
}
