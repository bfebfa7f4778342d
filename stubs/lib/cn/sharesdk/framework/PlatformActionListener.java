/*
 * Stand-in for ShareSDK's PlatformActionListener (ShareSDK is not served by any registry reached
 * here): told, on the main thread, how a platform action (sign-in, share) ended.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
