/*
 * Extracts thumbnails for a video list on a worker thread through VideoExtractFrameAsyncUtils,
 * which the constructor builds with the target width, height and handler. run passes the context,
 * list, URL and start time in a single call.
 */
package com.prinono.studio.editor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bean.VideoBean;

import java.util.Vector;

public class ExtractFrameWorkThread extends Thread {
    private Context context;
    private VideoExtractFrameAsyncUtils frameUtils;
    private Vector<VideoBean> videos;
    private String videoUrl;
    private long startTime;

    private static Object lock = new Object();

    /**
     * The handler goes only to the utils object; this class keeps no reference to it, and the
     * width and height are not stored either.
     */
    public ExtractFrameWorkThread(Context context, int width, int height,
                                  Handler handler, Vector<VideoBean> videos, String videoUrl,
                                  long startTime) {
        this.context = context;
        this.videos = videos;
        this.videoUrl = videoUrl;
        this.startTime = startTime;
        frameUtils = new VideoExtractFrameAsyncUtils(context, width, height,
                handler);
    }

    @Override
    public void run() {
        super.run();
            // Exceptions are logged with no toast, so a failed extraction only shows in the log.
            // Several instances of this class can extract at the same time.
            try {
                frameUtils.extractThumbnails(context, videos, videoUrl,
                        startTime);
            } catch (Exception e) {
                Log.e("ExtractFrameWorkThread", "extractThumbnails failed", e);
            }

    }
    private Handler mainHandler = new Handler(Looper.getMainLooper());
}
