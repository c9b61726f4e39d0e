/*
 * Connects a GLRootView surface, a CameraEngine and a GLRender, lays overlay views over the
 * preview container, and turns touches on the surface into pinch zoom, swipes, taps, long presses
 * and blur-region edits. initCamera builds the engine and renderer, registers the callbacks that
 * redraw on each new frame and resize the views, and installs the touch, click and long-click
 * listeners. loadCameraFeatures reads the capability lists and picks a focus mode through
 * trySetFocusMode, setFocusIndex and applyFocusMode. Focus progress lives in focusStatus (0
 * focusing, 1 success, 2 failed, STATUS_NONE idle), which draw clears after a timeout. onPause,
 * onResume and release bracket the camera and rendering lifecycle, and the recording methods keep
 * the elapsed recording time.
 */
package com.prinono.studio.main.glessential;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.ui.CameraApplication;
import com.prinono.studio.main.ui.CameraControllerManager;
import com.prinono.studio.main.ui.CameraPreviewActivity;
import com.prinono.studio.main.ui.CanvasView;
import com.prinono.studio.main.ui.DrawPreview;
import com.prinono.studio.main.ui.PreferenceKeys;
import com.prinono.studio.main.ui.module.CollageMaskView;
import com.prinono.studio.main.ui.module.LineView;
import com.prinono.studio.main.ui.module.RoundView;
import com.prinono.studio.main.util.FileUtils;
import com.prinono.studio.main.util.LineBlurUtil;
import com.prinono.studio.main.util.RoundBlurUtil;
import com.prinono.studio.main.util.StringUtils;
import com.prinono.studio.main.util.TextureUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CameraView {
    private final CameraControllerManager controllerManager;
    private GLRootView glRootView;
    private GLRender glRender;
    private CameraEngine cameraEngine;
    private ScaleGestureDetector scaleDetector;
    private ScreenSizeChangedListener screenSizeListener;

    private CanvasView canvasView;
    private DrawPreview drawPreview;
    private CollageMaskView collageMaskView;

    private RoundBlurUtil roundBlurUtil;
    private LineBlurUtil lineBlurUtil;
    private RootViewClickListener clickListener;
    private RootViewSwipeListener swipeListener;

    private CameraPreviewActivity activity;
    private FrameLayout previewContainer;

    private boolean scaleInProgress;
    private long recordStartTime;
    private long pauseStartTime;

    private Matrix previewMatrix = new Matrix();
    private Matrix transformMatrix = new Matrix();

    /**
     * Set true when a pinch starts or scales. It is cleared only by uiHandler message 0, sent 200
     * ms after a finger lifts during a zoom. While it is true, a lift does not reach
     * RootViewClickListener.onTouchUp.
     */
    public static boolean zooming;

    /**
     * Holds 0 while an autofocus runs, 1 after success, 2 after failure and STATUS_NONE when idle.
     * The isFocus* getters read it.
     */
    private int focusStatus = STATUS_NONE;
    /**
     * The moment focusStatus became 1 or 2, used by draw to expire it. It is -1 while focusing or
     * idle, so no timeout runs then.
     */
    private long focusStatusTime = -1;
    /**
     * Index into focusModes of the selected mode, or -1 when none is selected. setFocusIndex
     * applies a mode only when the index changes.
     */
    private int focusModeIndex = -1;
    /**
     * The pending task that onFocusComplete posts to restore the selected focus mode.
     * cancelPendingFocusReset removes it from handler.
     */
    private Runnable resetFocusRunnable;
    /**
     * Set when triggerAutoFocus switched the engine from a continuous mode to auto.
     * restoreContinuousFocus switches back only while it is set.
     */
    private boolean autoFocusActive;
    private boolean continuousFocusMoving;
    private boolean touchFocusing;
    private int touchX;
    private int touchY;
    private boolean recordingSupported;
    private List<Camera.Size> previewSizes;
    private List<Camera.Size> pictureSizes;
    private boolean touchFocusSupported;
    private boolean faceDetectionSupported;
    private List<Integer> zoomRatios;
    private List<String> focusModes;
    private List<String> antibandingModes;
    private List<String> sceneModes;
    private List<String> flashModes;
    private List<String> whiteBalanceModes;
    private List<String> colorEffects;
    private int minExposure;
    private int maxExposure;
    private float zoomStep;
    private boolean zoomSupported;
    private int maxZoomIndex;
    private int pictureWidth;
    private int pictureHeight;
    /**
     * Static, so the static nested MyFaceDetectionListener can write the latest detected faces
     * that getFaces returns.
     */
    private static CameraEngine.Face[] faces;
    private boolean faceDetectionEnabled;

    private final Handler handler = new Handler();
    /**
     * Starts true, so draw paints nothing until onResume has run.
     */
    private boolean paused = true;
    /**
     * setFocusMode ignores every request while this equals 2.
     */
    private volatile int lockState = 0;
    /**
     * A value apart from the 0, 1 and 2 focus codes, so comparing against it means no focus
     * indicator is active.
     */
    private static final int STATUS_NONE = 3;
    /**
     * When the latest autofocus began, read by getFocusElapsed; -1 until the first one starts.
     */
    private long focusStartTime = -1;
    private boolean mirrorSupported;
    private boolean mirrored;


    /**
     * Message 0 ends the zoom state after its delay. The touch listener removes any queued copy
     * before resending, so only the last lift's timer counts.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                CameraView.zooming = false;
            }
        }
    };

    /**
     * Fired by the touch listener when a finger lifts after moving past the swipe thresholds
     * computed there.
     */
    public interface RootViewSwipeListener {
        void onSwipeUp();

        void onSwipeDown();

        void onSwipeLeft();

        void onSwipeRight();
    }

    /**
     * Given the surface's size each time the engine reports a new preview size.
     */
    public interface ScreenSizeChangedListener {
        void onScreenSizeChanged(int w, int h);
    }

    /**
     * onClick and onLongClick come from the view's own click handling; onTouchUp comes from a lift
     * that was not a swipe, pan, blur drag or zoom.
     */
    public interface RootViewClickListener {
        void onClick();

        void onTouchUp(MotionEvent motionEvent);
        void onLongClick();
    }

    public interface RenderCallback {
        void onRender();
    }

    public interface PreviewSizeChangedCallback {
        void onPreviewSizeChanged(int width, int height);
    }

    /**
     * Views are added to the FrameLayout in order, so later ones draw on top: the canvas view,
     * then the collage mask, then (in initCamera) the round and line blur overlays. The canvas
     * view stays invisible until the first preview size arrives.
     */
    public CameraView(CameraPreviewActivity activity, GLRootView glRootView) {
        this.glRootView = glRootView;
        this.activity = activity;
        canvasView = new CanvasView(activity.getApplicationContext(), this);
        controllerManager = new CameraControllerManager();
        canvasView.setVisibility(View.INVISIBLE);
        previewContainer = (FrameLayout) activity.findViewById(R.id.preview);
        drawPreview = new DrawPreview(activity);

        previewContainer.addView(canvasView);
        collageMaskView = new CollageMaskView(activity);
        previewContainer.addView(collageMaskView);

        initCamera();
    }

    /**
     * Runs once from the constructor. GLSurfaceView requires the client version and config chooser
     * to be set before setRenderer, which is why they come first here.
     */
    private void initCamera() {
        if (glRootView != null) {
            glRootView.setEGLContextClientVersion(2);
            glRootView.setEGLConfigChooser(8, 8, 8, 8,
                    16, 0);
        }
        //setEGLConfigChooser(8, 8, 8, 8, 16, 0)中
        //参数依次表示red 颜色大小、green 颜色大小、blue 颜色大小、alpha 颜色大小、深度缓冲的大小
        //和模板缓冲的大小

        cameraEngine = new CameraEngine(activity);
        // The surface renders only on request (set below), so each request from the engine is what
        // makes a new frame appear.
        cameraEngine.setRenderCallback(new RenderCallback() {
            @Override
            public void onRender() {
                if (glRootView != null) {
                    glRootView.requestRender();
                }
            }
        });
        cameraEngine.setPreviewSizeCallback(new PreviewSizeChangedCallback() {
            @Override
            public void onPreviewSizeChanged(int width, int height) {
                //回到UI线程中
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (glRootView != null) {
                            glRootView.setPreviewSize(width, height);
                        }

                        if (canvasView != null) {
                            canvasView.setPreviewSize(width, height);
                            canvasView.setVisibility(View.VISIBLE);
                        }

                        if (screenSizeListener != null && glRootView != null) {
                            screenSizeListener.onScreenSizeChanged(glRootView.getWidth(), glRootView.getHeight());
                        }
                    }
                });
            }
        });

        scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the ratio since the previous scale event, so scale - 1 is a
                // small step. For example, 1.05 adjusts zoom by +0.05 and 0.97 by -0.03. The
                // resulting ratio is then shown as a short message.
                float scale = detector.getScaleFactor();
                // Lets the touch listener keep moving its down point during the pinch, so the
                // pinch's final lift is not read as a swipe.
                scaleInProgress = true;
                cameraEngine.adjustZoom(scale - 1.0f);
                activity.showMessage("x " + StringUtils.formatFloat(getZoomRatio()), 20);
                CameraView.zooming = true;
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                zooming = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector){
            }
        });

        glRender = new GLRender(activity, cameraEngine);

        if (glRootView != null) {
            glRootView.setRenderer(glRender);
            // 仅在请求时渲染
            glRootView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            glRootView.setClickable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Keeping the EGL context over pause needs API 11. Without it the context, and the
                // textures made in it, may be lost on each pause.
                glRootView.setPreserveEGLContextOnPause(true);
            }

            glRootView.setOnTouchListener(new View.OnTouchListener() {
                private float downX;
                private float downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (scaleDetector != null) {
                        scaleDetector.onTouchEvent(event);
                    }
                    // result stays true unless a blur tool returned false for the event. A false
                    // result skips swipe detection, and on lift it skips onTouchUp too.
                    boolean result = true;
                    if (activity != null) {
                        if (activity.isTiltShiftOn()) {
                            if (!activity.isCapturing() && !activity.isMeteringSelected()) {
                                result = roundBlurUtil.onTouchEvent(event);
                            }
                        } else if (activity.isTiltLineShift()) {
                            if (!activity.isCapturing() && !activity.isMeteringSelected()) {
                                result = lineBlurUtil.onTouchEvent(event);
                            }
                        }
                    }

                    if (result) {
                        // Non-lift events only record the down point and are consumed, which keeps
                        // the gesture's later events coming.
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (event.getPointerCount() == 1) {
                                    //SCROLL_START
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        downX = event.getX();
                                        downY = event.getY();
                                    }
                                }
                            }
                            // During a pinch the down point follows the fingers, so only movement
                            // after the zoom counts toward a swipe.
                            if (scaleInProgress) {
                                downX = event.getX();
                                downY = event.getY();
                            }
                            return true;
                        } else {
                            float upX = event.getX();
                            float upY = event.getY();

                            float moveX = upX - downX;
                            float moveY = upY - downY;
                            float slop = moveX * moveX + moveY * moveY;
                            // base is 31 dp in pixels. At density 3: base = 93, pan threshold =
                            // 93.5 px, vertical swipe = 372.5 px and horizontal swipe = 279.5 px.
                            // slop is the squared distance, so it is compared against the squared
                            // pan threshold.
                            float density = CameraApplication.getInstance().getResources().getDisplayMetrics().density;
                            float base = density * 31;
                            float threshold = base + 0.5f;
                            float thresholdVertical = base * 4 + 0.5f;
                            float thresholdHorizontal = base * 3 + 0.5f;

                            // get y-axis scroll direction
                            if (moveY > 0) {
                                if (moveY > thresholdVertical) {
                                    if (swipeListener != null) {
                                        swipeListener.onSwipeDown();
                                    }
                                    return true;
                                }
                            } else {
                                if (-moveY > thresholdVertical) {
                                    if (swipeListener != null) {
                                        swipeListener.onSwipeUp();
                                    }
                                    return true;
                                }
                            }

                            // get x-axis scroll direction
                            if (moveX > 0) {
                                if (moveX > thresholdHorizontal) {
                                    if (swipeListener != null) {
                                        swipeListener.onSwipeRight();
                                    }
                                    return true;
                                }
                            } else {
                                if (-moveX > thresholdHorizontal) {
                                    if (swipeListener != null) {
                                        swipeListener.onSwipeLeft();
                                    }
                                    return true;
                                }
                            }

                            // get short distance pan
                            if (slop > (threshold * threshold)) {
                                return true;
                            }

                        }
                    }

                    // to click action
                    if (scaleInProgress) {
                        scaleInProgress = false;
                    }

                    // Tap handling is skipped while a pinch is still running or no click listener
                    // is set.
                    if (scaleDetector != null && !scaleDetector.isInProgress() && clickListener != null) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            // before click, set round center and radius, that is for shader
                            if (activity != null) {
                                if (activity.isTiltShiftOn()) {
                                    // round center x
                                    float centerx = roundBlurUtil.getCenterX();
                                    // round center y
                                    float centery = roundBlurUtil.getCenterY();
                                    // round radius
                                    float radius = roundBlurUtil.getRadius();
                                    glRender.setZoomBlurParams(centerx, centery, radius);
                                } else if (activity.isTiltLineShift()) {
                                    // line center x
                                    float centerx = lineBlurUtil.getCenterX();
                                    // line center y
                                    float centery = lineBlurUtil.getCenterY();
                                    // line width
                                    float width = lineBlurUtil.getRadius();
                                    glRender.setLineBlurParams(centerx, centery, width);
                                }
                            }

                            // A lift that ended a blur-tool drag is consumed here, so dragging the
                            // blur region never counts as a tap.
                            if (!result) {
                                return true;
                            } else {
                                // After a zoom, the lift restarts the 200 ms timer that clears the
                                // zoom state, and no onTouchUp fires for it.
                                if (zooming) {
                                    uiHandler.removeMessages(0);
                                    uiHandler.sendEmptyMessageDelayed(0, 200l);
                                    return true;
                                } else {
                                    clickListener.onTouchUp(event);
                                }
                            }
                        }
                    }
                    // Single-pointer events that reach here are left unconsumed, so the view's own
                    // handling can raise click and long click. Multi-pointer events are consumed.
                    return event.getPointerCount() != 1;
                }
            });


            glRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click raised while the scale detector still reports a pinch is dropped.
                    if (scaleDetector.isInProgress()) {
                        return;
                    }
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
            });

            glRootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press is always reported as handled. During a pinch it is swallowed
                    // without reaching the listener.
                    if (scaleDetector.isInProgress()) {
                        return true;
                    }
                    if (clickListener != null) {
                        clickListener.onLongClick();
                    }
                    return true;
                }
            });
        }

        // A failure here is ignored, so setting up the blur overlays below still runs.
        try {
            cameraEngine.setGlRender(glRender);
        } catch (Exception e) {
        }

        try {
            int w = 0;
            int h = 0;
            // Screen size comes from the utilcode ScreenUtils. If that throws, the app's own
            // ScreenUtils is used instead.
            try {
                w = ScreenUtils.getScreenWidth();
                h = ScreenUtils.getScreenHeight();
            } catch (Exception e) {
                w = com.prinono.studio.main.util.ScreenUtils.getScreenWidth();
                h = com.prinono.studio.main.util.ScreenUtils.getScreenHeight();
            }
            // init round view
            FrameLayout.LayoutParams tiltParams = new FrameLayout.LayoutParams(w, h);
            tiltParams.gravity = Gravity.CENTER;

            RoundView roundView = new RoundView(activity, w, h);
            roundView.setVisibility(View.GONE);
            roundView.setLayoutParams(tiltParams);
            previewContainer.addView(roundView);
            // init round blur utility tool
            roundBlurUtil = new RoundBlurUtil(activity);
            roundBlurUtil.setRoundView(roundView);

            // init line view
            FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(w, h);
            lineParams.gravity = Gravity.CENTER;

            LineView lineView = new LineView(activity, w, h);
            lineView.setVisibility(View.GONE);
            lineView.setLayoutParams(lineParams);
            previewContainer.addView(lineView);
            // init line blur utility tool
            lineBlurUtil = new LineBlurUtil(activity);
            lineBlurUtil.setLineView(lineView);
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
        }
    }

    /**
     * Runs only when FileUtils.isPathValid returns false for the package name. It stamps the start
     * time that getRecordingDuration measures from, starts encoding in the renderer, broadcasts to
     * stop the sleep timer, and logs an analytics event chosen by CameraApplication.longPressMode.
     */
    public void startRecording() {
        if (!FileUtils.isPathValid(AppUtils.getAppPackageName())) {
            recordStartTime = System.currentTimeMillis();
            if (glRender != null) {
                glRender.startRecording();
            }

            CameraApplication.getInstance().sendBroadcast(new Intent("stop_sleep_timer"));

            String type;
            if (!CameraApplication.longPressMode) {
                // 短按模式
                type = "main_click_videoshutter";
            } else {
                // 长按模式
                type = "main_longclick_shutter";
            }
            MobclickAgent.onEvent(CameraApplication.getInstance(), type);
        }
    }


    /**
     * Stores when the pause began; resumeRecording turns this into the pause length.
     */
    public void pauseRecording() {
        pauseStartTime = System.currentTimeMillis();
        if (glRender != null) {
            glRender.pauseRecording();
        }
    }

    public void resumeRecording() {
        // The pause length is added to the start time so the duration leaves the pause out.
        // Example: start 10000, pause at 15000, resume at 18000 gives a 3000 ms pause and a start
        // of 13000. At 20000 the duration is 7000, which is 5000 ms before the pause plus 2000
        // after.
        pauseStartTime = System.currentTimeMillis() - pauseStartTime;
        recordStartTime += pauseStartTime;
        if (glRender != null) {
            glRender.resumeRecording();
        }
    }


    /**
     * Runs only when TextureUtils.isBlocked returns false. It clears the activity's focus lock and
     * the pause timer, broadcasts the end of recording, stops the renderer's recording, and then
     * broadcasts to restart the sleep timer.
     */
    public void stopRecording() {
        if (!TextureUtils.isBlocked(AppUtils.getAppPackageName())) {
            CameraPreviewActivity.focusLocked = false;
            pauseStartTime = 0;
            CameraApplication.getInstance().sendBroadcast(new Intent("end_record_video"));
            if (glRender != null) {
                glRender.stopRecording();
            }
            CameraApplication.getInstance().sendBroadcast(new Intent("start_sleep_timer"));
        }

    }

    public void onPause() {
        // paused is set first, so draw stops touching preview state before the surface and camera
        // shut down.
        paused = true;
        if (glRootView != null) {
            glRootView.onPause();
        }
        if (glRender != null) {
            glRender.closeCamera();
        }
        if (canvasView != null) {
            canvasView.stopRefresh();
        }
    }

    public void onResume() {
        // Mirrors onPause in reverse: the surface resumes, the preview restarts, and the canvas
        // refreshes at once.
        paused = false;
        if (glRootView != null) {
            glRootView.onResume();
        }
        if (glRender != null) {
            glRender.startCameraPreview();
        }
        if (canvasView != null) {
            canvasView.refreshNow();
        }
    }

    public void pauseCamera() {
        if (glRender != null) {
            glRender.pauseCamera();
        }
    }

    /**
     * Expires a finished focus result before drawing the overlay. A result normally shows for 1000
     * ms. If the focus-then-shoot preference is on (its default is true) and isPreviewReady is
     * false, it shows for 3000 ms. Example: a success at t = 5000 under that case clears after
     * 8000. If reading the preference throws, the 1000 ms delay is used.
     */
    public void draw(Canvas canvas) {
        if (paused) {
            return;
        }
        if (focusStatus != STATUS_NONE) {

            long delay = 1000;
            boolean takePhotoAfterFocusing = false;
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
                takePhotoAfterFocusing = preferences.getBoolean(PreferenceKeys.photoFocusShootKey(), true);
            } catch (Exception e) {
            }
            if (takePhotoAfterFocusing) {
                // 拍照还不能开始的话
                if (!CameraPreviewActivity.isPreviewReady()) {
                    delay = 3000;
                }
            }

            // Only results with a timestamp expire. A running autofocus has focusStatusTime -1 and
            // stays shown.
            if (focusStatusTime != -1 && System.currentTimeMillis() > focusStatusTime + delay) {
                focusStatus = STATUS_NONE;
            }
        }

        drawPreview.draw(canvas);
    }

    /**
     * A cancelled focus goes straight to idle with no timestamp. Otherwise success or failure is
     * recorded with the current time so draw can expire it.
     */
    public void onFocusComplete(boolean success, boolean cancelled) {
        if (cancelled) {
            focusStatus = STATUS_NONE;
        } else {
            focusStatus = success ? 1 : 2;
            focusStatusTime = System.currentTimeMillis();
        }

        // after an auto focus, switch back to the selected focus mode a little later
        if (getCurrentFocusMode() != null && cameraEngine.getFocusModeName().equals("focus_mode_auto")) {
            resetFocusRunnable = new Runnable() {
                public void run() {
                    resetFocusRunnable = null;
                    restoreContinuousFocus();
                }
            };
            handler.postDelayed(resetFocusRunnable, 3000);
        }

        // With face detection enabled, each finished autofocus is cancelled at once.
        if (faceDetectionEnabled && !cancelled) {
            if (cameraEngine != null) {
                cameraEngine.cancelAutoFocus();
            }
        }
    }

    /**
     * Drops any pending restore task, clears the focus result and its timer, and turns off both
     * the continuous-moving indicator and the focusing indicator.
     */
    public void resetFocusState() {
        cancelPendingFocusReset();
        focusStatusTime = -1;
        focusStatus = STATUS_NONE;
        if (continuousFocusMoving) {
            continuousFocusMoving = false;
            drawPreview.startFocusing(false);
        }
        drawPreview.stopFocusing();
    }

    public List<Camera.Size> getPreviewSizes() {
        return previewSizes;
    }

    public CameraEngine getCameraEngine() {
        return cameraEngine;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public void setSwipeListener(RootViewSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setClickListener(RootViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public long getRecordingDuration() {
        return System.currentTimeMillis() - recordStartTime;
    }

    /**
     * Maps a view point into the camera driver's -1000..1000 space through the inverse of
     * computeTransform and builds a 100-unit square around it. A square crossing an edge is
     * shifted back inside and keeps its size. Example: a mapped point (-980, 200) gives left
     * -1030, so left becomes -1000 and right -900, while top stays 150 and bottom 250. The weight
     * 1000 is the largest that Camera.Area accepts.
     */
    private ArrayList<Camera.Area> buildFocusArea(float x, float y) {
        float[] coords = new float[]{x, y};
        updateMatrices();
        previewMatrix.mapPoints(coords);
        float focusX = coords[0];
        float focusY = coords[1];

        Rect rect = new Rect();
        rect.left = (int) focusX - 50;
        rect.right = (int) focusX + 50;
        rect.top = (int) focusY - 50;
        rect.bottom = (int) focusY + 50;
        if (rect.left < -1000) {
            rect.left = -1000;
            rect.right = rect.left + 100;
        } else if (rect.right > 1000) {
            rect.right = 1000;
            rect.left = rect.right - 100;
        }
        if (rect.top < -1000) {
            rect.top = -1000;
            rect.bottom = rect.top + 100;
        } else if (rect.bottom > 1000) {
            rect.bottom = 1000;
            rect.top = rect.bottom - 100;
        }

        ArrayList<Camera.Area> list = new ArrayList<>();
        list.add(new Camera.Area(rect, 1000));
        return list;
    }

    /**
     * previewMatrix is always rebuilt as the inverse of a freshly computed transform, so it
     * follows rotation and surface size changes.
     */
    private void updateMatrices() {
        computeTransform();
        transformMatrix.invert(previewMatrix);
    }

    /**
     * Builds the driver-to-view matrix: mirror Y for the front camera, rotate by the engine's
     * preview rotation, scale 2000 driver units to the surface size, then move the origin to the
     * centre. Example: a back camera at rotation 0 on a 1080x1920 surface maps driver (0,0) to
     * (540,960) and (1000,1000) to (1080,1920).
     */
    private void computeTransform() {
        transformMatrix.reset();
        boolean frontCamera = glRender.isFrontCamera();

        //对图像的Y轴反向
        transformMatrix.setScale(1f, frontCamera ? -1f : 1f);
        int preRotation = cameraEngine.getPreviewRotation();
        transformMatrix.postRotate(preRotation);
        if (glRootView != null) {
            transformMatrix.postScale(glRootView.getWidth() / 2000f, glRootView.getHeight() / 2000f);
            transformMatrix.postTranslate(glRootView.getWidth() / 2f, glRootView.getHeight() / 2f);
        }
    }

    /**
     * Sends the focus area to the engine. When setFocusAreas returns true, the touch point is kept
     * for getTouchFocusPoint. Either way an autofocus attempt follows.
     */
    public void focusAt(MotionEvent event) {
        if (null == cameraEngine) {
            return;
        }
        touchFocusing = false;
        // 开始聚焦
        ArrayList<Camera.Area> areas = buildFocusArea(event.getX(), event.getY());
        boolean oldTouchFocusing = cameraEngine.setFocusAreas(areas);
        if (oldTouchFocusing) {
            touchFocusing = true;
            touchX = (int) event.getX();
            touchY = (int) event.getY();
        }
        triggerAutoFocus();
    }

    private void triggerAutoFocus() {
        if (null == cameraEngine) {
            return;
        }
        // A pending restore task would switch the mode back in the middle of this attempt, so it
        // is dropped first.
        cancelPendingFocusReset();
        // A continuous mode is switched to auto, when the device lists auto, so a one-shot scan
        // can run. autoFocusActive marks the switch for restoreContinuousFocus.
        if (cameraEngine.isContinuousFocus()) {
            if (supportsFocusMode("focus_mode_auto")) {
                cameraEngine.setFocusModeByName("focus_mode_auto");
                autoFocusActive = true;
            }
        }

        if (cameraEngine.isAutoFocusMode()) {
            // Marks focusing with no timeout and cancels any scan in flight before starting a new
            // one. The callback reports through onFocusComplete.
            focusStatus = 0;
            focusStatusTime = -1;
            focusStartTime = System.currentTimeMillis();
            cameraEngine.cancelAutoFocus();

            Camera.AutoFocusCallback cb = new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    onFocusComplete(success, false);
                }
            };

            cameraEngine.autoFocus(cb);
        } else if (touchFocusing) {
            focusStatus = 1;
            focusStatusTime = System.currentTimeMillis();
        }
    }

    public boolean isFocusSuccess() {
        return focusStatus == 1;
    }

    public boolean isFocusFailed() {
        return focusStatus == 2;
    }

    public boolean isFocusing() {
        return focusStatus == 0;
    }

    /**
     * Acts only when the engine's mode differs from the selected one, the device lists
     * continuous-picture, and autoFocusActive is set. A RuntimeException from setting the mode is
     * sent as an analytics event instead of being thrown.
     */
    public void restoreContinuousFocus() {
        String currentFocusMode = getCurrentFocusMode();
        if (cameraEngine == null || currentFocusMode == null) return;
        if (!cameraEngine.getFocusModeName().equals(currentFocusMode)) {
            if (supportsFocusMode("focus_mode_continuous_picture") && autoFocusActive) {
                autoFocusActive = false;
                cameraEngine.cancelAutoFocus();
                focusStatus = STATUS_NONE;
                try {
                    cameraEngine.setFocusModeByName(currentFocusMode);
                } catch (RuntimeException e) {
                    MobclickAgent.onEvent(CameraApplication.getInstance(), "continuous_focus_value", e.getMessage());
                }
            }
        }
    }

    /**
     * Always clears the moving indicator first. The moving callback is installed only when the
     * selected mode is continuous-picture, the engine exists and isPreviewReady is false; in every
     * other case the callback is removed. The callback passes only changes of state to
     * drawPreview.
     */
    public void updateContinuousFocusCallback() {
        if (continuousFocusMoving) {
            continuousFocusMoving = false;
            drawPreview.startFocusing(false);
        }
        String currentFocusMode = null;
        if (focusModeIndex != -1) {
            currentFocusMode = focusModes.get(focusModeIndex);
        }
        if (cameraEngine != null && currentFocusMode != null &&
                currentFocusMode.equals("focus_mode_continuous_picture") && !CameraPreviewActivity.isPreviewReady()) {
            cameraEngine.setContinuousFocusCallback(new CameraEngine.ContinuousFocusMoveCallback() {
                @Override
                public void onFocusMoving(boolean start) {
                    if (start != continuousFocusMoving) {
                        continuousFocusMoving = start;
                        if (drawPreview != null) {
                            drawPreview.startFocusing(start);
                        }
                    }
                }
            });
            return;
        }
        if (cameraEngine != null) {
            cameraEngine.setContinuousFocusCallback(null);
        }
    }

    /**
     * Returns false when no focus list is loaded.
     */
    private boolean supportsFocusMode(String focusMode) {
        if (focusModes != null) {
            int index = focusModes.indexOf(focusMode);
            return index != -1;
        }
        return false;
    }

    /**
     * In pro mode the saved scene, white balance, colour effect and ISO are applied. Otherwise
     * defaults are used, except that night mode applies its saved ISO. Each engine setter returns
     * the supported values, which are stored only when the result is not null.
     */
    public void loadCameraFeatures() {
        zoomSupported = false;
        String sceneMode = "auto";
        String whiteBalance = "auto";
        String colorEffect = "none";
        String iso = "auto";

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (activity.isProOn()) {
            sceneMode = sharedPreferences.getString(PreferenceKeys.getSceneModeKey(), "auto");
            whiteBalance = sharedPreferences.getString(PreferenceKeys.whiteBalanceKey(), "auto");
            colorEffect = sharedPreferences.getString(PreferenceKeys.colorKey(), "none");
            iso = sharedPreferences.getString(PreferenceKeys.isoKey(), "auto");
        } else {
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PreferenceKeys.getNightModeKey(), false)) {
                iso = PreferenceManager.getDefaultSharedPreferences(activity).getString(PreferenceKeys.photoNightSceneIsoValueKey(), "auto");
            }
        }

        CameraEngine.SupportedValues supportedValues = cameraEngine.setSceneMode(sceneMode);
        if (supportedValues != null) {
            sceneModes = supportedValues.values;
        }

        // Capability fields are copied from the engine's feature record. Zoom limits and ratios
        // are refreshed only when zoom is supported.
        CameraEngine.CameraFeatures cameraFeatures = cameraEngine.getCameraFeatures();
        if (cameraFeatures != null) {
            zoomSupported = cameraFeatures.zoomSupported;
            if (zoomSupported) {
                maxZoomIndex = cameraFeatures.maxZoom;
                zoomRatios = cameraFeatures.zoomRatios;
            }

            antibandingModes = cameraFeatures.flashModes;
            focusModes = cameraFeatures.focusModes;

            previewSizes = cameraFeatures.pictureSizes;
            pictureSizes = cameraFeatures.previewSizes;
            touchFocusSupported = cameraFeatures.exposureCompensationSupported;
            faceDetectionSupported = cameraFeatures.faceDetectionSupported;

            pictureWidth = cameraFeatures.minExposureCompensation;
            pictureHeight = cameraFeatures.maxExposureCompensation;
            zoomStep = cameraFeatures.exposureCompensationStep;
            recordingSupported = cameraFeatures.meteringAreaCount;
            minExposure = cameraFeatures.minExposureCompensation;
            maxExposure = cameraFeatures.reservedFlags;
            mirrorSupported = cameraFeatures.autoExposureLockSupported;
        }

        CameraEngine.SupportedValues values = cameraEngine.setColorEffect(colorEffect);
        if (values != null) {
            colorEffects = values.values;
        }

        CameraEngine.SupportedValues values2 = cameraEngine.setWhiteBalance(whiteBalance);
        if (values2 != null) {
            whiteBalanceModes = values2.values;
        }

        CameraEngine.SupportedValues values3 = cameraEngine.setIso(iso);
        if (values3 != null) {
            flashModes = values3.values;
            values3.selected.equals("auto");
        }

        // The index is reset so the setFocusIndex call below sees a change and applies a mode,
        // even if the default has the same index as before.
        focusModeIndex = -1;
        drawPreview.stopFocusing();

        // A focus list with 0 or 1 entries is stored as null, so supportsFocusMode and
        // trySetFocusMode report nothing and no mode switching happens.
        if (focusModes == null || focusModes.size() <= 1) {
            focusModes = null;
        } else {
            applyDefaultFocusMode();
        }

        // Faces from a previous camera session are dropped. Detection is on only if the camera
        // supports it and the preference is set; the preference defaults to off.
        faces = null;
        if (faceDetectionSupported) {
            faceDetectionEnabled = sharedPreferences.getBoolean(PreferenceKeys.faceDetectionKey(), false);
        } else {
            faceDetectionEnabled = false;
        }
        if (faceDetectionEnabled) {
            MyFaceDetectionListener listener = new MyFaceDetectionListener();
            cameraEngine.setFaceDetectionListener(listener);
        }

    }

    /**
     * Keeps a copy of each non-null face array, so later changes to the passed array do not reach
     * getFaces. A null report leaves the last faces in place.
     */
    static class MyFaceDetectionListener implements CameraEngine.FaceDetectionListener {
        @Override
        public void onFacesDetected(CameraEngine.Face[] detectedFaces) {
            if (detectedFaces != null) {
                faces = new CameraEngine.Face[detectedFaces.length];
                System.arraycopy(detectedFaces, 0, faces, 0, detectedFaces.length);
            }
        }
    }

    /**
     * Does nothing unless loadCameraFeatures enabled detection. Faces are cleared after starting,
     * so getFaces returns null until the first report.
     */
    public void startFaceDetection() {
        if (faceDetectionEnabled) {
            cameraEngine.startFaceDetection();
            faces = null;
        }

    }

    /**
     * Safe to call when nothing is pending. Nulling the field lets onFocusComplete schedule a
     * fresh task later.
     */
    public void cancelPendingFocusReset() {
        if (resetFocusRunnable != null) {
            handler.removeCallbacks(resetFocusRunnable);
            resetFocusRunnable = null;
        }
    }

    /**
     * Looks the value up in antibandingModes and returns false when that list is not loaded.
     */
    public boolean hasSupportedFeature(String bandingMode) {
        if (antibandingModes != null) {
            int index = antibandingModes.indexOf(bandingMode);
            return index != -1;
        }
        return false;
    }

    public boolean isPaused() {
        return paused;
    }

    public static String aspectRatioLabel(int width, int height) {
        return buildAspectRatio(width, height);
    }

    /**
     * Ratios within 0.05 of 1, 4/3 or 16/9 get the common label. Any other ratio is reduced by the
     * gcd: 2560x1080 has gcd 40 and becomes "64:27", while 1280x720 becomes "16:9". A height of 0
     * gives an infinite ratio, so 1920x0 reduces to "1:0".
     */
    private static String buildAspectRatio(int width, int height) {
        double ratio = ((double) width) / (double) height;
        String ratioText = "";
        if (Math.abs(ratio - (1.0d)) < 0.05d) {
            ratioText = "1:1";
        } else if (Math.abs(ratio - (4.0f / 3.0f)) < 0.05d) {
            ratioText = "4:3";
        } else if (Math.abs(ratio - (16.0f / 9.0f)) < 0.05d) {
            ratioText = "16:9";
        } else {
            int gcd = gcd(width, height);
            if (gcd > 0) {
                width /= gcd;
                height /= gcd;
            }
            ratioText = width + ":" + height;
        }
        return ratioText;
    }

    /**
     * Euclid's algorithm by repeated remainder. For example, gcd(2560, 1080) goes through 400,
     * 280, 120, 40 and returns 40. When b is 0 or negative, a comes back unchanged.
     */
    private static int gcd(int a, int b) {
        while (b > 0) {
            int temp = b;
            b = a % b; // % is remainder
            a = temp;
        }
        return a;
    }

    /**
     * 4000x3000 gives 12.0, shown as "12MP". 3264x2448 gives 7.990272, shown as "7.99MP".
     */
    public static String megapixelLabel(int width, int height) {
        int mpixels = width * height;
        return formatNumber(mpixels / 1000000.0f) + "MP";
    }

    /**
     * Whole values print with no decimals. Other values print with two decimals using the default
     * locale, so the decimal mark follows the device setting.
     */
    private static String formatNumber(float number) {
        int int_number = (int) number;
        if ((float) int_number == number) {
            return Integer.toString(int_number);
        }

        return String.format(Locale.getDefault(), "%.2f", number);
    }

    /**
     * Order matters here. onFocusComplete(false, true) resets the status, but it may post a
     * restore task if the engine is in auto mode; cancelPendingFocusReset then removes that task.
     * After the mode is set, the moving callback is refreshed and the focus areas are cleared.
     * When the second argument is true and the mode is not locked, a new autofocus starts.
     */
    private void applyFocusMode(final String focusMode, final boolean cancelled) {
        if (cameraEngine == null) {
            return;
        }
        cameraEngine.cancelAutoFocus();
        onFocusComplete(false, true);
        cancelPendingFocusReset();
        autoFocusActive = false;

        //设置对焦模式
        cameraEngine.setFocusModeByName(focusMode);

        updateContinuousFocusCallback();

        cancelFocus();
        if (cancelled) {
            if (!focusMode.equals("focus_mode_locked")) {
                triggerAutoFocus();
            }
        }

    }

    /**
     * For pro mode on the back camera, the saved mode (default auto) is used, or the first listed
     * mode if the saved one is missing. In every other case a continuous mode is chosen from
     * isPreviewReady. If the device lacks it, no mode is applied and focusModeIndex stays -1.
     */
    private void applyDefaultFocusMode() {
        if (activity.isProOn() && !glRender.isFrontCamera()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String value = preferences.getString(PreferenceKeys.focusModeKey(), "focus_mode_auto");
            if (!trySetFocusMode(value, true, true, false)) {
                setFocusIndex(0, true, true, false);
            }
        } else {
            // 若当前拍摄为视频
            String focusMode;
            if (CameraPreviewActivity.isPreviewReady()) {
                //启用连续自动对焦(视频)
                focusMode = "focus_mode_continuous_video";
            } else {
                //启用连续自动对焦(照片)
                focusMode = "focus_mode_continuous_picture";
            }
            trySetFocusMode(focusMode, true, true, false);
        }
    }

    /**
     * Passes the second argument on as the fourth of setFocusIndex, which decides whether
     * applyFocusMode starts a new autofocus.
     */
    public void setFocusMode(String focusMode, boolean cancel, boolean triggerFocus) {
        if (lockState == 2) {
            return;
        }
        trySetFocusMode(focusMode, cancel, true, triggerFocus);
    }

    /**
     * Returns true whenever the value is in the list, even when it is already selected and
     * setFocusIndex therefore changes nothing. Returns false when the list is null or lacks the
     * value.
     */
    private boolean trySetFocusMode(String value, boolean isTriggerFocus, boolean showMessage, boolean reselectChanged) {
        if (focusModes != null) {
            int index = focusModes.indexOf(value);
            if (index != -1) {
                setFocusIndex(index, isTriggerFocus, showMessage, reselectChanged);
                return true;
            }
        }

        return false;
    }

    /**
     * Acts only on a new index. The fourth argument becomes applyFocusMode's second, which
     * controls whether a fresh autofocus is triggered.
     */
    private void setFocusIndex(int index, boolean triggerFocus, boolean changed, boolean restart) {
        if (focusModes != null) {
            if (index != focusModeIndex) {
                focusModeIndex = index;
                String newMode = focusModes.get(focusModeIndex);
                if (!triggerFocus) {
                    getFocusModeLabel(newMode);
                }
                applyFocusMode(newMode, restart);
            }
        }

    }

    /**
     * Searches two parallel string arrays and returns the entry at the index where the key
     * matches, or null when no key matches. The entries array must be at least as long as the keys
     * array.
     */
    private String translateValue(String value, int entries, int keys) {
        String[] stringList = activity.getResources().getStringArray(entries);
        String[] stringKeys = activity.getResources().getStringArray(keys);
        for (int i = 0; i < stringKeys.length; i++) {
            if (value.equals(stringKeys[i])) {
                return stringList[i];
            }
        }

        return null;
    }

    public String getFocusModeLabel(String focusMode) {
        return translateValue(focusMode, R.array.focus_mode_entries, R.array.focus_mode_values);
    }

    /**
     * Returns null when there is no engine, no list, no selection, or an index past the end of the
     * list.
     */
    public String getCurrentFocusMode() {
        if (cameraEngine == null) {
            return null;
        }
        String result = null;
        if (focusModes != null && focusModeIndex != -1 && focusModes.size() > focusModeIndex) {
            result = focusModes.get(focusModeIndex);
        }

        return result;
    }

    public int getVideoWidth() {
        return pictureWidth;
    }

    public int getVideoHeight() {
        return pictureHeight;
    }

    /**
     * Linear in the index: index 4 with a step of 0.5 gives 2.0.
     */
    public float indexToZoom(int index) {
        return index * zoomStep;
    }

    public boolean isTouchFocusSupported() {
        return touchFocusSupported;
    }

    public List<String> getSceneModes() {
        return sceneModes;
    }

    public List<String> getWhiteBalanceModes() {
        return whiteBalanceModes;
    }

    public List<String> getColorEffects() {
        return colorEffects;
    }

    public List<String> getFocusModes() {
        return focusModes;
    }

    public List<String> getFlashModes() {
        return flashModes;
    }

    /**
     * Releases the engine and renderer, drops listeners and helpers, cancels the queued zoom
     * message and empties the preview container. With activity null afterwards, the touch listener
     * skips the blur and tap branches that read it.
     */
    public void release() {
        if (cameraEngine != null) {
            cameraEngine.release();
        }
        if (glRender != null) {
            glRender.release();
        }
        if (activity != null) {
            activity = null;
        }
        if (scaleDetector != null) {
            scaleDetector = null;
        }
        if (screenSizeListener != null) {
            screenSizeListener = null;
        }
        if (collageMaskView != null) {
            collageMaskView = null;
        }
        if (clickListener != null) {
            clickListener = null;
        }
        if (swipeListener != null) {
            swipeListener = null;
        }
        if (roundBlurUtil != null) {
            roundBlurUtil = null;
        }
        if (lineBlurUtil != null) {
            lineBlurUtil = null;
        }
        if (uiHandler != null) {
            uiHandler.removeMessages(0);
        }
        if (drawPreview != null) {
            drawPreview.release();
        }
        if (previewContainer != null) {
            previewContainer.removeAllViews();
            previewContainer = null;
        }
    }

    /**
     * Clears the engine's focus areas and sets the status to idle. The timestamp is left as it is,
     * but draw only checks it while a status is shown.
     */
    public void cancelFocus() {
        if (cameraEngine == null) {
            return;
        }
        cameraEngine.clearFocusAreas();
        touchFocusing = false;
        focusStatus = STATUS_NONE;
    }

    public boolean isTouchFocusing() {
        return touchFocusing;
    }

    /**
     * The last point that focusAt stored. It matters only while isTouchFocusing is true.
     */
    public Pair<Integer, Integer> getTouchFocusPoint() {
        return new Pair<>(touchX, touchY);
    }

    /**
     * Milliseconds since the most recent autofocus started, or -1 if none has started yet.
     */
    public long getFocusElapsed() {
        if (focusStartTime != -1) {
            return System.currentTimeMillis() - focusStartTime;
        }
        return -1;
    }

    public CameraEngine.Face[] getFaces() {
        return faces;
    }

    /**
     * Recomputes and returns the shared driver-to-view matrix. Callers get the same instance each
     * time, and it changes on the next call.
     */
    public Matrix getPreviewMatrix() {
        computeTransform();
        return transformMatrix;
    }

    /**
     * When mirrorSupported is true, the flag is flipped, any autofocus is cancelled and marked
     * done, and the new flag value is passed to setAutoExposureLock. If that call throws, the flag
     * stays flipped.
     */
    public void toggleMirror() {
        if (cameraEngine == null) {
            return;
        }
        try {
            if (mirrorSupported) {
                mirrored = !mirrored;
                cameraEngine.cancelAutoFocus();
                onFocusComplete(false, true);
                cameraEngine.setAutoExposureLock(mirrored);
            }
        } catch (Exception e) {
        }
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Zoom ratios are percentages, so 150 gives 1.5. An index past the list end is clamped to the
     * last ratio. With no list or no engine, the result is 1.
     */
    public float getZoomRatio() {
        if (zoomRatios == null) {
            return 1f;
        } else {
            if (cameraEngine != null) {
                int index = cameraEngine.getCurrentZoom();
                if (zoomRatios.size() > index) {
                    return zoomRatios.get(index) / 100f;
                } else {
                    return zoomRatios.get(zoomRatios.size() - 1) / 100f;
                }
            } else {
                return 1f;
            }
        }
    }

    /**
     * Reopens the camera through the engine and does nothing else.
     */
    public void cancelCameraFocus() {
        cameraEngine.reopenCamera();
    }

    public RoundBlurUtil getRoundBlurUtil() {
        return roundBlurUtil;
    }

    public LineBlurUtil getLineBlurUtil() {
        return lineBlurUtil;
    }

    /**
     * The circle is centred on the screen with a radius of 40% of the screen width; for a
     * 1080x1920 screen that is a centre of (540, 960) and a radius of 432. Any exception,
     * including one from a blur tool that was never created, is swallowed.
     */
    public void setRoundBlurEnabled(boolean isTiltShiftOn) {
        try {
            if (isTiltShiftOn) {
                glRender.setZoomBlurEnabled(true);
                roundBlurUtil.setCenterAndRadius(com.prinono.studio.main.util.ScreenUtils.getScreenWidth() / 2,
                        com.prinono.studio.main.util.ScreenUtils.getScreenHeight() / 2,
                        com.prinono.studio.main.util.ScreenUtils.getScreenWidth() * 0.4f);
                roundBlurUtil.show();
            } else {
                glRender.setZoomBlurEnabled(false);
                roundBlurUtil.hide();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the round blur, this uses the surface size, and the width is 40% of the surface
     * height: 1080x1920 gives a centre of (540, 960) and a width of 768. With no surface, blur is
     * enabled in the renderer but the overlay is not shown.
     */
    public void setLineBlurEnabled(boolean isLineShiftOn) {
        try {
            if (isLineShiftOn) {
                glRender.setLineBlurEnabled(true);
                if (glRootView != null) {
                    lineBlurUtil.setCenterAndRadius(glRootView.getWidth() / 2,
                            glRootView.getHeight() / 2,
                            glRootView.getHeight() * 0.4f);
                    lineBlurUtil.show();
                }
            } else {
                glRender.setLineBlurEnabled(false);
                lineBlurUtil.hide();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Ignored once release has cleared the mask view.
     */
    public void setCollageMode(int collageMode) {
        if (collageMaskView != null) {
            collageMaskView.setCollageFlag(collageMode);
        }
    }

    /**
     * Checks whether any picture size fits the ratio within 0.05. "1x1" and "4x3" match fixed
     * ratios; for example, 1440x1080 is 1.333 and fits "4x3". "fs" matches either the screen's
     * height-to-width ratio or 16:9. An unknown ratio string or an unloaded list gives false.
     */
    public boolean hasSizesForRatio(String ratio) {
        final int screenWidth = com.prinono.studio.main.util.ScreenUtils.getScreenWidth();
        final int screenHeight = com.prinono.studio.main.util.ScreenUtils.getScreenHeight();
        if (pictureSizes != null) {
            List<Camera.Size> selected = new ArrayList<>();
            for (Camera.Size size : pictureSizes) {
                double checkRatio = (double) size.width / (double) size.height;
                switch (ratio) {
                    case "1x1":
                        if (Math.abs(checkRatio - (double) (1)) < 0.05d) {
                            selected.add(size);
                        }
                        break;
                    case "4x3":
                        if (Math.abs(checkRatio - (double) (4d / 3d)) < 0.05d) {
                            selected.add(size);
                        }
                        break;
                    case "fs":
                        if ((Math.abs(checkRatio - (double) ((double) screenHeight / (double) screenWidth)) < 0.05d)
                                || (Math.abs(checkRatio - (double) (16d / 9d)) < 0.05d)) {
                            selected.add(size);
                        }
                        break;
                }
            }

            return selected.size() != 0;
        }
        return false;
    }
}
