/*
 * Fetches the foreign city list and regroups it by country. It then hands the rows to the
 * inherited showCities with no hot cities, so no grid header appears and the index lists
 * countries.
 */
package com.dravano.lohas.fragment;

import android.annotation.SuppressLint;

import com.dravano.lohas.base.api;
import com.dravano.lohas.domain.CityForeign;
import com.dravano.lohas.domain.MutilBean;
import com.tamic.novate.callback.RxResultCallback;

import java.util.ArrayList;

/**
 * 搜索页的国际城市页：城市按国家分组，右边是国家索引；选中后和国内城市一样发出事件（belong 为 "foreign"）。
 */
@SuppressLint("ValidFragment")
public class ForeignCityFragment extends ChCityFragment {

    /**
     * Passes cn through unchanged, so the caller's value still decides the belong value of the
     * event.
     */
    public ForeignCityFragment(boolean cn) {
        super(cn);
    }

    @Override
    protected void initData() {
        new api(context).getForeignCity(new RxResultCallback<CityForeign>() {
            @Override
            public void onNext(Object tag, int code, String msg, CityForeign city) {
                if (code != 200 || city == null) {
                    return;
                }
                // 同一国家的城市排在一起，国家名作分组标题
                ArrayList<MutilBean> rows = new ArrayList<>();
                // Collects distinct countries in first-seen order, so cities Paris(FR), Tokyo(JP),
                // Lyon(FR) give FR, JP.
                ArrayList<String> countries = new ArrayList<>();
                for (CityForeign.citygroup item : city.city_list) {
                    if (!countries.contains(item.country)) {
                        countries.add(item.country);
                    }
                }
                // For each country, adds a title row and then every city of that country by
                // scanning the whole list again. So Paris, Tokyo, Lyon become FR, Paris, Lyon, JP,
                // Tokyo, and the work grows with countries times cities.
                for (String country : countries) {
                    rows.add(new MutilBean(country, "0", 1));
                    for (CityForeign.citygroup item : city.city_list) {
                        if (item.country.equals(country)) {
                            rows.add(new MutilBean(item.name, item.id, 2));
                        }
                    }
                }
                // The hot list is passed as empty, not null, because showCities calls isEmpty on
                // it.
                showCities(new ArrayList<MutilBean>(), rows);
            }

            @Override
            public void onError(Object tag, com.tamic.novate.Throwable e) {
            }

            @Override
            public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            }
        });
    }
}
