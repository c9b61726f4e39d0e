package com.prinono.studio.main.ui;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.camera.s9.camera.R;
import com.lzy.okgo.OkGo;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.glessential.GLRootView;
import com.prinono.studio.main.shader.hardcode.DemoConstants;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.detector.DirectionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.FilterFactory;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilter;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.shader.openglfilter.gpuimage.changeface.ChangeFaceInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.changeface.ChangeFaceNet;
import com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers.DynamicStickerData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers.DynamicStickerMulti;
import com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup.GPUImageFilterGroup;
import com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup.GPUImageMultiSectionGroup;
import com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup.MultiSectionInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.multitriangle.DrawMultiTriangleNet;
import com.prinono.studio.main.shader.openglfilter.gpuimage.multitriangle.MultiTriangleInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.switchface.CloneFaceFilter;
import com.prinono.studio.main.shader.openglfilter.gpuimage.switchface.SwitchFaceInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.switchface.SwitchFaceNet;
import com.prinono.studio.main.shader.openglfilter.gpuimage.switchface.TwoPeopleSwitch;
import com.prinono.studio.main.shader.sdk.mediaplayer.AudioFocusCore;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.face.FaceWrapper;
import com.prinono.studio.main.util.StringUtils;
import com.prinono.studio.main.util.ToastCompat;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    public static CameraPreviewActivity instance = null;
    public static float screenAspectRatio;
    public static float accelX = 0.0f;

    public static float accelY = 0.0f;

    public static float accelZ = 0.0f;

    public static float focusRectBottom = 0.0f;

    private long lastActionTime;

    private ImageButton settingsButton;

    private ImageButton flashButton;

    private ImageButton focusButton;

    private ImageButton exposureButton;

    private SeekBar exposureSeekBar2;

    private ImageView exposureIconLeft;

    private ImageView exposureIconRight;


    private ImageButton flashButton2;

    private ImageButton filterButton2;

    private MarqueeTextView effectNameText;

    private MarqueeTextView beautyNameView;

    private MarqueeTextView firstLabel;

    private MarqueeTextView modeTextTwo;

    private ImageButton moreButton;

    private TextView countdownText2;

    private View captureView;

    private LinearLayout bottomSheet;

    private LinearLayout bottomBar;

    private LinearLayout bottomLayout;

    private LinearLayout glassesLayout;

    private LinearLayout colorBar;

    private LinearLayout colorLayout;

    private LinearLayout exposureLayout;

    private AudioManager audioManager;

    private FrameLayout cameraContainer;

    private HardCodeData.EffectItem selectedEffect = null;

    private HardCodeData.EffectOnLineItem selectedOnlineEffect = null;

    private HardCodeData.BeautyEffectItem selectedBeautyEffect = null;

    private HardCodeData.EffectItem currentEffect = null;

    public static String currentEffectTag = "";

    private String flashMode = "flash_off";

    private String frontFlashMode = "front_flash_off";


    public boolean isCapturing;

    protected GPUImageFilterGroupBase filterGroup;

    protected DirectionDetector directionDetector;

    private FaceWrapper faceWrapper;

    private boolean capturing = false;

    private boolean isCollageMode;

    /**
     * Step built up by repeated volume-up zoom presses. Volume-down and onDestroy reset it.
     */
    private double lastX = 0;

    /**
     * Negative step built up by repeated volume-down zoom presses. Volume-up and onDestroy reset
     * it.
     */
    private double exposureValue = 0;

    private int recordState = 0;



    private CameraView cameraView;

    private RecyclerView filterList;

    private CameraStaggeredGridLayoutManager fullLayoutManager;

    private List<String> filterNames;

    private List<String> settingValues;

    private List<String> sceneNames;

    public MoreAdapter moreAdapter;

    public int currentTab;

    private boolean frontCameraActive = false;
    public boolean isBusy;
    /**
     * Message 0 starts timerRunnable on this same handler. onDestroy removes every pending message
     * and callback.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:

                    uiHandler.post(timerRunnable);

                    break;
            }
        }

    };

    private boolean isExposureChanged;
    private ImageButton ratioButton;
    private GLRootView glRootView;

    private GLRender glRender;
    /**
     * Starts at 1 and is capped at 5 each time an effect is applied.
     */
    private int beautyLevel2 = 1;

    /**
     * Loads the saved flash mode, updates its icon and applies it to the camera 700 ms later. An
     * unsupported mode skips everything, and any exception is dropped with flashMode left as read.
     */
    private void restoreFlashMode() {
        try {

            flashMode = PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceKeys.getFlashPreferenceKey(), "flash_off");


            if (cameraView != null && cameraView.isFlashModeSupported(flashMode)) {
                Map<String, Integer> flashIconMap = createFlashIconMap();

                if (flashButton != null) {
                    // Every supported mode needs an entry in the icon map. A missing entry fails
                    // unboxing, and the catch below then skips the delayed apply.
                    flashButton.setImageResource(flashIconMap.get(flashMode));
                }

                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Support is checked again when the task runs because the camera may have
                        // switched during the 700 ms wait.
                        if (cameraView != null && cameraView.isFlashModeSupported(flashMode)) {
                            CameraEngine cameraEngine = cameraView.getCameraEngine();
                            if (cameraEngine != null) {
                                cameraEngine.setFlashMode(flashMode);
                            }
                        }
                    }
                }, 700);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Restores the saved exposure offset for the active camera, counted in steps above the
     * camera's minimum compensation. Does nothing while glRender is null, and the camera work is
     * deferred by 200 ms.
     */
    private void applyExposureCompensation() {
        if (glRender != null) {
            if (glRender.isFrontCamera()) {
                // A saved offset of 0 is read the same as no saved value, so the front LED path
                // applies 6 instead of 0.
                final int frontCameraExposure = PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "front_camera_exposure", 0);

                frontFlashMode = PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceKeys.getFrontFlashPreferenceKey(), "front_flash_off");
                // Only the LED mode schedules an exposure change. Flash on and flash off just
                // record the state and set the icon. An unknown stored mode changes neither.
                if (frontFlashMode.equals("front_flash_off")) {
                    CameraApplication.frontFlashOn = false;
                    flashButton2.setImageResource(R.drawable.ic_flash_off);
                } else if (frontFlashMode.equals("front_flash_on")) {
                    CameraApplication.frontFlashOn = true;
                    flashButton2.setImageResource(R.drawable.ic_flash_on);
                } else if (frontFlashMode.equals("front_led_on")) {
                    CameraApplication.frontFlashOn = false;
                    flashButton2.setImageResource(R.drawable.ic_led_on);

                    // This runs 200 ms later on the UI thread and reads the camera again then,
                    // since it may have been replaced or closed during the wait.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cameraView != null) {
                                CameraEngine cameraEngine = cameraView.getCameraEngine();
                                if (cameraEngine != null) {
                                    CameraEngine.CameraFeatures cameraFeatures = cameraEngine.getCameraFeatures();
                                    if (cameraFeatures != null) {
                                        // No saved value: the front LED mode starts six steps above the minimum
                                        if (frontCameraExposure == 0) {
                                            // The open check and the set run under the engine's
                                            // monitor. Code that closes the camera while holding
                                            // the same lock cannot run between them.
                                            synchronized (cameraEngine) {
                                                if (cameraEngine.isCameraOpened()) {
                                                    try {
                                                        cameraEngine.setExposureCompensation(cameraFeatures.minExposure + 6);

                                                    } catch (final RuntimeException e) {

                                                        try {
                                                            ToastCompat.makeText(CameraPreviewActivity.this, getResources()
                                                                            .getString(R.string.failed_to_adjust_exposure_compensation),
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
                                                        } catch (Exception e2) {
                                                        }
                                                    }
                                                }
                                            }
                                            // The seek bar holds the offset from minExposure, not
                                            // the absolute value. Progress 6 matches minExposure +
                                            // 6 above.
                                            exposureSeekBar2.setProgress(6);
                                        } else {
                                            synchronized (cameraEngine) {
                                                if (cameraEngine.isCameraOpened()) {
                                                    try {
                                                        // For example, with minExposure -12 and a saved
                                                        // offset of 8, exposure is set to -4 and the seek
                                                        // bar to 8.
                                                        cameraEngine.setExposureCompensation(cameraFeatures.minExposure + frontCameraExposure);
                                                    } catch (final RuntimeException e) {

                                                        try {
                                                            ToastCompat.makeText(CameraPreviewActivity.this, getResources()
                                                                            .getString(R.string.failed_to_adjust_exposure_compensation),
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
                                                        } catch (Exception e2) {
                                                        }

                                                    }
                                                }
                                            }
                                            exposureSeekBar2.setProgress(frontCameraExposure);
                                        }
                                    }

                                    // These view changes run even when no camera features are
                                    // available. In that case the exposure controls appear without
                                    // any exposure being applied.
                                    flashButton2.setSelected(true);
                                    flashButton2.setImageResource(R.drawable.ic_led_on);
                                    exposureSeekBar2.setVisibility(View.VISIBLE);
                                    exposureButton.setVisibility(View.INVISIBLE);
                                    exposureIconLeft.setVisibility(View.VISIBLE);
                                    exposureIconRight.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, 200);
                }
            } else {
                // The rear path ignores the flash preference. A saved offset of 0 again counts as
                // unset and becomes 4.
                final int rearCameraExposure = PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "rear_camera_exposure", 0);

                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraView != null) {
                            CameraEngine cameraEngine = cameraView.getCameraEngine();
                            if (cameraEngine != null) {

                                CameraEngine.CameraFeatures cameraFeatures = cameraEngine.getCameraFeatures();
                                // Rear exposure is reapplied only once isExposureChanged is set.
                                // onDestroy clears it.
                                if (cameraFeatures != null && isExposureChanged) {

                                    // No saved value: the rear camera starts four steps above the minimum
                                    if (rearCameraExposure == 0) {

                                        synchronized (cameraEngine) {
                                            if (cameraEngine.isCameraOpened()) {
                                                try {
                                                    cameraEngine.setExposureCompensation(cameraFeatures.minExposure + 4);
                                                } catch (final RuntimeException e) {

                                                    try {
                                                        ToastCompat.makeText(CameraPreviewActivity.this, getResources()
                                                                        .getString(R.string.failed_to_adjust_exposure_compensation),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    } catch (Exception e2) {
                                                    }

                                                }
                                            }
                                        }
                                        exposureSeekBar2.setProgress(4);
                                    } else {
                                        synchronized (cameraEngine) {
                                            if (cameraEngine.isCameraOpened()) {
                                                try {
                                                    cameraEngine.setExposureCompensation(cameraFeatures.minExposure + rearCameraExposure);
                                                } catch (final RuntimeException e) {

                                                    try {
                                                        ToastCompat.makeText(CameraPreviewActivity.this, getResources()
                                                                        .getString(R.string.failed_to_adjust_exposure_compensation),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    } catch (Exception e2) {
                                                    }

                                                }
                                            }
                                        }
                                        exposureSeekBar2.setProgress(rearCameraExposure);
                                    }
                                }
                            }
                        }
                    }
                }, 200);
            }
        }
    }





    /**
     * Same delayed apply as restoreFlashMode, but with the current flashMode and without touching
     * the icon or preferences.
     */
    private void applyFlashMode() {
        try {
            if (cameraView != null && cameraView.isFlashModeSupported(flashMode)) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraView != null && cameraView.isFlashModeSupported(flashMode)) {
                            CameraEngine cameraEngine = cameraView.getCameraEngine();
                            if (cameraEngine != null) {
                                cameraEngine.setFlashMode(flashMode);
                            }
                        }
                    }
                }, 700);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops the preview before releasing the camera and view, then drops the filters and the
     * static state. Static fields outlive this activity, so they are reset here for the next
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (actionReceiver != null) unregisterReceiver(actionReceiver);

        if (cameraView != null) {
            cameraView.stopPreview();
            cameraView.releaseCamera();
            cameraView.release();
        }

        releasePipeline();

        AudioFocusCore.release();
        lastX = 0;
        exposureValue = 0;
        if (uiHandler != null) {
            // A null token removes every pending callback and message on this handler, so
            // timerRunnable cannot run after destroy.
            uiHandler.removeCallbacksAndMessages(null);

        }

        // Cancels all outstanding OkGo requests, not only those started by this screen.
        OkGo.getInstance().cancelAll();
        selectSkinMode();
        recordState = 0;
        isExposureChanged = false;
        // Clears the static reference so the destroyed activity is no longer reachable through it.
        instance = null;

        accelX = 0.0F;
        accelY = 0.0F;
        accelZ = 0.0F;
        focusRectBottom = 0.0F;
        // Set to null here although it starts as an empty string, so readers after destroy must
        // handle both.
        currentEffectTag = null;
        CameraApplication.previewActive = false;

        if (glRootView != null) {
            glRootView.setOnSpreadHeightListener(null);

        }
        System.gc();
        Runtime.getRuntime().gc();
        System.gc();
        Runtime.getRuntime().gc();
        System.gc();
        Runtime.getRuntime().gc();
    }


    /**
     * Can be called from any thread. The toast is always shown on the UI thread, and any failure
     * is ignored.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ToastCompat.makeText(CameraPreviewActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Stops the direction detector before the face wrapper is released. Afterwards faceWrapper is
     * null, so the apply methods build a group but never install it. filterGroup stays null until
     * initPipeline runs again.
     */
    private void releaseFilters() {
        if (directionDetector != null) {
            directionDetector.stop();
            directionDetector = null;
        }
        if (faceWrapper != null) {
            faceWrapper.release();
            faceWrapper = null;
        }
        filterGroup = null;
    }

    /**
     * Type -1 makes createFilterGroup return only the passthrough filter. directionDetector is
     * read whenever faceWrapper exists; initPipeline creates both and releaseFilters clears both.
     */
    private void applyPassthroughFilter() {
        final HardCodeData.EffectItem effect = new HardCodeData.EffectItem("none", -1, "none", "passthrough");
        GPUImageFilterGroupBase data = createFilterGroup(effect.type, DemoConstants.getAssetEffectDir() + "/" + effect.folder);
        data.setGroupStateChangedListener(this);
        if (faceWrapper != null) {
            filterGroup = data;
            filterGroup.setDirection(directionDetector.getDirection());
            faceWrapper.setFilterGroup(filterGroup);
        }
        // The beauty level is capped at 5 before it reaches the renderer, since
        // onGroupStateChanged may have stored a larger value.
        if (beautyLevel2 > 5) {
            beautyLevel2 = 5;
        }
        if (faceWrapper != null && faceWrapper.getRender() != null) {
            faceWrapper.getRender().setBeautyLevel(beautyLevel2);
        }
    }

    private void applyEffect(final HardCodeData.EffectItem effect) {
        // Selecting "none" keeps the previous selectedEffect and only clears the online and beauty
        // selections.
        if (!effect.name.equals("none")) {
            selectedEffect = effect;
            selectedOnlineEffect = null;
            selectedBeautyEffect = null;
        } else {
            selectedOnlineEffect = null;
            selectedBeautyEffect = null;
        }
        GPUImageFilterGroupBase data = createFilterGroup(effect.type, DemoConstants.getAssetEffectDir() + "/" + effect.folder);
        data.setGroupStateChangedListener(this);
        if (faceWrapper != null) {
            filterGroup = data;
            filterGroup.setDirection(directionDetector.getDirection());
            faceWrapper.setFilterGroup(filterGroup);
        }
        if (beautyLevel2 > 5) {
            beautyLevel2 = 5;
        }
        if (faceWrapper != null && faceWrapper.getRender() != null) {
            faceWrapper.getRender().setBeautyLevel(beautyLevel2);
        }


    }

    private void applyOnlineEffect(HardCodeData.EffectOnLineItem effect) {
        selectedOnlineEffect = effect;
        selectedEffect = null;
        selectedBeautyEffect = null;
        // Unlike applyEffect, an online effect also clears currentEffect.
        currentEffect = null;
        GPUImageFilterGroupBase data = createFilterGroup(effect.type, DemoConstants.getOnlineEffectDir() + "/" + effect.folder);
        data.setGroupStateChangedListener(this);
        if (faceWrapper != null) {
            filterGroup = data;
            filterGroup.setDirection(directionDetector.getDirection());
            faceWrapper.setFilterGroup(filterGroup);
        }

        if (beautyLevel2 > 5) {
            beautyLevel2 = 5;
        }
        if (faceWrapper != null && faceWrapper.getRender() != null) {
            faceWrapper.getRender().setBeautyLevel(beautyLevel2);
        }

    }

    /**
     * Resets the renderer before setting the level. It runs on a background thread from
     * initPipeline, returns quietly if the wrapper or renderer is not ready, and drops any
     * exception.
     */
    private void applyBeautyLevel() {
        try {
            if (faceWrapper == null) {
                return;
            }
            GLRender render;
            render = faceWrapper.getRender();
            if (render == null) {
                return;
            }
            render.reset();
            render.setBeautyLevel(beautyLevel2);


        } catch (Exception ignored) {
        }
    }

    /**
     * Every group starts with one passthrough GPUImageFilter. A negative type, an unknown type, or
     * an IOException or JSONException while reading the effect files all return that
     * passthrough-only group, never null.
     */
    protected GPUImageFilterGroupBase createFilterGroup(int type, String jsonFolder) {
        GPUImageFilterGroupBase newfilterGroup = new GPUImageFilterGroup();
        newfilterGroup.addFilter(new GPUImageFilter());
        if (type < 0)
            return newfilterGroup;
        try {
            switch (type) {
                case 0:
                {
                    ChangeFaceInfo info = FilterFactory.readChangeFaceInfo(jsonFolder);
                    ChangeFaceNet net = new ChangeFaceNet(jsonFolder, info);
                    newfilterGroup.addFilter(net);
                    break;
                }
                case 1:
                {
                    DynamicStickerData info = FilterFactory.readDynamicStickerData(jsonFolder);
                    DynamicStickerMulti network = new DynamicStickerMulti(jsonFolder, info);
                    newfilterGroup.addFilter(network);
                    break;
                }
                case 2:
                {
                    SwitchFaceInfo info = FilterFactory.readSwitchFaceInfo(jsonFolder);
                    SwitchFaceNet net = new SwitchFaceNet(jsonFolder, info);
                    newfilterGroup.addFilter(net);
                    break;
                }
                case 3:
                    // A multi-section effect replaces the group and gets its own passthrough filter
                    MultiSectionInfo sectionInfo = FilterFactory.readMultiSectionInfo(jsonFolder);
                    // The info is read before the group is replaced, so a read failure still
                    // returns the plain group built above.
                    newfilterGroup = new GPUImageMultiSectionGroup(jsonFolder, sectionInfo);
                    newfilterGroup.addFilter(new GPUImageFilter());
                    break;
                case 4:
                {
                    MultiTriangleInfo multiTriangleInfo = FilterFactory.readMultiTriangleInfo(jsonFolder);
                    DrawMultiTriangleNet drawMultiTriangleNet = new DrawMultiTriangleNet(jsonFolder,
                            multiTriangleInfo);
                    newfilterGroup.addFilter(drawMultiTriangleNet);
                    break;
                }
                // Types 5 and 6 read no files, so jsonFolder is not used for them.
                case 5:
                    newfilterGroup.addFilter(new TwoPeopleSwitch());
                    break;

                case 6:
                    newfilterGroup.addFilter(new CloneFaceFilter());
                    break;
                default:
                    break;
            }
        } catch (IOException | JSONException e) {
            return newfilterGroup;
        }

        return newfilterGroup;
    }

    /**
     * cameraView, its engine and glRender must already be set. The detector is created once and
     * reused across calls.
     */
    protected void initPipeline() {
        AudioFocusCore.init(CameraApplication.getInstance());
        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(new GPUImageFilter());

        if (directionDetector == null) {
            directionDetector = new DirectionDetector(this.getApplicationContext(),
                    false);
            directionDetector.start();
        }

        faceWrapper = new FaceWrapper(this,
                glRender);
        faceWrapper.setDirectionDetector(directionDetector);

        faceWrapper.getRender().setCameraInfo(cameraView.getCameraEngine().getCameraOrientation(), glRender.isFrontCamera(), false);
        // Both branches start with the passthrough effect. The effect lists are loaded only when
        // none are cached yet.
        if (HardCodeData.effectItems != null && HardCodeData.effectItems.size() > 0) {
            applyEffect(new HardCodeData.EffectItem("none", -1, "none", "passthrough"));
        } else {
            applyEffect(new HardCodeData.EffectItem("none", -1, "none", "passthrough"));
            HardCodeData.loadEffectItems();
            HardCodeData.loadOnlineEffectItems();
        }
        // The beauty level is applied off the UI thread at background priority.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                applyBeautyLevel();
            }
        });

        thread.start();
    }

    protected void releasePipeline() {
        releaseFilters();
    }

    /**
     * The level is stored without the cap of 5. The cap is applied the next time an effect is
     * built.
     */
    @Override
    public void onGroupStateChanged(int beautyLevel, String faceMode, int force) {
        beautyLevel2 = beautyLevel;
        if (faceWrapper != null && faceWrapper.getRender() != null) {
            faceWrapper.getRender().setBeautyLevel(beautyLevel2);
        }
        if (faceMode != null) {
            // Only "no_need_face" and "need_face" change the flag. Null or any other value leaves
            // it as it was.
            if (faceMode.equals("no_need_face")) {

                CameraApplication.faceNotRequired = true;

                if (glRootView != null) {
                    // The task is queued on the GL thread first, so the aspect change reaches the
                    // UI thread only after GL events queued before it.
                    glRootView.queueEvent(new Runnable() {
                        @Override
                        public void run() {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCollageMode) {
                                        setAspectRatio("fs", 0);
                                        focusButton.setImageResource(R.drawable.ic_ratio_fs);

                                        sendBroadcast(new Intent("update_fs_btn_state"));

                                        ratioButton.setVisibility(View.INVISIBLE);
                                        hideFullLayout();
                                    } else {
                                        setAspectRatio("fs", 0);
                                        focusButton.setImageResource(R.drawable.ic_ratio_fs);

                                        sendBroadcast(new Intent("update_fs_btn_state"));
                                    }
                                }
                            });
                        }
                    });

                }

            } else if (faceMode.equals("need_face")) {
                CameraApplication.faceNotRequired = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only while no preference fragment is shown; otherwise default
        // handling runs. Each press closes one layer: collage background, then bottom sheet, then
        // the more panel, then the bottom panel while capturing, or else the activity itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final MyPreferenceFragment photoFragment = getPreferenceFragment();
            View collageBackgroundView = findViewById(R.id.rl_collage_bg);
            if (photoFragment == null) {
                if (capturing) {
                    if (collageBackgroundView.getVisibility() == View.VISIBLE) {
                        // settingValues needs at least 13 entries. The bottom bar comes back only
                        // when pro, food or night mode is on.
                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                        collageBackgroundView.setVisibility(View.GONE);
                    } else {

                        if (bottomSheet.getVisibility() == View.VISIBLE) {

                            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }

                            bottomSheet.setVisibility(View.GONE);
                        } else {
                            if (moreButton.isSelected()) {

                                hideMorePanel();
                            } else {
                                hideBottomPanel();
                            }
                        }
                    }
                } else {
                    if (collageBackgroundView.getVisibility() == View.VISIBLE) {
                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }

                        collageBackgroundView.setVisibility(View.GONE);
                    } else {

                        if (bottomSheet.getVisibility() == View.VISIBLE) {

                            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                            bottomSheet.setVisibility(View.GONE);
                        } else {
                            if (moreButton.isSelected()) {
                                hideMorePanel();
                            } else {

                                finish();
                                overridePendingTransition(0, R.anim.activity_out);

                            }
                        }

                    }
                }
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume keys are always consumed, so the system volume changes only through the
            // volume_system_volume option.
            String volumeKeyConfig = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_volume", "volume_take_pictures");


            if (volumeKeyConfig != null) {
                if (volumeKeyConfig.equals("volume_take_pictures")) {
                    handleShutter();
                } else if (volumeKeyConfig.equals("volume_record_video")) {
                    if (frontCameraActive) {

                        toggleRecording();
                    } else {
                        toggleCaptureMode();
                    }
                } else if (volumeKeyConfig.equals("volume_zoom")) {

                    // Each volume-down press subtracts another 0.01 and resets the volume-up step,
                    // so repeated presses speed up. Three presses zoom by -0.01, -0.02, then
                    // -0.03, and the next volume-up press starts again at +0.01.
                    exposureValue = exposureValue - 0.01;
                    lastX = 0;
                    cameraView.getCameraEngine().zoomBy(exposureValue);
                    showMessage("x " + StringUtils.formatZoom(cameraView.getZoomRatio()), 18);

                } else if (volumeKeyConfig.equals("volume_system_volume")) {

                    try {
                        // adjustStreamVolume can throw SecurityException here; it is reported as a
                        // generic error toast.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI);
                    } catch (SecurityException e) {
                        try {

                            ToastCompat.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                    }

                }
            }


            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            String volumeKeyConfig = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_volume", "volume_take_pictures");


            if (volumeKeyConfig != null) {
                if (volumeKeyConfig.equals("volume_take_pictures")) {
                    handleShutter();
                } else if (volumeKeyConfig.equals("volume_record_video")) {
                    if (frontCameraActive) {
                        toggleRecording();
                    } else {
                        toggleCaptureMode();
                    }
                } else if (volumeKeyConfig.equals("volume_zoom")) {

                    // This mirrors volume-down. The step grows by 0.01 per press (+0.01, +0.02,
                    // +0.03), and any volume-down press resets it to zero.
                    lastX = lastX + 0.01;
                    exposureValue = 0;
                    cameraView.getCameraEngine().zoomBy(lastX);
                    showMessage("x " + StringUtils.formatZoom(cameraView.getZoomRatio()), 18);

                } else if (volumeKeyConfig.equals("volume_system_volume")) {

                    try {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI);
                    } catch (SecurityException e) {
                        try {
                            ToastCompat.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();

                        } catch (Exception ignored) {
                        }
                    }

                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
