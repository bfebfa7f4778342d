/*
 * Hosts a bundled HTML page in a WebView and exposes a JavaScript bridge named "testInterface".
 * When the page calls getSlideData with JSON, its nc_token, sessionid and sig become extras of
 * result 2, and the screen finishes 1.5 seconds later. Pressing back finishes without setting a
 * result. The caller then gets Android's default cancelled result, which LoginActivity does not
 * act on.
 */
package com.dravano.lohas.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dravano.lohas.R;
import com.dravano.lohas.base.baseActivity;

import org.json.JSONObject;

public class ManMachineVerificationActivity extends baseActivity {
    private ImageButton img_back;
    private WebView testWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_man_machine_verification);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        testWebview = (WebView) findViewById(R.id.webview);
        img_back = (ImageButton) findViewById(R.id.img_back);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void ensureUI() {
        initView();
    }

    private void initView() {
        testWebview.getSettings().setUseWideViewPort(true);
        testWebview.getSettings().setLoadWithOverviewMode(true);
        testWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        testWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads inside this same WebView rather than handing the URL to
                // another app.
                view.loadUrl(url);
                return true;
            }
        });
        // JavaScript and the bridge are set up before loadUrl, so the page can call the bridge
        // once it loads.
        testWebview.getSettings().setJavaScriptEnabled(true);
        testWebview.addJavascriptInterface(new testJsInterface(), "testInterface");
        testWebview.loadUrl("file:////android_asset/manmachineverification.html");

    }

    /**
     * Its only method is the callback the page uses to hand over the slide data.
     */
    public class testJsInterface {
        @JavascriptInterface
        public void getSlideData(String json) {
            // A null argument is ignored. Missing keys or malformed JSON throw inside the try, so
            // no result is set and the screen stays open.
            if (json != null) {
                //json是滑动验证获取的数据以及签名
                try {
                    JSONObject jObj = new JSONObject(json);
                    String nc_token = jObj.getString("nc_token");
                    String sessionid = jObj.getString("sessionid");
                    String sig = jObj.getString("sig");
                    // The Intent only carries the three values back through setResult. Its target
                    // class has no effect here.
                    Intent intent = new Intent(mContext, BindPhoneActivity.class);
                    intent.putExtra("sessionid", sessionid);
                    intent.putExtra("nc_token", nc_token);
                    intent.putExtra("sig", sig);
                    // The result is set right away, while finish runs 1500 ms later through the
                    // Handler.
                    setResult(2,intent);
                    Handler handler= new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },1500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
