/*
 * Sets up a WebView in initView and loads the URL given to the constructor, if there is one;
 * initData has nothing to do.
 */
package com.dravano.lohas.fragment;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravano.lohas.R;
import com.dravano.lohas.base.BaseFragment;

/**
 * 酒店详情的点评页：在 WebView 里打开第三方的点评网址，页面内的跳转留在本页。
 */
@SuppressLint("ValidFragment")
public class WebFragment extends BaseFragment {
    private String url;
    private WebView webview;

    public WebFragment(String url) {
        this.url = url;
    }

    /**
     * The no-argument constructor leaves url null.
     */
    public WebFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void initView() {
        webview = findView(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        // A null or empty url skips loading, so the WebView is configured but stays blank.
        if (url != null && url.length() > 0) {
            webview.loadUrl(url);
        }
    }

    @Override
    protected void initData() {

    }
}
