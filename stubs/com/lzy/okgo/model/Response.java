/*
 * Stand-in for OkGo (com.lzy.okgo), an HTTP library that no Maven repository serves. It hands
 * the requests on to okhttp3: real downloads, with the callbacks on the main thread. Members are
 * named as the project's callers call them.
 */
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** Whether the request succeeded. */
    public boolean c() {
        return exception == null;
    }

    /** The converted body: for a download the file, also after a failure if it was begun. */
    public T d() {
        return body;
    }

    /** The converted body, as d(). */
    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
