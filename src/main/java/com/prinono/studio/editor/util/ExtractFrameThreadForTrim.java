/*
 * Extracts frames of one video for the trim view on a worker thread. The constructor stores the
 * start, count, end frame and step, and builds a VideoExtractFrameAsyncForEditUtils from the size
 * and handler; run hands all of these to extractFrames. run has no catch, so any exception from
 * extractFrames propagates out of the thread.
 */
package com.prinono.studio.editor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bean.VideoBean;

public class ExtractFrameThreadForTrim extends Thread{
    private Context context;
    private VideoBean video;
    private String outputPath;
    private long startTime;
    private VideoExtractFrameAsyncForEditUtils frameUtils;
    private int frameCount ,endFrame,frameStep;
    public ExtractFrameThreadForTrim(Context context,int width,int height,
                               Handler handler,VideoBean video, String outputPath,
                               long startTime, int frameCount, int endFrame, int frameStep){
        this.context = context;
        this.video = video;
        this.endFrame = endFrame;
        this.outputPath = outputPath;
        this.startTime = startTime;
        this.frameCount = frameCount;
        this.frameStep = frameStep;
        frameUtils = new VideoExtractFrameAsyncForEditUtils(context,
                width, height, handler);
    }

    @Override
    public void run() {
        super.run();

            frameUtils.extractFrames(context, video, outputPath, startTime, frameCount, endFrame, frameStep);


    }
    private Handler mainHandler = new Handler(Looper.getMainLooper());
}
