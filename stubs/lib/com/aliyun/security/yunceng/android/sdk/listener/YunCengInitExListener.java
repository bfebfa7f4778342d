/*
 * Stand-in for YunCeng's init listener (see YunCeng).
 */
package com.aliyun.security.yunceng.android.sdk.listener;

public interface YunCengInitExListener {
    void OnInitExFinished(int retCode);
}
