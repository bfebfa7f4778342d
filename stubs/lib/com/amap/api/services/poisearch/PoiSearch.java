/*
 * Replacement for AMap search's PoiSearch (AMap's POI server can't be had): searches the small list
 * of places in Places. A place matches when the keyword is in its name or type description, the
 * category (if given) is in its type description, and the city (if given) is its name - with or
 * without the trailing "市" - or its city code or adcode. Results come in the order of the list,
 * one page of pageSize (default 20) at 0-based page pageNum, and are answered through the
 * listener's onPoiSearched(result, 1000) on the main thread; a search with no match answers an
 * empty list.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        if (l == null) {
            return;
        }
        // The search runs here on the calling thread before the answer is posted, unlike AMap's
        // PoiSearch, which searches on a worker thread.
        final PoiResult result = new PoiResult(search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onPoiSearched(result, CODE_SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> found = new ArrayList<>();
        int skip = query.pageNum * query.pageSize;
        for (Places.Place p : Places.ALL) {
            if (!matches(p)) {
                continue;
            }
            if (skip > 0) {
                skip--;
            } else if (found.size() < query.pageSize) {
                found.add(new PoiItem(p.id, new LatLonPoint(p.lat, p.lng), p.name, p.city + " " + p.name));
            }
        }
        return found;
    }

    private boolean matches(Places.Place p) {
        String keyword = blankToNull(query.query);
        String ctgr = blankToNull(query.ctgr);
        String city = blankToNull(query.city);
        if (keyword != null && !p.name.contains(keyword) && !p.type.contains(keyword)) {
            return false;
        }
        if (ctgr != null && !p.type.contains(ctgr)) {
            return false;
        }
        // A given city always restricts the results to that city here; AMap only prefers the city
        // unless the query sets city limiting.
        if (city != null) {
            String name = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
            return name.equals(p.city) || city.equals(p.cityCode) || city.equals(p.adCode);
        }
        return true;
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }
}
