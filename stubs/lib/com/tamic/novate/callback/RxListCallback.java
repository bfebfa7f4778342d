/*
 * Replacement for Novate's RxListCallback (see RxGenericsCallback): T is the list type.
 */
package com.tamic.novate.callback;

import okhttp3.ResponseBody;

public abstract class RxListCallback<T> extends RxGenericsCallback<T, ResponseBody> {
}
