/*
 * Stand-in for YunCeng's session listener (see YunCeng).
 */
package com.aliyun.security.yunceng.android.sdk.listener;

public interface YunCengGetSessionListener {
    void OnGetSessionFinished(String session);
}
