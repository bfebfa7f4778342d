package com.dravano.lohas.base;

import android.content.Context;

import com.dravano.lohas.R;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxStringCallback;

/**
 * The backend's recommendation and bus calls. Each posts its arguments as a form to the path of
 * its own name (see api).
 */
public class apiPlay {
    private final Novate novate;

    public apiPlay(Context context) {
        novate = new Novate(context.getString(R.string.base_url));
    }

    public void getRecommendHotel(int page, int count, RxStringCallback callback) {
        api.post(novate, "getRecommendHotel", callback, "page", page, "count", count);
    }

    public void getBusCityId(String city, RxStringCallback callback) {
        api.post(novate, "getBusCityId", callback, "city", city);
    }
}
