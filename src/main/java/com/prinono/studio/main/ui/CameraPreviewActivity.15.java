package com.prinono.studio.main.ui;
import android.animation.AnimatorSet;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.camera.s9.camera.R;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.glessential.GLRootView;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.sticker.StickerView;
import com.prinono.studio.main.ui.adapter.ColorAdapter;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.module.CollageIndicatorView;
import com.prinono.studio.main.ui.seekbar.BubbleSeekBar;
import com.prinono.studio.main.util.FastBlur;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.ScreenUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Camera preview screen. It owns the GL render and the six pro setting panels (ISO, scene, color,
 * white balance, exposure, focus), and handles aspect ratio and collage switching.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener,View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    private GLRender glRender;

    public double zoomLevel;
    private LinearLayout bottomLayout;
    private RecyclerView isoList;
    private RecyclerView whiteBalanceList;
    private RecyclerView colorList;
    private RecyclerView sceneList;
    private List<String> isoNames;
    private List<String> colorItems;
    private LinearLayout filterLayout;
    private LinearLayout effectLayout;
    private LinearLayout glassesLayout;
    private LinearLayout colorLayout;
    private LinearLayout exposureLayout;
    private LinearLayout colorBar;
    private RecyclerView focusList;

    private ImageButton sceneButton;
    private ImageButton colorButton;
    private ImageButton isoButton;
    private ImageButton exposureButton2;
    private ImageButton focusButton;
    private ImageButton whiteBalanceButton;

    private CameraView cameraView;
    private FrameLayout cameraContainer;
    public static String currentEffectTag = "";
    private LinearLayout bottomBar;
    private ImageButton stickerButton;
    private ColorAdapter colorAdapter;
    private ImageButton filterButton;

    public boolean isBusy;
    public boolean isCapturing;
    private static boolean isVideoMode;
    public static float focusRectBottom;
    public static CameraPreviewActivity instance;
    private CameraStaggeredGridLayoutManager fullLayoutManager;

    protected GPUImageFilterGroupBase filterGroup;
    private BubbleSeekBar exposureSeekBar;

    private MarqueeTextView effectNameText;
    private MarqueeTextView modeTextTwo;
    private MarqueeTextView marqueeTextView;
    private MarqueeTextView focusLabel,beautyNameView;
    private MarqueeTextView isoLabel;
    public MoreAdapter moreAdapter;

    public static float screenAspectRatio;
    private boolean codecSupported;
    private MainUI mainUi;
    private StickerView stickerView;

    public static float accelX;
    public static float accelY;
    private ImageButton colorTemperatureButton;
    private ImageButton beautyButton;
    private ImageButton ratioButton;
    private ImageButton settingsButton;
    private FrameLayout aspectButtonFrame;
    private RelativeLayout previewLayout;
    private TextView recordingTimeText;
    private TextView countdownText;
    private TextView countdownText2;
    private GLRootView glRootView;
    /**
     * Holds setting states by fixed position; see isProOn for which position holds which setting.
     */
    private List<String> settingValues;
    private CollageIndicatorView collageIndicator;
    private boolean isCollageMode;
    private AnimatorSet animatorOne, animatorTwo, animatorThree, animatorFour, animatorFive, animatorSix, animatorSeven, animatorEight, animatorNine;
    public boolean beautyEnabled;
    private RecyclerView effectListView2;
    private boolean beautyPanelShown = false;
    private RecyclerView filterList;
    /**
     * Closes all six settings panels and hides the countdownText2 value overlay.
     */
    public void resetPanels(){
        hideIsoPanel();
        hideScenePanel();
        hideColorPanel();
        hideWhiteBalancePanel();
        hideExposurePanel();
        hideFocusPanel();
        countdownText2.setVisibility(View.INVISIBLE);
    }

    /**
     * Fires on a timer thread, so the hiding is passed to the UI thread. It does nothing once
     * delayedTask is null; otherwise it also clears clickCount and the value overlay.
     */
    private class ShowProExposureTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delayedTask !=null){
                        clickCount = 0;
                        hideExposurePanel();
                        countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
    private void initExposureSlider(){
        // The view's video width and height serve as the lowest and highest index. Every index in
        // between is one section, converted to a display value by indexToZoom.
        final int minIndex = cameraView.getVideoWidth();
        final int maxIndex = cameraView.getVideoHeight();
        float minZoom = cameraView.indexToZoom(minIndex);
        float maxZoom = cameraView.indexToZoom(maxIndex);
        final int span = maxIndex - minIndex;
        exposureSeekBar.getConfigBuilder()
                .min(minZoom)
                .max(maxZoom)
                .progress(0.0F)
                .floatType()
                .sectionCount(span)
                .showSectionText()
                .sectionTextPosition(2)
                .showSectionMark()
                .build();
        exposureSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array) {
                SparseArray<String> sparseArray = new SparseArray<>();
                for (int i = 0; i <= span; i++) {
                    float f = cameraView.indexToZoom(minIndex + i);
                    // Only values within 0.01 above a whole number get a label, because the cast
                    // truncates: 2.005 is labelled, 1.995 is not.
                    if (Math.abs(f - (int)f) < 0.01f) {
                        sparseArray.put(i, String.valueOf(roundToOneDecimal(f)));
                    }
                }
                return sparseArray;
            }
        });
        exposureSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                float currentZoom;
                // Finds the index whose value lies within 0.01 of the slider position and applies
                // it as exposure compensation. Positions between sections match nothing and change
                // nothing.
                for (int i = 0; i <= span; i++) {
                    try {
                        if (cameraView != null) {
                            currentZoom = cameraView.indexToZoom(minIndex + i);
                            if (Math.abs(progressFloat - currentZoom) < 0.01f) {
                                cameraView.getCameraEngine().setExposureCompensation(minIndex + i);
                                String valueStr = String.valueOf(roundToOneDecimal(cameraView.indexToZoom(minIndex + i)));
                                // A rounded zero shows as "0" instead of "0.0".
                                if (valueStr.equals("0.0")){
                                    valueStr = "0";
                                }
                                if (beautyNameView != null) {
                                    beautyNameView.setText(valueStr);
                                }
                                if (countdownText2 != null) {
                                    countdownText2.setText(valueStr);
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
                scheduleDelayedTask(new ShowProExposureTimerTask());

            }
            @Override
            public void onActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {


            }
            @Override
            public void onProgressFinally(BubbleSeekBar bubbleSeekBar, int i, float v) {


            }
        });
    }
    /**
     * Rounds half up to one decimal: 1.25 gives 1.3, and 0.96 gives 1.0.
     */
    private float roundToOneDecimal(float value) {
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    public boolean isProOn(){
        if (settingValues == null){
            return false;
        }
        // settingValues is read by fixed position: 1 HDR, 2 pro, 3 grid, 5 timer, 6 shutter sound,
        // 7 vignette, 8 tilt shift, 10 food, 11 collage, 12 night. Returns false until the list
        // exists.
        return settingValues.get(2).equals("pro_on");
    }

    public void hideIsoPanel(){
        glassesLayout.setSelected(false);
        isoButton.setImageResource(R.drawable.ic_iso);
        isoList.setVisibility(View.INVISIBLE);
        isoLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public void hideScenePanel(){
        filterLayout.setSelected(false);
        sceneButton.setImageResource(R.drawable.ic_scene);
        sceneList.setVisibility(View.INVISIBLE);
        effectNameText.setTextColor(getResources().getColor(R.color.white));
    }


    public void hideColorPanel(){
        colorLayout.setSelected(false);
        colorButton.setImageResource(R.drawable.ic_color);
        colorList.setVisibility(View.INVISIBLE);
        marqueeTextView.setTextColor(getResources().getColor(R.color.white));
    }
    public void hideWhiteBalancePanel(){
        effectLayout.setSelected(false);
        whiteBalanceButton.setImageResource(R.drawable.ic_white_balance);
        whiteBalanceList.setVisibility(View.INVISIBLE);
        modeTextTwo.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Hides the exposure seek bar and resets beautyNameView, the label that also shows the
     * selected exposure value.
     */
    public void hideExposurePanel(){
        exposureLayout.setSelected(false);
        exposureButton2.setImageResource(R.drawable.ic_exposure_btn);
        exposureSeekBar.setVisibility(View.INVISIBLE);
        beautyNameView.setTextColor(getResources().getColor(R.color.white));
    }
    public void hideFocusPanel(){
        colorBar.setSelected(false);
        focusButton.setImageResource(R.drawable.ic_focus);
        focusList.setVisibility(View.INVISIBLE);
        focusLabel.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * These getters read the list without a null check, so settingValues must be set before they
     * are called.
     */
    public boolean isHdrOn(){
        return settingValues.get(1).equals("hdr_on");
    }
    public boolean isVignetteOn(){
        return settingValues.get(7).equals("vignette_on");
    }
    public boolean isTiltShiftOn(){
        return settingValues.get(8).equals("tilt_shift_on");
    }
    /**
     * Shares position 8 with isTiltShiftOn; at most one of the two can be true at a time.
     */
    public boolean isTiltLineShift(){
        return settingValues.get(8).equals("tilt_line_shift");
    }
    public boolean isFoodOn(){
        if (settingValues != null) {
            return settingValues.get(10).equals("food_on");
        }
        return false;
    }
    private void refreshSettingValues() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String grid = preferences.getString(PreferenceKeys.gridKey(), "preference_grid_none");
        String timer = preferences.getString(PreferenceKeys.timerKey(), "0");
        String shutterSound = preferences.getBoolean(PreferenceKeys.shutterSoundKey(), false) ? "sound_on" : "sound_off";
        // Strips the 11-character "preference_" prefix, so "preference_grid_none" is stored as
        // "grid_none". A value shorter than 11 characters throws.
        settingValues.set(3, grid.substring(11, grid.length()));
        // A timer of "3" becomes "timer_3s".
        settingValues.set(5, "timer_" + timer + "s");
        settingValues.set(6, shutterSound);
        moreAdapter.notifyDataSetChanged();
    }

    public void setAspectRatio(final String ratio, final int collageMode) {
        // Any ratio change leaves collage mode first, even when the ratio then turns out
        // unchanged. In that case a non-zero collageMode is set again in the early return below.
        if (isCollageMode) {
            collageIndicator.setVisibility(View.GONE);
            isCollageMode = false;
            cameraView.setCollageMode(0);
            settingValues.set(11, "collage_off");
            moreAdapter.notifyDataSetChanged();
        }

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();

            int mWidth = ScreenUtils.getScreenWidth();
            int mHeight = ScreenUtils.getScreenHeight();

            String key;
            if (isVideoMode) {
                String defaultValue;
                if (glRender.isFrontCamera()) {
                    key = PreferenceKeys.frontCameraVideoSizeKey();
                    defaultValue = "video_size_hd";
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());
                    // Flags that the front video size was set here; the rear branch sets its own
                    // flag.
                    sp.edit().putBoolean("change_front_video_size", true).apply();
                } else {
                    key = PreferenceKeys.rearCameraVideoSizeKey();
                    // The default rear video size depends on getTotalMemory: above 1024 up to 2048
                    // gets HD, anything else gets FHD. Values of 1024 or less are switched to VGA
                    // below.
                    if (CameraApplication.getTotalMemory() > (long) 1024 && CameraApplication.getTotalMemory() <= (long) 2048) {
                        defaultValue = "video_size_hd";
                    } else {
                        defaultValue = "video_size_fhd";
                    }
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());
                    sp.edit().putBoolean("change_rear_video_size", true).apply();
                }

                String videoSize;
                // At 1024 or less the stored size defaults to VGA instead of defaultValue.
                if (CameraApplication.getTotalMemory() <= 1024L) {
                    videoSize = prefs.getString(key, "video_size_vga");
                } else {
                    videoSize = prefs.getString(key, defaultValue);
                }

                // The ratio overrides any stored size. 4x3 forces VGA and 1x1 forces the square
                // size. fs uses UHD only when the 4K item was selected, otherwise defaultValue,
                // ignoring the low-memory VGA default. Any other ratio string keeps the stored
                // size.
                if (ratio.equals("4x3")) {
                    MobClickUtil.onEvent(this, "main_click_43");
                    videoSize = "video_size_vga";
                } else if (ratio.equals("1x1")) {
                    MobClickUtil.onEvent(this, "main_click_11");
                    videoSize = "video_size_1_1";
                } else if (ratio.equals("fs")) {
                    MobClickUtil.onEvent(this, "main_click_fullscreen");
                    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_4k_record_item", false)) {
                        videoSize = "video_size_uhd";
                    } else {
                        videoSize = defaultValue;
                    }
                }
                editor.putString(key, videoSize);
                editor.apply();
            } else {
                if (glRender != null) {
                    if (glRender.isFrontCamera()) {
                        key = PreferenceKeys.frontCameraResolutionKey();
                    } else {
                        key = PreferenceKeys.rearCameraResolutionKey();
                    }
                } else {
                    key = PreferenceKeys.rearCameraResolutionKey();
                }

                String savedRatio = prefs.getString(key, " ");
                // A blank saved value means no resolution was stored, which counts as full screen.
                // When the requested ratio already matches, only the collage mode is applied and
                // nothing is re-laid out. This shortcut exists only in photo mode.
                if (ratio.equals(savedRatio.equals(" ") ? "fs" : toAspectRatio(savedRatio))) {
                    if (collageMode != 0) {
                        cameraView.setCollageMode(collageMode);
                    }
                    return;
                }

                // While beautyPanelShown is set, a click on the aspect button frame is simulated
                // before the resize.
                if (beautyPanelShown && aspectButtonFrame != null) {
                    aspectButtonFrame.performClick();
                }

                List<Camera.Size> previewSizes = cameraView.getPreviewSizes();
                if (previewSizes != null) {
                    List<Camera.Size> candidates = new ArrayList<>();
                    // 求出所有需要的size
                    if (ratio.equals("4x3")) {
                        for (Camera.Size previewSize : previewSizes) {
                            // A size counts as 4:3 when its ratio is within 0.05 of 1.333. For
                            // example, 1280x960 gives exactly 1.333 and is kept, while 1280x720
                            // gives 1.778 and is skipped.
                            double v = 1.0d * previewSize.width / previewSize.height - 4d / 3d;
                            if ((Math.abs(v) < 0.05)) {
                                candidates.add(previewSize);
                            }
                        }
                    } else if (ratio.equals("1x1")) {
                        for (Camera.Size previewSize : previewSizes) {
                            double v = 1.0d * previewSize.width / previewSize.height - 1.0;
                            if ((Math.abs(v) < 0.05)) {
                                candidates.add(previewSize);
                            }
                        }
                        // no square size: fall back to the full-screen sizes
                        if (candidates.size() == 0){
                            for (Camera.Size previewSize : previewSizes) {
                                // Camera sizes are width over height in landscape, so they are
                                // compared with screen height over width: a 1080x1920 screen gives
                                // 1.777. Sizes within 0.05 of 16:9 are also accepted.
                                double v = (1.0d * previewSize.width / previewSize.height) - (1d * mHeight / mWidth);
                                if ((Math.abs(v) < 0.05) || Math.abs((1.0d * previewSize.width / previewSize.height) - 1.7777777777777777) < 0.05) {
                                    candidates.add(previewSize);
                                }
                            }
                        }
                    } else if (ratio.equals("fs")) {
                        for (Camera.Size previewSize : previewSizes) {
                            double v = (1.0d * previewSize.width / previewSize.height) - (1d * mHeight / mWidth);
                            if ((Math.abs(v) < 0.05) || Math.abs((1.0d * previewSize.width / previewSize.height) - 1.7777777777777777) < 0.05) {
                                candidates.add(previewSize);
                            }
                        }
                    }

                    // With no matching size the stored resolution is left unchanged, but the mask
                    // and re-layout below still run.
                    if (candidates.size() != 0) {
                        CameraEngine cameraEngine = cameraView.getCameraEngine();
                        if (cameraEngine != null) {
                            Camera.Size size = cameraEngine.selectPictureSizeByHeight(candidates);
                            if (size != null) {
                                // Stored as "width height" with one space, the format read back
                                // through toAspectRatio at the early return above.
                                editor.putString(key, size.width + " " + size.height);
                                editor.apply();
                            }
                        }
                    }
                }
            }

            final View maskView = findViewById(R.id.mask_view);
            glRender.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Capture happens on the GL render thread; only the flipped bitmap crosses to
                    // the UI thread for scaling and blurring.
                    glRender.allocateSnapshot();
                    final Bitmap snapshot = glRender.captureSnapshot();
                    final Bitmap rotated = glRender.flipBitmap(snapshot);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ImageView ivBlurMask = (ImageView) findViewById(R.id.iv_blur_mask);
                            Matrix matrix = new Matrix();
                            // Scaling to a quarter first keeps the blur cheap: a 1080x1920 frame
                            // becomes 270x480 before FastBlur runs with radius 20.
                            matrix.postScale(0.25f, 0.25f);
                            Bitmap scaled = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, false);
                            Bitmap blurred = FastBlur.blur(scaled, 20, false);
                            ivBlurMask.setImageBitmap(blurred);
                            maskView.setVisibility(View.VISIBLE);
                            applyAspectRatio(ratio);
                            // Waits 240 / 2 = 120 ms after the blurred mask is shown and
                            // applyAspectRatio has run, so the resize happens behind the mask
                            // before focus is cancelled.
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    glRender.runOnFilterThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cameraView.cancelCameraFocus();
                                        }
                                    });
                                    // This is queued on the filter thread after the focus cancel.
                                    // The hops that follow (UI, GL, then UI again) put
                                    // layoutPreview and setCollageMode after that cancel, after a
                                    // later GL-thread pass and after a UI pass.
                                    glRender.runOnFilterThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    glRender.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mainUi.layoutPreview();
                                                                    cameraView.setCollageMode(collageMode);
                                                                    mainUi.syncBlurMask();
                                                                    // The mask stays up another 500 ms after the
                                                                    // re-layout, so the resized preview is drawn before
                                                                    // the mask is removed. Only then is the bottom bar
                                                                    // restored for pro, food or night mode.
                                                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                                                                bottomBar.setVisibility(View.VISIBLE);
                                                                            }
                                                                            maskView.setVisibility(View.GONE);
                                                                            cancelAnimators2();
                                                                        }
                                                                    }, 500);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            }, 240 / 2L);
                        }
                    });
                }
            });
            // Called straight after posting, so it runs before the snapshot, mask and re-layout
            // above have happened.
            onAspectRatioApplied();
        } catch (Exception e) {

        }
    }
    private void initAnimators() {
        animatorOne = new AnimatorSet();
        animatorTwo = new AnimatorSet();
        animatorThree = new AnimatorSet();
        animatorFour = new AnimatorSet();
        animatorFive = new AnimatorSet();
        animatorSix = new AnimatorSet();
        animatorSeven = new AnimatorSet();
        animatorEight = new AnimatorSet();
        animatorNine = new AnimatorSet();
    }
    /**
     * The null checks let this run before initAnimators has created the sets.
     */
    private void cancelAnimators2() {
        if (animatorOne != null) {
            animatorOne.cancel();
        }
        if (animatorTwo != null) {
            animatorTwo.cancel();
        }
        if (animatorThree != null) {
            animatorThree.cancel();
        }
        if (animatorFour != null) {
            animatorFour.cancel();
        }
        if (animatorFive != null) {
            animatorFive.cancel();
        }
        if (animatorSix != null) {
            animatorSix.cancel();
        }
        if (animatorSeven != null) {
            animatorSeven.cancel();
        }
        if (animatorEight != null) {
            animatorEight.cancel();
        }
        if (animatorNine != null) {
            animatorNine.cancel();
        }
    }
}
