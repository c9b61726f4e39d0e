/*
 * Downloads a zip archive, unzips it into a target directory, deletes the archive, and reports the
 * outcome to an optional listener. After a successful unzip it also sends an app-wide broadcast.
 * getInstance keeps one shared instance built from the first Context passed in. downloadAndUnzip
 * calls onDownloadStart at once, and the network library then calls back into a() or b() of the
 * anonymous FileCallback.
 */
package com.base.common.net;

import android.content.Context;
import android.content.Intent;

import com.base.common.utils.ZipUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;

import okhttp3.OkHttpClient;

public class DownloadUtil {
    private static DownloadUtil instance;
    private final OkHttpClient httpClient;
    private final Context context;

    public interface OnDownloadsListener {
        void onDownloadSuccess(String urlGroupName, String flag);
        void onDownloadFailed();
        void onDownloadStart();
    }

    /**
     * Later calls return the existing instance and ignore their Context.
     */
    public static DownloadUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadUtil.class) {
                if (instance == null) {
                    instance = new DownloadUtil(context);
                }
            }
        }
        return instance;
    }

    public DownloadUtil(Context context) {
        this.httpClient = new OkHttpClient.Builder().build();
        this.context = context;
    }

    /**
     * The archive is saved in destDir as flag + ".zip", and flag also becomes the request tag. The
     * listener may be null.
     */
    public void downloadAndUnzip(final String url, final String destDir, OnDownloadsListener onDownloadsListener, final String urlGroupName, final String flag) {
        if (onDownloadsListener != null) {
            onDownloadsListener.onDownloadStart();
        }
        ((GetRequest) OkGo.a(url).tag(flag)).execute(new FileCallback(destDir, flag + ".zip") {
            @Override
            public void a(Response<File> response) {
                // When c() is false, this method reports nothing.
                if (response.c()) {

                    try {
                        File file = response.d();
                        // Any exception from unzipping or from onDownloadSuccess lands in the
                        // catch below, which reports onDownloadFailed and skips the broadcast.
                        ZipUtils.unzipFile(file.getAbsolutePath(), destDir);

                        if (file != null && file.exists()) {
                            file.delete();
                        }

                        if (onDownloadsListener != null) {
                            onDownloadsListener.onDownloadSuccess(urlGroupName, flag);
                        }

                        // Receivers of the all_download_successful action get the same
                        // urlGroupName and flag as extras.
                        Intent intent = new Intent("all_download_successful");
                        intent.putExtra("urlGroupName", urlGroupName);
                        intent.putExtra("flag", flag);
                        DownloadUtil.this.context.sendBroadcast(intent);
                    } catch (Exception e) {
                        if (onDownloadsListener != null) {
                            onDownloadsListener.onDownloadFailed();
                        }
                    }
                }
            }

            @Override
            public void b(Response<File> response) {
                super.b(response);
                // Whatever file was saved is deleted before the failure is reported.
                File file = response.d();

                if (file != null && file.exists()) {
                    file.delete();
                }

                if (onDownloadsListener != null) {
                    onDownloadsListener.onDownloadFailed();
                }
            }
        });
    }
}
