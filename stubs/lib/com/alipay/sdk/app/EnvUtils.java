/*
 * Stand-in for the Alipay SDK's EnvUtils (the Alipay SDK is not served by any registry reached
 * here): remembers which Alipay environment the app chose. The billing stand-in (PayTask) answers
 * the same in either.
 */
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE,
        SANDBOX
    }

    private static volatile EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum e) {
        env = e;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
