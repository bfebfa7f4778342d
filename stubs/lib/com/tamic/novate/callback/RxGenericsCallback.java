/*
 * Replacement for Novate's RxGenericsCallback (see com.tamic.novate.Novate): unwraps the envelope
 * {code, msg or error or message, data or result} and reads data with Gson into the subclass's
 * type argument. Data that does not fit that type comes as null.
 */
package com.tamic.novate.callback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tamic.novate.Throwable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class RxGenericsCallback<T, E> extends ResponseCallback<T, E> {
    public abstract void onNext(Object tag, int code, String msg, T response);

    @Override
    public void deliver(Object tag, String body) {
        JsonObject envelope;
        try {
            envelope = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            onError(tag, new Throwable(e, -1));
            return;
        }
        int code = envelope.has("code") && !envelope.get("code").isJsonNull() ? envelope.get("code").getAsInt() : 0;
        String msg = firstString(envelope, "msg", "error", "message");
        JsonElement data = envelope.has("data") ? envelope.get("data") : envelope.get("result");
        T response = null;
        if (data != null && !data.isJsonNull()) {
            try {
                response = new Gson().fromJson(data, dataType());
            } catch (RuntimeException e) {
                response = null;
            }
        }
        onNext(tag, code, msg, response);
    }

    private static String firstString(JsonObject envelope, String... names) {
        for (String name : names) {
            JsonElement value = envelope.get(name);
            if (value != null && value.isJsonPrimitive() && value.getAsString().length() > 0) {
                return value.getAsString();
            }
        }
        return "";
    }

    private Type dataType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != RxResultCallback.class && c.getSuperclass() != RxListCallback.class) {
            c = c.getSuperclass();
        }
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
