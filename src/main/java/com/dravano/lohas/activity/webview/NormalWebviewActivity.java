/*
 * Shows a web page whose address comes from the "detailBean" extra, inside a WebView under a
 * custom toolbar. ensureUI turns on JavaScript and DOM storage and keeps link navigation inside
 * the WebView. It also copies each page title into tv_title, then loads the url only when both the
 * bean and its url are present. The toolbar's back button steps back through the page history and
 * closes the screen once no history is left.
 */
package com.dravano.lohas.activity.webview;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.CommentIntentBean;

/**
 * 应用内浏览器：打开 "detailBean"（CommentIntentBean）里的 url，标题栏显示网页标题。
 * 返回键先在网页里后退，退到第一页再关闭。
 */
public class NormalWebviewActivity extends baseActivity {
    private Toolbar toolbar;
    private ImageButton img_back;
    private TextView tv_title;
    private WebView webview;
    private CommentIntentBean detailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_webview);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_back = (ImageButton) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webview = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void ensureUI() {
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden because tv_title shows the page title in its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        detailBean = (CommentIntentBean) getIntent().getSerializableExtra("detailBean");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        // 页面内的跳转留在本页打开
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load the url itself rather than handing it to
                // another app.
                return false;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_title.setText(title);
            }
        });
        // With no bean or no url nothing is loaded, so both the page and the title stay blank.
        if (detailBean != null && detailBean.url != null) {
            webview.loadUrl(detailBean.url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webview.destroy();
        super.onDestroy();
    }
}
