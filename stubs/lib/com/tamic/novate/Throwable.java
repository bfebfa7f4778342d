/*
 * Replacement for Novate's Throwable (Novate, the RxJava/OkHttp HTTP wrapper, is not served by any
 * registry reached here): the error handed to a callback's onError, with the HTTP code or -1.
 */
package com.tamic.novate;

public class Throwable extends Exception {
    private final int code;

    public Throwable(java.lang.Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
