/*
 * Replacement for Novate's client (not served by any registry reached here): posts form fields or
 * a multipart file to a path under the base URL over okhttp, on okhttp's own threads, and hands
 * each answer to its callback on the main Looper.
 */
package com.tamic.novate;

import android.os.Handler;
import android.os.Looper;

import com.tamic.novate.callback.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Subscriber;
import rx.Subscription;

public class Novate {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String baseUrl;

    public Novate(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Calls sent and not yet answered, for a caller that waits until the network is quiet.
     */
    public static int runningCalls() {
        return CLIENT.dispatcher().runningCallsCount();
    }

    /**
     * Posts the non-null params as form fields.
     */
    public Subscription rxPost(String path, Map<String, Object> params, ResponseCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return call(path, form.build(), callback);
    }

    /**
     * Posts the file under fileField, beside the non-null params, as multipart form data.
     */
    public Subscription rxUploadWithPart(String path, Map<String, Object> params, String fileField, String filePath, ResponseCallback callback) {
        return call(path, multipart(params, fileField, filePath), callback);
    }

    /**
     * As rxUploadWithPart, for a plain subscriber that gets the ResponseBody.
     */
    public Subscription rxUploadWithPart(String path, Map<String, Object> params, String fileField, String filePath, final Subscriber<Object> subscriber) {
        final Call call = CLIENT.newCall(new Request.Builder().url(baseUrl + path).post(multipart(params, fileField, filePath)).build());
        final CallSubscription subscription = new CallSubscription(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                post(subscription, new Runnable() {
                    @Override
                    public void run() {
                        subscriber.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                final ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), response.body().bytes());
                post(subscription, new Runnable() {
                    @Override
                    public void run() {
                        subscriber.onNext(body);
                        subscriber.onCompleted();
                    }
                });
            }
        });
        return subscription;
    }

    private RequestBody multipart(Map<String, Object> params, String fileField, String filePath) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null) {
                body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        File file = new File(filePath);
        body.addFormDataPart(fileField, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return body.build();
    }

    private Subscription call(final String path, RequestBody body, final ResponseCallback callback) {
        final Call call = CLIENT.newCall(new Request.Builder().url(baseUrl + path).post(body).build());
        final CallSubscription subscription = new CallSubscription(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                post(subscription, new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(path, new Throwable(e, -1));
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                final int status = response.code();
                final String text = response.body().string();
                post(subscription, new Runnable() {
                    @Override
                    public void run() {
                        if (status / 100 != 2) {
                            callback.onError(path, new Throwable(new IOException("HTTP " + status), status));
                        } else {
                            callback.deliver(path, text);
                        }
                    }
                });
            }
        });
        return subscription;
    }

    private static void post(final CallSubscription subscription, final Runnable delivery) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!subscription.isUnsubscribed()) {
                    delivery.run();
                }
            }
        });
    }

    private static class CallSubscription implements Subscription {
        private final Call call;
        private volatile boolean unsubscribed;

        CallSubscription(Call call) {
            this.call = call;
        }

        @Override
        public void unsubscribe() {
            unsubscribed = true;
            call.cancel();
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }
    }
}
