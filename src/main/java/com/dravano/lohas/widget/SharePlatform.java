/*
 * Shares one web page to a single ShareSDK platform chosen by name and reports the outcome with a
 * toast. share() builds ShareParams from the given fields, skipping empty ones, registers this
 * object as the platform's action listener and starts the share. ShareSDK then calls onComplete,
 * onError or onCancel, and each posts its toast to the main thread.
 */
package com.dravano.lohas.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * 通过 ShareSDK 把网页分享到一个平台（Wechat.NAME、WechatMoments.NAME、QQ.NAME、SinaWeibo.NAME），
 * 结果用 Toast 提示。
 */
public class SharePlatform implements PlatformActionListener {

    /** ShareSDK 的分享类型：网页。 */
    public static final int SHARE_WEBPAGE = 4;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SharePlatform(Context context) {
        this.mContext = context;
    }

    /**
     * @param platformName 平台名，如 Wechat.NAME
     * @param text         分享的文字
     * @param title        标题
     * @param imageUrl     配图地址，可为空
     * @param url          网页地址
     */
    public void share(String platformName, String text, String title, String imageUrl, String url) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // A null platform stops the share with a toast and no params are built.
        if (platform == null) {
            toast("暂不支持分享到该平台");
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(SHARE_WEBPAGE);
        sp.setTitle(title);
        String content = text == null ? "" : text;
        // 微博不支持网页卡片，把链接写进正文
        if (SinaWeibo.NAME.equals(platformName) && !TextUtils.isEmpty(url)) {
            // Example: text "Nice hotel" and url u become "Nice hotel u"; with null text the
            // result starts with a space.
            content = content + " " + url;
        }
        // Empty fields are left unset rather than passed as empty strings.
        if (!TextUtils.isEmpty(content)) {
            sp.setText(content);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            sp.setImageUrl(imageUrl);
        }
        if (!TextUtils.isEmpty(url)) {
            sp.setUrl(url);
        }
        // The listener is registered on every call, so this instance receives the result of the
        // latest share on that platform.
        platform.setPlatformActionListener(this);
        platform.share(sp); // 每次只能针对一个平台进行分享
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        toast("分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        toast("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        toast("已取消分享");
    }

    /**
     * 回调可能不在主线程，Toast 统一放到主线程显示。
     */
    private void toast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
