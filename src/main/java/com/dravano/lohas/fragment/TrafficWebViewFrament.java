/*
 * Shows one page in a WebView, or a text placeholder instead when built with canLoad false. The
 * inflated view is cached in a field. When the fragment's view is created again, the same WebView
 * is returned with its page already loaded, and nothing is inflated or loaded a second time.
 */
package com.dravano.lohas.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dravano.lohas.R;

/**
 * 交通时刻表的一页（火车、汽车或飞机）：在 WebView 里打开 url。
 * canLoad 为 false 时（出发或到达城市没有机场代码）不打开网页，只显示提示。
 */
@SuppressLint("ValidFragment")
public class TrafficWebViewFrament extends Fragment {
    /**
     * url and canLoad come only from the constructor and are read once, on the first view
     * creation.
     */
    private final String url;
    private final boolean canLoad;
    private View view;

    public TrafficWebViewFrament(String url, boolean canLoad) {
        this.url = url;
        this.canLoad = canLoad;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_traffic_webview, container, false);
            WebView webview = (WebView) view.findViewById(R.id.webview);
            TextView tv_empty = (TextView) view.findViewById(R.id.tv_empty);
            if (canLoad) {
                // JavaScript and DOM storage are switched on only on the path where a page is
                // actually loaded.
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setDomStorageEnabled(true);
                // 页面内的跳转留在本页打开
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
                webview.loadUrl(url);
            } else {
                // On this path the WebView is hidden, the tv_empty text is shown instead, and no
                // URL is ever loaded.
                webview.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }
}
