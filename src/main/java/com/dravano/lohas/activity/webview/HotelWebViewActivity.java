/*
 * Shows a hotel booking page in a WebView, with a horizontal strip of supplier chips for switching
 * between booking sites. onCreate calls findView, bindListner and ensureUI in that order, so views
 * exist before listeners and intent data are applied. ensureUI reads a CommentIntentBean and a
 * supplier list from the intent, highlights the matching chip, configures the WebView and loads
 * the first URL. A loading overlay shows the dates and keyword until progress reaches 100, and is
 * then hidden with an animation. webTitle, loadUrl and isFirstLoadMt are shared between the chip
 * click handler and the WebView callbacks.
 */
package com.dravano.lohas.activity.webview;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.CommentIntentBean;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelWebViewActivity extends baseActivity {
private android.support.v7.widget.Toolbar     toolbar;
private ImageButton                  img_back;
private WebView                      webview;
private ImageButton                  btn_img;
/**
 * True while the popup icons are shown; any touch on the WebView closes them.
 */
private boolean                      show;
private RelativeLayout               rl_container;
private String                       webTitle;
private String                       loadUrl;
private RecyclerView                 rcy_supplier;
private ArrayList<Comment>           supplierList;
private BaseRecyclerAdapter<Comment> supplierAdapter;
private int                          shopSize;
private CommentIntentBean            detailBean;
private RelativeLayout               rl_load;
private TextView                     tv_name;
private TextView                     tv_date;
private TextView                     tv_title;
/**
 * Set when a URL on the special-cased host is requested. The first page on that host to finish
 * then loads loadUrl and clears the flag, so the second load happens once per selection.
 */
private boolean                      isFirstLoadMt        = true;
/**
 * Index of the highlighted supplier chip; -1 highlights none.
 */
private int                          supplierSelectedPosition = 0;

@Override
protected void onCreate (Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    setContentView (R.layout.activity_hotel_web_view);
    findView ();
    bindListner ();
    ensureUI ();
}

@Override
public void findView () {
    webview = (WebView) findViewById (R.id.webview);
    toolbar = (android.support.v7.widget.Toolbar) findViewById (R.id.toolbar);
    img_back = (ImageButton) findViewById (R.id.img_back);
    rl_container = (RelativeLayout) findViewById (R.id.rl_container);
    btn_img = (ImageButton) findViewById (R.id.btn_img);
    rl_load = (RelativeLayout) findViewById (R.id.rl_load);
    tv_name = (TextView) findViewById (R.id.tv_name);
    tv_date = (TextView) findViewById (R.id.tv_date);
    tv_title = (TextView) findViewById (R.id.tv_title);
    rcy_supplier = (RecyclerView) findViewById (R.id.rcy_supplier);
}

@Override
public void bindListner () {
    img_back.setOnClickListener (new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            showMyDialog ("提示", "您确定要离开当前页面吗？", "确定", "取消", new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    finish ();
                }
            });
        }
    });
    // Returning false lets the WebView still handle scrolling and taps. The button dims to 0.7
    // during moves and returns to 1.0 on any other action.
    webview.setOnTouchListener (new View.OnTouchListener() {
        @Override
        public boolean onTouch (View v, MotionEvent event) {
            if (show) {
                closePop ();
            }
            if (event.getAction () != MotionEvent.ACTION_MOVE) {
                btn_img.setAlpha (1.0f);
            }
            else {
                btn_img.setAlpha (0.7f);
            }
            return false;
        }
    });
}


@Override
public void ensureUI () {
    
    setSupportActionBar (toolbar);
    toolbar.setEnabled (true);
    immersionBar.reset ().transparentStatusBar ().fullScreen (false).statusBarDarkFont (true).init ();
    // detailBean is required: its belong, url, checkIn, checkOut and keyWord fields are read
    // below.
    detailBean = (CommentIntentBean) getIntent ().getSerializableExtra ("detailBean");
    supplierList = (ArrayList<Comment>) getIntent ().getSerializableExtra ("supplierList");
    webTitle = detailBean.belong;
    loadUrl = detailBean.url;
    // The loop stops at the first supplier whose title equals webTitle. If none matches, no chip
    // is selected.
    if (supplierList != null && supplierList.size () > 0) {
        for (int i = 0; i < supplierList.size (); i++) {
            supplierSelectedPosition = i;
            if (supplierList.get (i).title.equals (webTitle)) {
                break;
            }
            supplierSelectedPosition = -1;
        }
    }
    // Order matters: the adapter reads the supplierSelectedPosition found above, and initLoadView
    // reads webTitle.
    initSupplierRecyview ();
    webSetting ();
    initLoadView ();
    // For the special-cased host, a fixed URL from string resources is loaded first;
    // onPageFinished then loads the real loadUrl.
    if (loadUrl.contains ("meituan.com")){
        webview.loadUrl (mContext.getString (R.string.url_mt));
    }else {
        webview.loadUrl (loadUrl);
    }
    webview.setWebViewClient (new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            // Payment-scheme links are handed to the system with ACTION_VIEW, and returning true
            // keeps the WebView from loading them itself.
            if (url.startsWith ("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction (Intent.ACTION_VIEW);
                Uri content_url = Uri.parse (url);
                intent.setData (content_url);
                startActivity (intent);
                return true;
            }
            if (url.contains ("platformapi/startApp")) {
                try {
                    // intent: URLs are parsed into an Intent. Clearing the component and the
                    // selector and adding BROWSABLE lets the system choose the handler among
                    // browsable activities. A parse or start failure falls through to default
                    // handling.
                    Intent intent = Intent.parseUri (url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory ("android.intent.category.BROWSABLE");
                    intent.setComponent (null);
                    intent.setSelector (null);
                    startActivity (intent);
                    return true;
                }
                catch (Exception e) {}
            }
            return super.shouldOverrideUrlLoading (view, url);
        }
        
        @Override
        public void onPageFinished (WebView view, String url) {
            // Example: a chip with the special host sets the flag and loads the resource URL. When
            // a page on that host finishes, the flag is cleared and loadUrl is loaded. When
            // loadUrl finishes, the flag is already false, so there is no further reload.
            if (url.contains ("meituan.com") && isFirstLoadMt) {
                isFirstLoadMt = false;
                webview.loadUrl (loadUrl);
            }
            super.onPageFinished (view, url);
        }
        
        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError (view, errorCode, description, failingUrl);
        }
        
        
    });
    
    webview.setWebChromeClient (new WebChromeClient() {
        @Override
        public void onProgressChanged (WebView view, int newProgress) {
            super.onProgressChanged (view, newProgress);
            // On every progress tick the button icon, and in most branches webTitle, are
            // recomputed from the current URL, and the first matching host wins. One branch
            // changes only the icon and keeps the old webTitle. URLs that match no host get a
            // default icon.
            if (view.getUrl () != null && view.getUrl ().contains ("m.ctrip")) {
                webTitle = "携程";
                btn_img.setImageResource (R.drawable.icon_xiecheng2);
            }
            else if (view.getUrl () != null && view.getUrl ().contains ("booking.com")) {
                btn_img.setImageResource (R.drawable.icon_booking2);
                webTitle = "Booking";
            }
            else if (view.getUrl () != null && view.getUrl ().contains ("m.ly.com")) {
                btn_img.setImageResource (R.drawable.icon_tongcheng2);
            }
            else if (view.getUrl () != null && view.getUrl ().contains ("touch.qunar.")) {
                btn_img.setImageResource (R.drawable.icon_qunaer2);
                webTitle = "去哪儿";
            }
            else if (view.getUrl () != null && view.getUrl ().contains ("m.elong")) {
                btn_img.setImageResource (R.drawable.icon_yilong2);
                webTitle = "艺龙";
            }
            else if (view.getUrl () != null && view.getUrl ().contains ("agoda")) {
                btn_img.setImageResource (R.drawable.icon_ankeda2);
                webTitle = "Agoda";
            }
            else {
                btn_img.setImageResource (R.drawable.default120);
            }
            // At 100 the overlay is animated away and tv_title receives the latest webTitle. This
            // can fire for each page that reaches 100, including the first page of the two-step
            // load.
            if (newProgress == 100) {
                setLoadGoneAni (400, rl_load, 0, rl_container);
            }
        }
        
    });
    
}

/**
 * Turns on JavaScript, DOM storage, wide viewport with overview mode, and pinch zoom without
 * on-screen controls. LOAD_NO_CACHE makes each load bypass the cache.
 */
private void webSetting () {
    WebSettings webSetting = webview.getSettings ();
    webSetting.setJavaScriptEnabled (true);
    webSetting.setUseWideViewPort (true);
    webSetting.setLoadWithOverviewMode (true);
    webSetting.setSupportZoom (true);
    webSetting.setBuiltInZoomControls (true);
    webSetting.setDisplayZoomControls (false);
    webSetting.setCacheMode (WebSettings.LOAD_NO_CACHE);
    webSetting.setAllowFileAccess (true);
    webSetting.setJavaScriptCanOpenWindowsAutomatically (true);
    webSetting.setLoadsImagesAutomatically (true);
    webSetting.setDefaultTextEncodingName ("utf-8");
    webSetting.setDomStorageEnabled (true);
    webSetting.setNeedInitialFocus (true);
    webSetting.setGeolocationEnabled (true);
}

/**
 * Hides view with an Explode transition centred on rl_load's visible rect, lasting mDuration ms
 * after mDelay ms. beginDelayedTransition must run before the visibility change, or the change is
 * not animated.
 */
private void setLoadGoneAni (int mDuration, final View view, int mDelay, ViewGroup group) {
    Rect viewRect = new Rect();
    rl_load.getLocalVisibleRect(viewRect);
    Transition mTransition = new Explode ();
    mTransition.setEpicenterCallback (new Transition.EpicenterCallback() {
        @Override
        public Rect onGetEpicenter (Transition transition) {
            return viewRect;
        }
    });
    mTransition.setDuration (mDuration);
    mTransition.setStartDelay (mDelay);
    mTransition.setInterpolator (new AccelerateInterpolator ());
    TransitionManager.beginDelayedTransition (group, mTransition);
    view.setVisibility (View.GONE);
    tv_title.setText (webTitle);
}

private void initLoadView () {
    rl_load.setVisibility (View.VISIBLE);
    // The replacement writes back into detailBean, so a later call finds no hyphens and leaves the
    // dates unchanged. For example, "a-b" becomes "a.b", and the two dates are then joined with a
    // hyphen.
    detailBean.checkIn = detailBean.checkIn.replace ("-", ".");
    detailBean.checkOut = detailBean.checkOut.replace ("-", ".");
    tv_date.setText (detailBean.checkIn + "-" + detailBean.checkOut);
    tv_name.setText (detailBean.keyWord);
    tv_title.setText ("您将会通过" + webTitle + "预订...");
    
}

/**
 * Fades each icon in over 100 ms, with start delays staggered by index (0, 100, 200 ms …). Tapping
 * an icon loads its URL and closes the popup.
 */
private void showpop () {
    show = true;
    for (int i = 0; i < imgList.size (); i++) {
        final webUrlBean bean = imgList.get (i);
        bean.view.setVisibility (View.VISIBLE);
        bean.view.animate ()
                .alpha (1)
                .setDuration (100)
                .setStartDelay (i * 100)
                .start ();
        bean.view.setOnClickListener (new View.OnClickListener() {
            
            @Override
            public void onClick (View v) {
                webview.loadUrl (bean.url);
                closePop ();
            }
        });
    }
}

private void closePop () {
    show = false;
    // Walks the list in reverse. The last icon gets delay (size − (size−1))·100 = 100 ms and the
    // first gets size·100 ms; each view is set GONE right after its fade starts.
    for (int i = imgList.size () - 1; i >= 0; i--) {
        webUrlBean bean = imgList.get (i);
        bean.view.animate ()
                .alpha (0)
                .setDuration (100)
                .setStartDelay ((imgList.size () - i) * 100)
                .start ();
        bean.view.setVisibility (View.GONE);
    }
    
    
}

@Override
protected void onDestroy () {
    super.onDestroy ();
    if (webview != null) {
        // Clears the WebView cache, including disk files, and destroys the WebView before the
        // reference is dropped.
        webview.clearCache (true);
        webview.destroy ();
        webview = null;
    }
}

/**
 * Pairs a popup icon with the URL it loads. As a non-static inner class, each instance holds a
 * reference to the activity.
 */
public class webUrlBean implements Serializable {
    public webUrlBean (ImageView view, String url) {
        this.view = view;
        this.url = url;
    }
    
    public ImageView view;
    public String url;
}

/**
 * Icons that showpop and closePop walk through, in list order.
 */
private ArrayList<webUrlBean> imgList = new ArrayList<> ();


@Override
public void onBackPressed () {
    // Back goes through the WebView history first and finishes only when there is none. Unlike the
    // toolbar back button, it shows no confirmation dialog.
    if (webview.canGoBack ()) {
        webview.goBack ();
    }
    else {
        finish ();
    }
    
}

private void initSupplierRecyview () {
    
    LinearLayoutManager manager = new LinearLayoutManager (mContext);
    manager.setOrientation (LinearLayoutManager.HORIZONTAL);
    rcy_supplier.setLayoutManager (manager);
    
    // Binds each Comment to a chip, showing its title; clicking a chip switches the supplier.
    supplierAdapter = new BaseRecyclerAdapter<Comment> (mContext, supplierList, R.layout.item_webview_hotel_supplier) {
        
        @Override
        public void convert (BaseRecyclerHolder holder, final Comment item, final int position, boolean isScrolling) {
            // The selected chip gets white text on one background; all others get black text on
            // another.
            if (position == supplierSelectedPosition){
                holder.setTextandColor (R.id.tv_name,item.title,"#ffffff");
                holder.setViewBG (R.id.tv_name,R.drawable.shape_home_hotel_fragment_search1);
            }else {
                holder.setTextandColor (R.id.tv_name,item.title,"#000000");
                holder.setViewBG (R.id.tv_name,R.drawable.shape_commodity_type_item_bg1);
            }
            holder.setViewClickLisenter (R.id.main, new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    // Refills the overlay and loads the chosen supplier's third_url. It then moves
                    // the selection and redraws every chip so the old one loses its highlight.
                    webTitle = item.title;
                    loadUrl = item.third_url;
                    initLoadView ();
                    if (loadUrl.contains ("meituan.com")){
                        // Resetting the flag lets onPageFinished do the second load again for this
                        // selection.
                        isFirstLoadMt = true;
                        webview.loadUrl (HotelWebViewActivity.this.mContext.getString (R.string.url_mt));
                    }else {
                        webview.loadUrl (loadUrl);
                    }
                    supplierSelectedPosition = position;
                    supplierAdapter.notifyDataSetChanged ();
                    
                }
            });
        }
    };
    rcy_supplier.setAdapter (supplierAdapter);
    
    
}

}
