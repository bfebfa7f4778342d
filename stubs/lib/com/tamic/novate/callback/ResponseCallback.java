/*
 * Replacement for Novate's ResponseCallback (see com.tamic.novate.Novate): the base of the
 * callbacks; deliver turns the answer's text into the subclass's onNext.
 */
package com.tamic.novate.callback;

import com.tamic.novate.Throwable;

public abstract class ResponseCallback<T, E> {
    public abstract void deliver(Object tag, String body);

    public abstract void onError(Object tag, Throwable e);

    public abstract void onCancel(Object tag, Throwable e);
}
