/*
 * Stand-in for Aliyun's YunCeng security SDK (a vendor AAR that no registry serves). Plain: init
 * succeeds, and a session is a fresh random token handed to the listener at once.
 */
package com.aliyun.security.yunceng.android.sdk;

import com.aliyun.security.yunceng.android.sdk.listener.YunCengGetSessionListener;
import com.aliyun.security.yunceng.android.sdk.listener.YunCengInitExListener;

import java.util.UUID;

public class YunCeng {
    private static String appKey;

    public static int initExWithCallback(String key, String token, YunCengInitExListener listener) {
        appKey = key;
        if (listener != null) {
            listener.OnInitExFinished(0);
        }
        return 0;
    }

    public static void GetSessionWithCallback(YunCengGetSessionListener listener) {
        listener.OnGetSessionFinished(UUID.randomUUID().toString());
    }
}
