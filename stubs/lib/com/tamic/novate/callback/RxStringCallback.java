/*
 * Replacement for Novate's RxStringCallback (see com.tamic.novate.Novate): gets the answer's text.
 */
package com.tamic.novate.callback;

import okhttp3.ResponseBody;

public abstract class RxStringCallback extends ResponseCallback<String, ResponseBody> {
    public abstract void onNext(Object tag, String response);

    @Override
    public void deliver(Object tag, String body) {
        onNext(tag, body);
    }
}
