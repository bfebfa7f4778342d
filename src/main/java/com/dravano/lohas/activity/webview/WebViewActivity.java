/*
 * Shows a booking web page in a WebView, with a loading panel that shows the booking source, the
 * keyword and the stay dates until the first page finishes. onCreate finds the views and binds the
 * listeners. ensureUI then reads a CommentIntentBean from the intent, fills the loading panel,
 * configures the WebView and loads the bean's URL. The chrome client swaps the corner icon by URL
 * on each progress step and removes the loading panel with an explode transition at 100 percent.
 * Back navigation walks the page history before closing, and the popup icons in imgList are shown
 * and hidden through the shared show flag.
 */
package com.dravano.lohas.activity.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.CommentIntentBean;

import java.io.Serializable;
import java.util.ArrayList;

public class WebViewActivity extends baseActivity {
    private ImageButton img_back;
    private WebView webview;
    private Toolbar toolbar;
    /**
     * True while the popup icons are showing; any touch on the WebView then closes them.
     */
    private boolean show;
    /**
     * Pairs of icon view and URL, walked by showpop and closePop; each icon loads its URL when
     * clicked.
     */
    private ArrayList<webUrlBean> imgList = new ArrayList<>();
    private ImageButton btn_img;
    private RelativeLayout rl_load;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_title;
    private TextView tv_exit;
    private RelativeLayout rl_container;
    /**
     * Read from the intent in ensureUI; its belong, url, keyWord, checkIn and checkOut feed the
     * title, the first load and the loading panel.
     */
    private CommentIntentBean detailBean;
    private String webTitle;
    private ArrayList<Comment> shop;
    int shopSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        findView();
        bindListner();
        ensureUI();
    }

    /**
     * 根据id查找组件
     */
    @Override
    public void findView() {
        webview = (WebView) findViewById(R.id.webview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_back = (ImageButton) findViewById(R.id.img_back);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        btn_img = (ImageButton) findViewById(R.id.btn_img);
        rl_load = (RelativeLayout) findViewById(R.id.rl_load);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * 绑定事件监听器
     */
    @Override
    public void bindListner() {
        // The toolbar back button steps back through the WebView history and closes the screen
        // only when there is no earlier page.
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
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Returning false lets the WebView still scroll and click. The button dims to 0.7 alpha
        // only while a move event is in progress, and any other action restores full opacity.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (show) {
                    closePop();
                }
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    btn_img.setAlpha(1F);
                } else {
                    btn_img.setAlpha(0.7F);
                }
                return false;
            }
        });
    }

    /**
     * 初始化组件数据
     */
    @Override
    public void ensureUI() {
        //初始化Toolbar
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);

        // The intent must carry a detailBean extra: it is dereferenced without a check at the next
        // line and again in initLoadView.
        detailBean = (CommentIntentBean) getIntent().getSerializableExtra("detailBean");
        shop = (ArrayList<Comment>) getIntent().getSerializableExtra("shop");
        webTitle = detailBean.belong;
        webSetting();
        initLoadView();
        webview.loadUrl(detailBean.url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 支付链接交给外部应用处理
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles the payment link: the page stays as it is.
                    }
                    return true;
                }
                // The URL is parsed as an intent URI. Clearing the component and selector leaves
                // resolution to intent filters that accept the BROWSABLE category, so the link
                // cannot name an explicit target. Unlike the payment branch, this one does not
                // return true, so after the launch attempt the result comes from the superclass.
                if (url.contains("platformapi/startApp")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Host substrings are tested in order and the first match picks the icon; a null
                // URL or no match falls through to the default icon. The icon is reset on every
                // progress step, so it follows redirects to another host.
                if (view.getUrl() != null && view.getUrl().contains("m.ctrip")) {
                    btn_img.setImageResource(R.drawable.icon_xiecheng2);
                } else if (view.getUrl() != null && view.getUrl().contains("booking.com")) {
                    btn_img.setImageResource(R.drawable.icon_booking2);
                } else if (view.getUrl() != null && view.getUrl().contains("m.ly.com")) {
                    btn_img.setImageResource(R.drawable.icon_tongcheng2);
                } else if (view.getUrl() != null && view.getUrl().contains("touch.qunar.")) {
                    btn_img.setImageResource(R.drawable.icon_qunaer2);
                } else if (view.getUrl() != null && view.getUrl().contains("m.elong")) {
                    btn_img.setImageResource(R.drawable.icon_yilong2);
                } else if (view.getUrl() != null && view.getUrl().contains("agoda")) {
                    btn_img.setImageResource(R.drawable.icon_ankeda2);
                } else {
                    btn_img.setImageResource(R.drawable.default120);
                }
                // This runs each time any page reaches 100, not just the first. Later runs only
                // hide an already hidden panel and set the same title again.
                if (newProgress == 100) {
                    setLoadGoneAni(400, rl_load, 0, rl_container);
                }
            }
        });

    }

    /**
     * JavaScript, DOM storage and script-opened windows are on. The page fits the screen width
     * through wide viewport plus overview mode, pinch zoom works without on-screen zoom buttons,
     * and LOAD_NO_CACHE fetches every page from the network.
     */
    private void webSetting() {
        WebSettings webSettings = webview.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setGeolocationEnabled(true);
    }

    /**
     * Fades out the view with an Explode transition inside rootLayout, then swaps the toolbar
     * title from the loading text to the plain source name.
     */
    private void setLoadGoneAni(int duration, final View view, int delay, ViewGroup rootLayout) {

        final Rect viewRect = new Rect();
        // The epicenter is always rl_load's visible rectangle, whatever view is passed in.
        rl_load.getLocalVisibleRect(viewRect);
        Transition transition = new Explode();
        transition.setEpicenterCallback(new Transition.EpicenterCallback() {
            @Override
            public Rect onGetEpicenter(Transition transition) {
                return viewRect;
            }
        });
        transition.setDuration(duration);
        transition.setStartDelay(delay);
        transition.setInterpolator(new AccelerateInterpolator());
        // beginDelayedTransition must run before the visibility change; that change is what the
        // transition animates on the next frame.
        TransitionManager.beginDelayedTransition(rootLayout, transition);

        view.setVisibility(View.GONE);
        tv_title.setText(webTitle);
    }

    private void initLoadView() {
        // This rewrites the bean's fields in place, so the dashes inside each value become dots
        // and the dash added below then separates the two values: "x-y" and "z-w" show as
        // "x.y-z.w". Both fields must be non-null.
        detailBean.checkIn = detailBean.checkIn.replace("-", ".");
        detailBean.checkOut = detailBean.checkOut.replace("-", ".");
        tv_date.setText(detailBean.checkIn + "-" + detailBean.checkOut);
        tv_name.setText(detailBean.keyWord);
        tv_title.setText("您将会通过" + webTitle + "预订...");
    }


    /**
     * 展示popwindow
     */
    private void showpop() {
        // Each icon fades in 100 ms after the one before it: the icon at index 2 starts at 200 ms.
        // The click listener is set again on every call.
        show = true;
        for (int i = 0; i < imgList.size(); i++) {
            final webUrlBean webUrlBean = imgList.get(i);
            webUrlBean.view.setVisibility(View.VISIBLE);
            webUrlBean.view.animate().alpha(1F).setDuration(100).setStartDelay(100 * i).start();
            webUrlBean.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webview.loadUrl(webUrlBean.url);
                    closePop();
                }
            });
        }
    }

    /**
     * 关闭popwindow
     */
    private void closePop() {

        show = false;
        // Walks the list backwards, with delay 100 × (size − i). With three icons, index 2 waits
        // 100 ms and index 0 waits 300 ms, so the last icon shown starts first.
        for (int i = imgList.size() - 1; i >= 0; i--) {
            webUrlBean webUrlBean = imgList.get(i);
            webUrlBean.view.animate().alpha(0F).setDuration(100).setStartDelay(100 * (imgList.size() - i)).start();
            webUrlBean.view.setVisibility(View.GONE);

        }

    }


    /**
     * Links one popup icon to the URL that the WebView loads when that icon is clicked.
     */
    public class webUrlBean implements Serializable {

        public ImageView view;
        public String url;

        public webUrlBean(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearCache(true) also removes cached files on disk, and the field is nulled after the
        // superclass teardown.
        if (webview != null) {
            webview.clearCache(true);
            webview = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar back button: go back through the history first, close only when
        // none is left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }
}
