/*
 * Extracts thumbnails for an audio URL through VideoExtractFrameAsyncUtils on a worker thread and
 * logs any failure. A static lock serializes run across all instances, so only one extraction of
 * this kind proceeds at a time.
 */
package com.prinono.studio.editor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bean.VideoBean;

import java.util.Vector;

public class ExtractFrameWorkThreadForAudio extends Thread {
    private Context context;
    private VideoExtractFrameAsyncUtils frameUtils;
    private Vector<VideoBean> videos;
    private String audioUrl;
    private long startTime;

    /**
     * Static, so every instance shares it; it is a different object from the lock declared in
     * ExtractFrameWorkThread.
     */
    private static Object lock = new Object();

    public ExtractFrameWorkThreadForAudio(Context context, int width, int height,
                                          Handler handler, Vector<VideoBean> videos, String audioUrl,
                                          long startTime) {
        this.context = context;
        this.videos = videos;
        this.audioUrl = audioUrl;
        this.startTime = startTime;
        frameUtils = new VideoExtractFrameAsyncUtils(context, width, height,
                handler);
    }

    @Override
    public void run() {
        super.run();
        // Held for the whole extraction; a second thread waits here until the first returns or
        // throws, and the catch inside the block means the lock is released either way.
        synchronized (lock) {
            try {
                frameUtils.extractThumbnails(context, videos, audioUrl,
                        startTime);
            } catch (Exception e) {
                Log.e("ExtractFrameWorkThreadForAudio", "Thumbnail extraction failed", e);
            }
        }
    }
    private Handler mainHandler = new Handler(Looper.getMainLooper());
}
