/*
 * Stand-in for OkGo (com.lzy.okgo), an HTTP library that no Maven repository serves. It hands
 * the requests on to okhttp3: real downloads, with the callbacks on the main thread. Members are
 * named as the project's callers call them.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

public abstract class Request<T> {

    protected final String url;
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    protected abstract okhttp3.Request build();

    /**
     * Runs the request in the background and answers on the main thread; an address that is no
     * URL is answered as a failed request.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        okhttp3.Request request;
        try {
            request = build();
        } catch (final IllegalArgumentException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.b(new Response<T>(null, e));
                }
            });
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(new Response<T>(null, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    post(new Response(callback.convertResponse(response), null), true);
                } catch (Throwable t) {
                    post(new Response(callback.partialBody(), t), false);
                } finally {
                    response.close();
                }
            }

            private void post(final Response<T> result, final boolean success) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.a(result);
                        } else {
                            callback.b(result);
                        }
                    }
                });
            }
        });
    }
}
