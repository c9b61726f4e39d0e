/*
 * Stand-in for OkGo (com.lzy.okgo), an HTTP library that no Maven repository serves. It hands
 * the requests on to okhttp3: real downloads, with the callbacks on the main thread. Members are
 * named as the project's callers call them.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public interface Callback<T> {

    /** Turns the HTTP answer into the body; called off the main thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    /** The partly converted body after a failure, or null. */
    T partialBody();

    /** Success. */
    void a(Response<T> response);

    /** Failure. */
    void b(Response<T> response);

    /** Download progress, on the main thread. */
    void a(Progress progress);
}
