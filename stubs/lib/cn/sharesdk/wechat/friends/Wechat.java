/*
 * Stand-in for ShareSDK's Wechat platform (WeChat friends; see cn.sharesdk.framework.Platform for what it does).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "本机微信用户");
    }
}
