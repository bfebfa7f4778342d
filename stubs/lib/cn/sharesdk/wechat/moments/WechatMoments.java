/*
 * Stand-in for ShareSDK's WechatMoments platform (WeChat moments; see cn.sharesdk.framework.Platform for what it does).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "本机朋友圈用户");
    }
}
