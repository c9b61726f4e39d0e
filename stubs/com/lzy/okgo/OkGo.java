/*
 * Stand-in for OkGo (com.lzy.okgo), an HTTP library that no Maven repository serves. It hands
 * the requests on to okhttp3: real downloads, with the callbacks on the main thread. Members are
 * named as the project's callers call them.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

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

    /** A GET request of url. */
    public static <T> GetRequest<T> a(String url) {
        return new GetRequest<T>(url);
    }
}
