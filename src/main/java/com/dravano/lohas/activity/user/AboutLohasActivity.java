/*
 * Shows an about screen with a text about the app and its version label. onCreate inflates the
 * layout first, then calls findView, bindListner and ensureUI in that order, so the views exist
 * before listeners and content are set. ensureUI requests the about text with the argument "2" and
 * writes the returned Comment's content into tv_html when the response arrives. The version label
 * is filled at once from this app's own package info.
 */
package com.dravano.lohas.activity.user;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.tamic.novate.callback.RxResultCallback;

/**
 * Lohas关于界面
 * 展示内容分为两部分:
 * 1.LOHAS的理念
 * 2.APP版本号
 * <p>
 * 请求获取关于LOHAS的内容，
 * 最后VersionName代表了APP的版本号
 */

public class AboutLohasActivity extends baseActivity {
    private Toolbar toolbar;
    private ImageButton img_back;
    private TextView tv_html;
    private TextView tv_version;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findView();
        bindListner();
        ensureUI();
    }


    @Override
    public void findView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_back = (ImageButton) findViewById(R.id.img_back);
        tv_html = (TextView) findViewById(R.id.tv_html);
        tv_version = (TextView) findViewById(R.id.tv_version);

    }

    /**
     * 点击关闭当前Activity，使用finish方法即可
     */
    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化UI界面，首先设置使用toolbar作为ActionBar的替代品
     * 然后加载关于内容并显示版本号
     */
    @Override
    public void ensureUI() {
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);

        // Error and cancel callbacks are empty, so on failure tv_html keeps whatever text the
        // layout gave it.
        new api(mContext).getBaseInfo("2", new RxResultCallback<Comment>() {
            @Override
            public void onError(Object tag, com.tamic.novate.Throwable e) {

            }

            @Override
            public void onCancel(Object tag, com.tamic.novate.Throwable e) {

            }

            @Override
            public void onNext(Object tag, int code, String message, Comment comment) {
                tv_html.setText(comment.content);
            }

        });
        // Set right after the request starts, not inside its callback, so the version shows even
        // when the request fails.
        tv_version.setText("APP版本:" + getVerName());
    }


    /**
     * Reads versionName from this app's own package info; if the lookup throws
     * NameNotFoundException the empty string is returned, so the label shows only its prefix.
     */
    public String getVerName() {
        String verName = "";
        try {
            verName = mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

}
