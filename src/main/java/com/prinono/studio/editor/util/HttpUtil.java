/*
 * Starts asynchronous HTTP GET downloads whose response bodies report read progress. A shared base
 * client holds the timeouts. Each fetch derives a client from it with a network interceptor that
 * wraps the response body in a ProgressResponseBody bound to the given listener, then enqueues the
 * call and returns the Call so it can be cancelled.
 */
package com.prinono.studio.editor.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {
    /**
     * Allows 10 seconds to connect and to write, and 30 seconds for reads.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS)
            .build();

    public static Call fetch(String url, final ProgressResponseBody.ProgressListener listener, Callback callback) {
        // newBuilder shares the base client's connection pool and dispatcher, so building a
        // per-call client with its own listener stays cheap.
        OkHttpClient modifiedClient = client.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), listener))
                                .build();
                    }
                })
                .build();
        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        Request request = requestBuilder.build();
        Call call = modifiedClient.newCall(request);
        // enqueue returns at once; the callback runs later on an OkHttp background thread, not on
        // the main thread.
        call.enqueue(callback);
        return call;
    }


}
