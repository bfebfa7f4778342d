/*
 * Stand-in for AMap navigation's AmapNaviPage (the route and navigation screen, a map renderer that
 * is not served by any registry reached here and is not rebuilt). Plain: showRouteActivity opens
 * nothing and calls no callback; it records what it was asked to show, readable through
 * getLastParams() (null until the first call).
 */
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private volatile AmapNaviParams lastParams;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        lastParams = params;
    }

    public AmapNaviParams getLastParams() {
        return lastParams;
    }
}
