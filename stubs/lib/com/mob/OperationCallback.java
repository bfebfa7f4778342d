/*
 * Stand-in for MobSDK's OperationCallback (see MobSDK in this folder).
 */
package com.mob;

public abstract class OperationCallback<T> {
    public void onComplete(T result) {
    }

    public void onFailure(Throwable throwable) {
    }
}
