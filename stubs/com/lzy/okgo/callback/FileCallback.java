/*
 * Stand-in for OkGo (com.lzy.okgo), an HTTP library that no Maven repository serves. It hands
 * the requests on to okhttp3: real downloads, with the callbacks on the main thread. Members are
 * named as the project's callers call them.
 */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Saves the answer's body as destFileDir/destFileName. */
public abstract class FileCallback implements Callback<File> {

    private final File file;

    public FileCallback(String destFileDir, String destFileName) {
        this.file = new File(destFileDir, destFileName);
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        file.getParentFile().mkdirs();
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        long total = response.body().contentLength();
        long current = 0;
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                if (current < total) {
                    postProgress(current, total);
                }
            }
            postProgress(current, current);
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    private void postProgress(long current, long total) {
        final Progress progress = new Progress(current, total);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                a(progress);
            }
        });
    }

    @Override
    public void a(Progress progress) {
    }

    @Override
    public File partialBody() {
        return file.exists() ? file : null;
    }

    @Override
    public void b(Response<File> response) {
    }
}
