/*
 * Stand-in for Tencent Bugly's CrashReport (crash reporting service, not served by any registry
 * reached here). Plain: it records that it was started and reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;

    public static void initCrashReport(Context context, String id, boolean isDebug) {
        // Only keeps the id. Unlike Bugly, nothing captures or uploads crashes, and isDebug is
        // ignored.
        appId = id;
    }
}
