package com.prinono.studio.editor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bean.VideoBean;

import java.util.Vector;

public class ExtractFrameWorkThread extends Thread {
    private Context context;
    private VideoExtractFrameAsyncUtils frameUtils;
    private Vector<VideoBean> videos;
    private String videoUrl;
    private long startTime;

    private static Object lock = new Object();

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
            // Exceptions are discarded with no toast or log, so a failed extraction is silent.
            // Several instances of this class can extract at the same time.
            try {
                frameUtils.extractThumbnails(context, videos, videoUrl,
                        startTime);
            } catch (Exception e) {
            }

    }
    private Handler mainHandler = new Handler(Looper.getMainLooper());
}
