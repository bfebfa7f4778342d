/*
 * Builds its own Novate client from the base_url resource and sends each flight or city form
 * through api.post. The one-way and round-trip searches share startcity_code, arrivecity_code,
 * startdate and cabin; the Broad forms add flag, and BroadGoBack also adds backdate. Their answers
 * are all parsed as PicketListBean.
 */
package com.dravano.lohas.base;

import android.content.Context;

import com.dravano.lohas.R;
import com.dravano.lohas.domain.LinkRecord;
import com.dravano.lohas.domain.PicketCity;
import com.dravano.lohas.domain.PicketListBean;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;

/**
 * The backend's flight calls and the hotel/traffic city link. Each posts its arguments as a form
 * to the path of its own name (see api).
 */
public class apiPicket {
    private final Novate novate;

    public apiPicket(Context context) {
        novate = new Novate(context.getString(R.string.base_url));
    }

    /**
     * foreign is "0" for a domestic city and "1" for a foreign one.
     */
    public void CityLink(String foreign, int city_id, RxResultCallback<LinkRecord> callback) {
        // city_id is an int, put as an Integer after the foreign flag.
        api.post(novate, "CityLink", callback, "foreign", foreign, "city_id", city_id);
    }

    public void Site(String city, RxStringCallback callback) {
        api.post(novate, "Site", callback, "city", city);
    }

    public void getCityList(String foreign, RxResultCallback<PicketCity> callback) {
        // Takes the same "0"/"1" foreign switch as CityLink.
        api.post(novate, "getCityList", callback, "foreign", foreign);
    }

    public void OneTrip(String startcity_code, String arrivecity_code, String startdate, String cabin,
                        RxResultCallback<PicketListBean> callback) {
        // The one-way search has no flag field, unlike the Broad forms below.
        api.post(novate, "OneTrip", callback, "startcity_code", startcity_code, "arrivecity_code", arrivecity_code,
                "startdate", startdate, "cabin", cabin);
    }

    public void BroadOneTrip(String startcity_code, String arrivecity_code, String startdate, String cabin,
                             String flag, RxResultCallback<PicketListBean> callback) {
        api.post(novate, "BroadOneTrip", callback, "startcity_code", startcity_code,
                "arrivecity_code", arrivecity_code, "startdate", startdate, "cabin", cabin, "flag", flag);
    }

    public void BroadGoBack(String startcity_code, String arrivecity_code, String startdate, String backdate,
                            String cabin, String flag, RxResultCallback<PicketListBean> callback) {
        // backdate goes between startdate and cabin, so the form differs from BroadOneTrip only by
        // that field.
        api.post(novate, "BroadGoBack", callback, "startcity_code", startcity_code,
                "arrivecity_code", arrivecity_code, "startdate", startdate, "backdate", backdate, "cabin", cabin,
                "flag", flag);
    }
}
