/*
 * Stand-in for OkGo (com.lzy.okgo), an HTTP library that no Maven repository serves. It hands
 * the requests on to okhttp3: real downloads, with the callbacks on the main thread. Members are
 * named as the project's callers call them.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static OkGo instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** The shared instance, as getInstance(). */
    public static OkGo a() {
        return getInstance();
    }

    /** A GET request of url. */
    public static <T> GetRequest<T> a(String url) {
        return new GetRequest<T>(url);
    }

    /** A GET request of url, as a(url). */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }

    /** Cancels the waiting and running requests tagged with tag. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Cancels the requests tagged with tag, as cancelTag(tag). */
    public void a(Object tag) {
        cancelTag(tag);
    }

    /** Cancels every waiting and running request. */
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }
}
