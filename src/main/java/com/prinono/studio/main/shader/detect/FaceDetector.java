/*
 * Gates camera preview frames for face detection and reports each accepted frame to a listener.
 * init starts a short-lived thread whose run sets running unless release came first, so detect
 * drops every frame until that thread has run. detect holds lock while it checks the running,
 * processing and paused flags and the application's detectionBlocked flag, records preview size,
 * rotation and camera side, then calls processFrame, which notifies the listener. detectFaces
 * reads those recorded values, camera preferences and screen state to pick pixel offsets, locking
 * the class object instead of lock, and returns 1.
 */
package com.prinono.studio.main.shader.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.preference.PreferenceManager;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.util.egl.VertexRotationUtil.Rotation;
import com.prinono.studio.main.shader.IFaceDetector;
import com.prinono.studio.main.ui.CameraApplication;
import com.prinono.studio.main.ui.CameraPreviewActivity;
import com.prinono.studio.main.ui.PreferenceKeys;

public class FaceDetector implements IFaceDetector,Runnable {


    private boolean frontCamera;
    private int rotationValue = 0;
    private int previewWidth = -1;
    private int previewHeight = -1;
    /**
     * Guards running, processing, paused and released across the init thread, release and detect;
     * detectFaces does not take it.
     */
    final Object lock = new Object();
    /**
     * Set true only by run on the thread started in init; detect ignores frames while it is false.
     */
    private boolean running = false;
    private boolean processing = false;
    private IFaceDetector.FaceDetectorListener listener;
    /**
     * Last value passed to setMaxFaces; updateMode uses it to skip repeated values.
     */
    private int lastMode = 0;
    private boolean paused = false;
    private boolean released = false;
    public FaceDetector(IFaceDetector.FaceDetectorListener listener) {
        this.listener = listener;
    }

    @Override
    public void init(Context context) {
        // Clearing released first lets the new thread's run set running even after an earlier
        // release; each call starts another thread.
        synchronized (lock) {
            released = false;
        }
        new Thread(this, "FaceDetector").start();
    }

    @Override
    public void release() {
        synchronized (lock) {
            // Marks the detector released so a pending thread does not start it; the rest is done
            // only while running. It also clears the global faceDetected flag and the
            // pause, so a later start is not paused.
            released = true;
            if (running) {
                processing = false;
                running = false;
                CameraApplication.faceDetected = false;
                paused = false;
            }
        }
    }

    @Override
    public void start3() {
        // Forcing the stored size to -1 makes the next setPreviewSize see a change and store size,
        // rotation and camera side afresh.
        previewWidth = previewHeight = -1;
        CameraApplication.faceDetected = false;
    }

    @Override
    public void setMaxFaces(int value) {
        updateMode(value);
    }

    @Override
    public void detect(int previewWidth, int previewHeight, Rotation r, boolean frontCamera, byte[] frame, int size) {
        synchronized (lock) {
            // Each check drops the frame with no callback: before run has executed, while
            // processing, while paused, or while the application blocks detection.
            if (!running) return;
            if (processing) return;
            if (paused) return;
            if (CameraApplication.detectionBlocked) return;
            setPreviewSize(previewWidth, previewHeight, r, frontCamera);
            // processFrame runs inside the lock, so the listener callback also runs on the
            // caller's thread with lock held.
            processFrame(frame);
        }
    }

    // 根据 "宽 高" 格式的尺寸返回 "1x1"、"4x3" 或 "fs"
    public String parseRatio(String sizeText) {
        // Example: "1440 1080" gives 1.333, within 0.05 of 4/3, so "4x3"; "1080 1440" gives 0.75
        // and falls to "fs"; a single token gives "4x3"; a non-numeric token throws
        // NumberFormatException.
        String []sizes = sizeText.split(" ");
        if (sizes.length < 2) return "4x3";
        double rat = (double) Integer.valueOf(sizes[0]) / Integer.valueOf(sizes[1]);
        if (Math.abs(rat - 1) < 0.05) {
            return "1x1";
        } else if(Math.abs(rat - 4 / 3.0f) < 0.05) {
            return "4x3";
        } else {
            return "fs";
        }
    }

    @Override
    public int detectFaces(PointF[][] faces, int screenWidth, int screenHeight, int surfaceWidth, int surfaceHeight) {
        // Locks the class object rather than lock, so this can run while detect is updating the
        // preview fields.
        synchronized (FaceDetector.class) {
            float screenSize = ScreenUtils.getScreenWidth() * 1.0F;
            float viewWidth = screenWidth * 1.0F;
            if (screenSize > previewHeight * 1.0F && viewWidth > previewWidth * 1.0F) {
                int realWidth = previewHeight;
                int realHeight = previewWidth;
            } else {
                int realWidth = previewHeight;
                int realHeight = previewWidth;
            }
            float xOffset = ConvertUtils.dp2px(5.0F);
            float yOffset;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
            // Camera side is the one last stored by setPreviewSize; the " " default means no
            // resolution is saved and keeps workMode at "fs".
            String detectSize = preferences.getString(frontCamera ? PreferenceKeys.frontCameraResolutionKey() : PreferenceKeys.rearCameraResolutionKey(), " ");
            String workMode = "fs";
            if (detectSize.equals(" ")) workMode = "fs";
            else workMode = parseRatio(detectSize);
            // Once the preview is ready the offsets follow the saved video sizes; before that they
            // follow workMode from the saved resolution.
            if(CameraPreviewActivity.isPreviewReady()){
                String cameraSize1 = preferences.getString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_hd");
                String cameraSize2 = preferences.getString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_fhd");
                // Only when neither camera's video size is "video_size_vga" or "video_size_1_1"
                // does x stay at 5dp; otherwise it becomes 7dp. y is 2dp on every path.
                if (!cameraSize1.equals("video_size_vga") && !cameraSize2.equals("video_size_vga") && !cameraSize1.equals("video_size_1_1")
                        && !cameraSize2.equals("video_size_1_1")) {
                    yOffset = ConvertUtils.dp2px(2.0F);
                    if (com.prinono.studio.main.util.ScreenUtils.isFullScreen(CameraPreviewActivity.instance)) {
                        BarUtils.getStatusBarHeight();
                        if (!BarUtils.isNavBarVisible(CameraPreviewActivity.instance)) {
                            BarUtils.getNavBarHeight();
                        }
                    }
                } else {
                    yOffset = ConvertUtils.dp2px(2.0F);
                    xOffset = ConvertUtils.dp2px(7.0F);
                    if (com.prinono.studio.main.util.ScreenUtils.isFullScreen(CameraPreviewActivity.instance)
                            && screenSize < previewHeight * 1.0F && viewWidth < previewWidth * 1.0F) {
                        int realWidth = previewHeight;
                        int realHeight = previewWidth;
                    }
                }
            } else {
                // Same split as above: the "fs" ratio keeps x at 5dp, while "1x1" or "4x3" takes
                // 7dp.
                if (workMode.equals("fs")) {
                    yOffset = ConvertUtils.dp2px(2.0F);
                    if (com.prinono.studio.main.util.ScreenUtils.isFullScreen(CameraPreviewActivity.instance)) {
                        BarUtils.getStatusBarHeight();
                        if (!BarUtils.isNavBarVisible(CameraPreviewActivity.instance)) {
                            BarUtils.getNavBarHeight();
                        }
                    }
                } else {
                    yOffset = ConvertUtils.dp2px(2.0F);
                    xOffset = ConvertUtils.dp2px(7.0F);
                    if (com.prinono.studio.main.util.ScreenUtils.isFullScreen(CameraPreviewActivity.instance)
                            && screenSize < previewHeight * 1.0F && viewWidth < previewWidth * 1.0F) {
                        int realWidth = previewHeight;
                        int realHeight = previewWidth;
                    }
                }
            }
        }
        return 1;
    }

    @Override
    public void run() {
        synchronized (lock) {
            // Runs once on the thread from init; skipping when released keeps a release made
            // before the thread ran from being undone.
            if (!released) running = true;
        }
    }

    /**
     * processing is cleared before the listener is called, so it is already false when
     * onFacesDetected runs.
     */
    public void processFrame(byte[] frame) {
        this.processing = true;
        this.processing = false;
        listener.onFacesDetected();
    }

    /**
     * An unchanged value returns early; otherwise the value is only stored.
     */
    public void updateMode(int value) {
        if (value == lastMode) return;
        lastMode = value;
    }

    public void setPreviewSize(int previewWidth, int previewHeight, Rotation rotationz, boolean frontCamera) {
        // Returns early when size and rotation match, so frontCamera changes only alongside a size
        // or rotation change; start3 forces such a change.
        if (this.previewWidth == previewWidth && this.previewHeight == previewHeight && rotationValue == rotationz.asInt())
            return;
        if (this.rotationValue != rotationz.asInt()) {
            rotationValue = rotationz.asInt();
        }
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.frontCamera = frontCamera;
    }
}
