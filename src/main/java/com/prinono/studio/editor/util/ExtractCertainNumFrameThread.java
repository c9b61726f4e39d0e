/*
 * Extracts a fixed number of thumbnails from a video off the main thread. The constructor builds a
 * VideoExtractCertainNumFrameAsyncUtils from the size and handler, and run passes it the context,
 * video list, URL, start time, frame width and frame count in one call. Any exception becomes a
 * short toast posted to the main looper, because a toast has to be shown from the UI thread.
 */
package com.prinono.studio.editor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.bean.VideoBean;

import java.util.Vector;

public class ExtractCertainNumFrameThread extends Thread {
    private Context context;
    private VideoExtractCertainNumFrameAsyncUtils frameUtils;
    private int frameWidth;
    private Vector<VideoBean> videos;
    private String videoUrl;
    private long startTime;

    private int frameCount;

    public ExtractCertainNumFrameThread(Context context, int width, int height,
                                        Handler handler, Vector<VideoBean> videos, String videoUrl,
                                        long startTime, int frameWidth, int frameCount) {
        this.context = context;
        this.frameWidth = frameWidth;
        this.videos = videos;
        this.videoUrl = videoUrl;
        this.startTime = startTime;
        frameUtils = new VideoExtractCertainNumFrameAsyncUtils(context, width,
                height, handler);
        this.frameCount = frameCount;

    }

    @Override
    public void run() {
        super.run();
        try {
            frameUtils.extractThumbnails(context, videos, videoUrl, startTime,
                    frameWidth, frameCount);
        } catch (Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastCompat.makeText(context, "Video url is invalid, could not load thumbnails",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }
    /**
     * Field initializers run before the constructor body, so this handler exists whenever run
     * catches an exception; it targets the main looper whatever thread created the object.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
}
