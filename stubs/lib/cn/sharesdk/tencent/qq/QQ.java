/*
 * Stand-in for ShareSDK's QQ platform (QQ; see cn.sharesdk.framework.Platform for what it does).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, "本机QQ用户");
    }
}
