package com.dravano.lohas.base;

import android.content.Context;

import com.dravano.lohas.R;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.ResponseCallback;
import com.tamic.novate.callback.RxStringCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscription;

/**
 * The backend's main calls. Each posts its arguments, under the names the callers give them, to
 * the path of its own name under the base URL.
 */
public class api {
    private final Novate novate;

    public api(Context context) {
        novate = new Novate(context.getString(R.string.base_url));
    }

    /**
     * Builds the form from name, value pairs.
     */
    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private Subscription post(String path, ResponseCallback callback, Object... pairs) {
        return novate.rxPost(path, params(pairs), callback);
    }

    public void openTimes(String token, RxStringCallback callback) {
        post("openTimes", callback, "token", token);
    }
}
