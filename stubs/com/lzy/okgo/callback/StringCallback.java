/*
 * Stand-in for OkGo (com.lzy.okgo), an HTTP library that no Maven repository serves. It hands
 * the requests on to okhttp3: real downloads, with the callbacks on the main thread. Members are
 * named as the project's callers call them.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/** Reads the answer's body as text. */
public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }

    @Override
    public String partialBody() {
        return null;
    }

    @Override
    public void b(Response<String> response) {
    }

    @Override
    public void a(Progress progress) {
    }
}
