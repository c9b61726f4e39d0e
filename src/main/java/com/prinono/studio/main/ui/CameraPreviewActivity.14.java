package com.prinono.studio.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.camera.s9.camera.R;
import com.prinono.studio.main.filter.helper.FilterType;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.DownloadEffectAdapter;
import com.prinono.studio.main.shader.EffectAdapter;
import com.prinono.studio.main.shader.OnlineEffectAdapter;
import com.prinono.studio.main.shader.OnlineFrameEffectAdapter;
import com.prinono.studio.main.shader.OnlineGlassesEffectAdapter;
import com.prinono.studio.main.shader.OnlineNewEffectAdapter;
import com.prinono.studio.main.shader.OnlineScenesEffectAdapter;
import com.prinono.studio.main.shader.OnlineSummerEffectAdapter;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.detector.DirectionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.sticker.StickerView;
import com.prinono.studio.main.ui.adapter.ColorAdapter;
import com.prinono.studio.main.ui.adapter.FocusAdapter;
import com.prinono.studio.main.ui.adapter.ISOAdapter;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.adapter.SceneAdapter;
import com.prinono.studio.main.ui.adapter.WhiteBalanceAdapter;
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.StorageUtils;
import com.prinono.studio.main.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// Camera preview screen: resetting the filter and sticker state, the timers that hide the gallery
// thumbnail and the exposure bar, aspect ratio labels, and entering or leaving pro mode.
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    public static float screenAspectRatio;
    /**
     * Each java.util.Timer runs its tasks on its own background thread, so every scheduled task
     * that touches views posts back with runOnUiThread.
     */
    private final Timer focusTimer = new Timer();
    private final Timer autoFocusTimer = new Timer();
    private final Timer autoTimer = new Timer();
    private static boolean isVideoMode;
    public static float accelX, accelY, accelZ;
    private int beautyLevel;
    public static boolean cameraReady = true;
    private ImageButton filterButton;
    private FrameLayout filterPanel;
    private TakePhotoButton takePhotoButton;
    public boolean isBusy;
    private ImageButton filterButton2;
    public static boolean focusLocked;
    public static boolean exposureLocked;
    private ImageButton beautyButton;
    private ImageButton stickerButton;
    private boolean beautyPanelShown = false;
    private CircleImageView galleryThumbnail;
    private CircleImageView galleryThumbnail2;
    private boolean isAutoExposure = true;
    private boolean capturing = false;
    private CameraView cameraView;
    /**
     * Several flags are written from Timer threads or the UI thread and are declared volatile.
     * captureState 1 means a countdown is running.
     */
    private volatile int captureState = 0;
    private ImageButton flashButton;
    private ImageButton flashButton2;
    protected DirectionDetector directionDetector;
    private MainUI mainUi;
    private ImageButton switchCameraButton;
    private FrameLayout aspectButtonFrame;
    private TimerTask countdownTask;
    private ImageButton moreButton;
    private StorageUtils storageUtils;
    private RecyclerView filterRecyclerView;
    private FilterAdapter filterAdapter;
    private RecyclerView effectListView;
    private EffectAdapter effectAdapter;
    private OnlineEffectAdapter onlineEffectAdapter;
    private DownloadEffectAdapter downloadAdapter;
    private int effectIndex;
    private CameraStaggeredGridLayoutManager staggeredLayoutManager;
    private HardCodeData.EffectItem selectedEffect = null;
    private ImageButton captureButton;
    private FilterType currentFilterType2;
    public double zoomLevel2;
    private boolean filterActive = false;
    public boolean isCapturing;
    private StickerView stickerView;
    private String currentEffectName;
    private RelativeLayout bottomBar2;
    private GLRender glRender;
    private TimerTask exposureBarTask;
    private TimerTask delayedTask;
    private long lastActionTime;
    private boolean hasLargeMemory;
    private LinearLayout bottomBar;
    private MarqueeTextView firstLabel;
    private MarqueeTextView modeTextTwo;
    private MarqueeTextView marqueeTextView;
    private MarqueeTextView effectNameText;
    private MarqueeTextView beautyNameView;
    private MarqueeTextView focusLabel;
    private FloatingCameraButton floatingCameraButton;
    private ColorAdapter colorAdapter;
    private FocusAdapter focusAdapter;
    public MoreAdapter moreAdapter;
    private SceneAdapter sceneAdapter;
    private WhiteBalanceAdapter whiteBalanceAdapter;
    private String frontFlashMode = "front_flash_off";
    private HardCodeData.EffectOnLineItem selectedOnlineEffect = null;
    private OnlineScenesEffectAdapter onlineScenesAdapter;
    private OnlineFrameEffectAdapter onlineFrameAdapter;
    private OnlineNewEffectAdapter onlineNewAdapter;
    private OnlineGlassesEffectAdapter onlineGlassesAdapter;
    private OnlineSummerEffectAdapter onlineSummerAdapter;
    private SeekBar exposureSeekBar2;
    private LinearLayout bottomLayout;
    private LinearLayout glassesLayout;
    private LinearLayout filterLayout;
    private LinearLayout colorLayout;
    private LinearLayout effectLayout;
    private LinearLayout colorBar;
    private ImageButton applyFilterButton;
    private HardCodeData.BeautyEffectItem selectedBeautyEffect = null;
    private boolean cameraIdle = true;
    protected GPUImageFilterGroupBase filterGroup;
    private HardCodeData.EffectItem currentEffect = null;
    /**
     * clickCount is 1 while a task queued by scheduleDelayedTask is pending.
     */
    private volatile int clickCount = 0;
    private double exposureValue = 0.0;
    private ImageButton focusButton;
    private ImageButton exposureButton;
    private ImageButton settingsButton;
    private ImageView exposureIconLeft;
    private ImageView exposureIconRight;
    private ImageButton colorTemperatureButton;
    private RecyclerView sceneList;
    private RecyclerView whiteBalanceList;
    private ScrollView effectScrollView;
    /**
     * effectCounter is 1 while the gallery thumbnail hide is pending.
     */
    private volatile int effectCounter = 0;
    private List<String> sceneNames;
    private List<String> filterNames;
    private List<String> colorItems;
    private List<String> settingValues;
    private List<String> filterNames2;
    /**
     * burstIndex is 1 while the exposure bar is shown; the hide task resets it to 0.
     */
    private volatile int burstIndex = 0;
    private List<String> isoNames;
    private ISOAdapter isoAdapter;
    private TimerTask focusResetTask;

    public void resetFilter() {
        filterAdapter.resetSelection();
        glRender.setFilterType(FilterType.NONE);
        filterActive = false;
        filterButton2.setImageResource(R.drawable.selector_filter);
        // apply() updates the in-memory preferences at once, so receivers of the broadcast below
        // already read false.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("take_filter_photo_to_prime", false).apply();
        sendBroadcast(new Intent("update_takephoto_btn_state"));

        currentEffectName = null;
        currentFilterType2 = null;
    }

    /**
     * 重置视频特效和相机特效
     */
    public void resetAllEffects() {
        effectAdapter.clearSelection();
        onlineEffectAdapter.clearSelection();
        onlineGlassesAdapter.clearSelection();
        onlineScenesAdapter.clearSelection();
        onlineFrameAdapter.clearSelection();
        onlineNewAdapter.clearSelection();
        onlineSummerAdapter.clearSelection();
        downloadAdapter.clearSelection();
        // Applies a passthrough item with index -1 so the renderer drops any active effect instead
        // of keeping the last one.
        applyEffect(new HardCodeData.EffectItem("none", -1, "none", "passthrough"));
        beautyPanelShown = false;
        stickerButton.setImageResource(R.drawable.selector_sticker);
        if (selectedEffect != null) {
            selectedEffect = null;
        }
        if (currentEffect != null) {
            currentEffect = null;
        }
        if (CameraApplication.effectEnabled){
            CameraApplication.effectEnabled = false;

        }
        if (glRender != null) {
            glRender.pauseFaceDetection();
        }

        // clearSelection above also cleared the scenes adapter; when tilt-shift is on, position 0
        // is selected again afterwards.
        if (isTiltShiftOn() || isTiltLineShift()) {
            onlineScenesAdapter.setSelectedPosition(0);
        }
        // Cleared before the broadcast so the shutter button state is refreshed from the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("take_sticker_photo_to_prime", false).apply();
        sendBroadcast(new Intent("update_takephoto_btn_state"));
    }


    private void resetToDefaultMode() {
        // Effects and the filter are reset only when active. The beauty level, shape parameters
        // and online adapter selections are always reset.
        if (beautyPanelShown) {
            resetAllEffects();
        }
        if (filterActive) {
            resetFilter();
        }
        resetShapeParams();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(PreferenceKeys.getEffectLevelKey(), 0).apply();
        setBeautyLevel(0);
        beautyButton.setImageResource(R.drawable.selector_beauty);

        applyFilterButton.setVisibility(View.INVISIBLE);

        onlineGlassesAdapter.clearSelection();
        onlineScenesAdapter.clearSelection();
        onlineFrameAdapter.clearSelection();
        onlineNewAdapter.clearSelection();
        onlineSummerAdapter.clearSelection();
        downloadAdapter.clearSelection();
    }

    private void cancelStickerPending() {

        // Beauty level is restored only while beautyPanelShown is set.
        if (beautyPanelShown) {
            int requestCode = 10000 + 4;
            restoreBeautyLevel(requestCode);
        }

    }

    public GLRender getRender() {
        return this.glRender;
    }

    public static boolean isPreviewReady() {
        return isVideoMode;
    }

    public boolean isCountdownRunning() {
        return captureState == 1;
    }

    public long getStartTime() {
        return lastActionTime;
    }

    public void stopCountdown() {
        // captureState 1 means a countdown is running; in any other state nothing is cancelled.
        if (isCountdownRunning()) {
            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }

            captureState = 0;
        }
    }

    private Map<String, Integer> createFlashIconMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("flash_on", R.drawable.ic_flash_on);
        map.put("flash_auto", R.drawable.ic_flash_auto);
        map.put("flash_off", R.drawable.ic_flash_off);
        map.put("flash_torch", R.drawable.ic_food_flash_torch);
        return map;
    }

    // Maps a "width height" size string to an aspect ratio label.
    public String toAspectRatio(String size) {
        String[] dimensions = size.split(" ");
        // A string with no space, such as a single number, falls back to "4x3".
        if (dimensions.length < 2) {
            return "4x3";
        }

        // Example: "1440 1440" gives 1.0, which is "1x1". "4000 3000" gives 1.333, which is "4x3".
        // "1920 1080" gives 1.78, which is "fs". Both ratio checks allow a tolerance of 0.05. A
        // height of 0 yields Infinity or NaN; neither passes a check, so the result is "fs". A
        // part that is not an integer throws NumberFormatException.
        double ratio = Integer.valueOf(dimensions[0]) / (double) Integer.valueOf(dimensions[1]);
        if (Math.abs(ratio - 1.0) < 0.05) {
            return "1x1";
        } else if (Math.abs(ratio - (4.0f / 3.0f)) < 0.05) {
            return "4x3";
        } else {
            return "fs";
        }
    }

    /**
     * Uses the same 0.05 tolerance as toAspectRatio. UHD at 3840/2160, FHD and HD all come out as
     * 1.78 and map to "fs". "video_size_1_1" maps to "1x1". VGA and any unknown value are 640/480
     * = 1.333 and map to "4x3". A null size maps to "fs".
     */
    public String videoSizeToRatio(String sizeType) {
        if (sizeType == null) return "fs";

        int width, height;
        if (sizeType.equals("video_size_uhd")) {
            width = 3840; height = 2160;
        } else if (sizeType.equals("video_size_fhd")) {
            width = 1920; height = 1080;
        } else if (sizeType.equals("video_size_1_1")) {
            width = 1440; height = 1440;
        } else if (sizeType.equals("video_size_hd")) {
            width = 1280; height = 720;
        } else {
            // "video_size_vga" and any other value
            width = 640; height = 480;
        }

        double ratio = width / (double) height;
        if (Math.abs(ratio - 1.0) < 0.05) {
            return "1x1";
        } else if (Math.abs(ratio - (4.0f / 3.0f)) < 0.05) {
            return "4x3";
        } else {
            return "fs";
        }
    }


    public MainUI getMainUi() {
        return this.mainUi;
    }

    public boolean isCapturing() {
        return this.capturing;
    }

    public boolean isMeteringSelected() {
        // A missing moreButton counts as not selected.
        if (moreButton == null) return false;
        return moreButton.isSelected();
    }

    public StorageUtils getStorageUtils() {
        return this.storageUtils;
    }

    public boolean hasStickers() {
        // Returns false when there is no sticker view, as well as when its bank is empty.
        return stickerView != null
                && stickerView.getBank().size() != 0;
    }

    public void scheduleHideGallery() {
        this.effectCounter = 1;

        // The thumbnail is hidden 3000 ms after this call. effectCounter is set to 1 before
        // scheduling so that isHideGalleryPending reports the pending hide from the moment it is
        // queued.
        focusTimer.schedule(focusResetTask = new TimerTask() {
            public void run() {
                CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // 检查任务是否还有效
                        if (CameraPreviewActivity.this.focusResetTask != null) {
                            Animation hideAnimation = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.anim_gallery_scale_in);
                            galleryThumbnail2.startAnimation(hideAnimation);
                            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    galleryThumbnail2.setVisibility(View.INVISIBLE);
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    }
                });
            }
        }, 3000);
    }

    public void cancelHideGallery() {
        if (isHideGalleryPending()) {
            if (focusResetTask != null) {
                focusResetTask.cancel();
                focusResetTask = null;
            }
            this.effectCounter = 0;
        }
    }

    public boolean isHideGalleryPending() {
        return effectCounter == 1;
    }

    public void showGalleryThumbnail() {
        // The thumbnail is shown only while capturing is set and either isBusy or isCapturing is
        // set. isCapturing is consumed here, and any earlier hide is replaced by a new 3 s hide.
        if (capturing) {
            if (isBusy || isCapturing) {
                isCapturing = false;
                galleryThumbnail2.setVisibility(View.VISIBLE);
                Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_gallery_scale_out);
                galleryThumbnail2.startAnimation(showAnimation);
                if (isHideGalleryPending()) {
                    cancelHideGallery();
                }
                scheduleHideGallery();
            }
        }
    }

    public boolean isFeatureSupported() {
        // Requires API 21 or later, the large-memory flag and touch focus support. All three must
        // hold.
        return Build.VERSION.SDK_INT >= 21 && isProCapable() && this.cameraView.isTouchFocusSupported();
    }

    public boolean isProCapable() {
        return this.hasLargeMemory;
    }

    private void showExposureBar(long delay) {
        if (exposureSeekBar2 != null) {
            exposureSeekBar2.setVisibility(View.VISIBLE);
            exposureIconLeft.setVisibility(View.VISIBLE);
            exposureIconRight.setVisibility(View.VISIBLE);
        }
        if (exposureButton != null) {
            exposureButton.setVisibility(View.INVISIBLE);
        }
        this.burstIndex = 1;

        autoFocusTimer.schedule(exposureBarTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Same guard as the gallery hide: hideExposureBar nulls exposureBarTask,
                        // so a run already queued on the UI thread leaves the bar alone.
                        if (exposureBarTask != null) {
                            burstIndex = 0;
                            if (exposureSeekBar2 != null) {
                                exposureSeekBar2.setVisibility(View.INVISIBLE);
                                exposureIconLeft.setVisibility(View.INVISIBLE);
                                exposureIconRight.setVisibility(View.INVISIBLE);
                            }
                            if (exposureButton != null) {
                                exposureButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        }, delay);
    }

    public boolean isExposureBarShown() {
        return this.burstIndex == 1;
    }

    public void hideExposureBar() {
        if (isExposureBarShown()) {
            if (exposureBarTask != null) {
                exposureBarTask.cancel();
                exposureBarTask = null;
            }
            this.burstIndex = 0;
            exposureSeekBar2.setVisibility(View.INVISIBLE);
            exposureIconLeft.setVisibility(View.INVISIBLE);
            exposureIconRight.setVisibility(View.INVISIBLE);
            if (exposureButton.isSelected()) {
                exposureButton.setVisibility(View.INVISIBLE);
            } else {
                exposureButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isTimerPending() {
        return this.clickCount == 1;
    }

    public void scheduleDelayedTask(TimerTask task) {
        if (isTimerPending()) {
            cancelDelayedTask();
        }
        this.clickCount = 1;
        // Any previous task is cancelled first, so at most one delayed task is pending, and it
        // fires after 10000 ms (10 s). Timer.schedule throws IllegalStateException for a task that
        // was already scheduled or cancelled, so callers must pass a fresh TimerTask each time.
        autoTimer.schedule(delayedTask = task, 10000);
    }

    public void cancelDelayedTask() {
        if (isTimerPending()) {
            if (delayedTask != null) {
                delayedTask.cancel();
                delayedTask = null;
            }
            this.clickCount = 0;
        }
    }

    private void exitProMode() {
        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_pro_off");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout proMode = (RelativeLayout) findViewById(R.id.pro_mode);
        proMode.setVisibility(View.INVISIBLE);
        settingValues.set(2, "pro_off");
        // Night stays "night_on" if it was on. Any other value, including "night_useless" from
        // enterProMode, becomes "night_off". Collage is always reset to "collage_off".
        if (!settingValues.get(12).equals("night_on")) {
            settingValues.set(12, "night_off");
        }
        settingValues.set(11, "collage_off");
        moreAdapter.notifyDataSetChanged();

        cameraIdle = true;
        bottomBar.setVisibility(View.GONE);
        mainUi.layoutVideoTime();
        beautyButton.setVisibility(View.VISIBLE);
        filterButton2.setVisibility(View.VISIBLE);
        stickerButton.setVisibility(View.INVISIBLE);
        if (glRender != null) {
            if (glRender.isFrontCamera()) {
                flashButton2.setClickable(true);
                flashButton2.setImageResource(R.drawable.ic_flash_off);
                frontFlashMode = "front_flash_off";
            }
        }
        resetPanels();
        if (glRender != null) {
            if (glRender.isFrontCamera()) {
                // Only the front camera gets its saved beauty level back, defaulting to 3. This
                // runs after resetPanels so that the restored level is the last one set.
                int savedLevel = prefs.getInt(PreferenceKeys.getBeautyLevelKey(), 3);
                setBeautyLevel(savedLevel);
            }
        }
        updateFlashLayoutVisibility();
        // The focus cancel is posted to run 100 ms later, after the layout changes above.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraView.cancelCameraFocus();
            }
        }, 100);
    }

    private void enterProMode() {
        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_pro");
        // The exposure bar, bottom panel, exposure lock, food mode and night mode are all left
        // before pro mode starts, so none of them stays active underneath it.
        if (isExposureBarShown()) {
            hideExposureBar();
        }
        if (capturing) {
            hideBottomPanel();
        }
        if (exposureButton.isSelected()) {
            unlockExposure();
        }
        if (isFoodOn()) {
            exitFoodMode();
        }
        if (settingValues.get(12).equals("night_on")) {
            exitNightMode();
        }
        // Indices 12 and 11 of settingValues hold the night and collage entries. "_useless" marks
        // them unavailable while pro mode is on, and exitProMode writes them back.
        settingValues.set(12, "night_useless");
        settingValues.set(11, "collage_useless");
        moreAdapter.notifyDataSetChanged();

        cameraIdle = false;
        // The pro layout is applied 300 ms after the tear-down steps above. The focus cancel is
        // posted at 400 ms, so it runs after this layout runnable.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this);
                RelativeLayout proMode = (RelativeLayout) findViewById(R.id.pro_mode);
                proMode.setVisibility(View.VISIBLE);
                settingValues.set(2, "pro_on");
                moreAdapter.notifyDataSetChanged();

                resetToDefaultMode();
                ((TextView) findViewById(R.id.tv_pro_mode)).setText(getResources().getString(R.string.pro_mode));
                bottomBar.setVisibility(View.VISIBLE);
                mainUi.layoutVideoTime();

                applyFilterButton.setVisibility(View.INVISIBLE);
                beautyButton.setVisibility(View.INVISIBLE);
                filterButton2.setVisibility(View.INVISIBLE);
                stickerButton.setVisibility(View.INVISIBLE);
                if (glRender != null) {
                    // The front camera has no usable flash in pro mode: a lit LED is turned off
                    // and the button is disabled until exitProMode makes it clickable again.
                    if (glRender.isFrontCamera()) {
                        if (flashButton2.isSelected()) {
                            turnLedOff();
                        }
                        flashButton2.setClickable(false);
                        flashButton2.setImageResource(R.drawable.ic_flash_useless);
                    }
                }

                String isoStr = prefs.getString(PreferenceKeys.getIsoKey(), "auto");
                String exposureStr = prefs.getString(PreferenceKeys.getExposureKey(), "auto");
                String sceneStr = prefs.getString(PreferenceKeys.getSceneKey(), "none");
                String colorStr = prefs.getString(PreferenceKeys.getColorKey(), "auto");
                String focusStr = prefs.getString(PreferenceKeys.getFocusModeKey(), "focus_mode_auto");


                firstLabel.setText(StringUtils.toDisplayName(isoStr));
                modeTextTwo.setText(StringUtils.toDisplayName(exposureStr));
                // A stored "none" scene is shown as "standard".
                if (sceneStr.equals("none")) {
                    sceneStr = "standard";
                }
                marqueeTextView.setText(StringUtils.toDisplayName(sceneStr));
                effectNameText.setText(StringUtils.toDisplayName(colorStr));
                beautyNameView.setText("0");
                // Strips the "focus_mode_" prefix, so "focus_mode_auto" is shown as "auto". A
                // stored value shorter than the prefix would throw
                // StringIndexOutOfBoundsException.
                focusLabel.setText(StringUtils.toDisplayName(focusStr.substring("focus_mode_".length(), focusStr.length())));

                // Only the scene-mode query is wrapped: any exception here hides glassesLayout and
                // setup continues. The later queries are not guarded.
                try {
                    if (cameraView != null) {
                        List<String> scenes = cameraView.getSceneModes();
                        if (scenes != null) {
                            // Each list is filled only while it is empty, so entering pro mode
                            // again does not add duplicate entries. Modes reported by the camera
                            // stay in place until the lists are cleared elsewhere.
                            if (isoNames.size() == 0) {
                                for (String scene : scenes) {
                                    isoNames.add(scene);
                                }
                                isoAdapter.notifyDataSetChanged();
                            }
                        } else {
                            glassesLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    glassesLayout.setVisibility(View.GONE);
                }

                List<String> filters = cameraView.getFlashModes();
                if (filters != null) {
                    if (sceneNames.size() == 0) {
                        for (String filter : filters) {
                            // Only modes that the adapter has an icon for are listed; any other
                            // mode the camera reports is dropped.
                            if (sceneAdapter.getResourceIds().containsKey(filter)) {
                                sceneNames.add(filter);
                            }
                        }
                        sceneAdapter.notifyDataSetChanged();
                    }
                } else {
                    filterLayout.setVisibility(View.GONE);
                }
                List<String> whiteBalance = cameraView.getWhiteBalanceModes();
                if (whiteBalance != null) {
                    if (filterNames.size() == 0) {
                        for (String wb : whiteBalance) {
                            if (whiteBalanceAdapter.getResourceIds().containsKey(wb)) {
                                filterNames.add(wb);
                            }
                        }
                        whiteBalanceAdapter.notifyDataSetChanged();
                    }
                } else {
                    effectLayout.setVisibility(View.GONE);
                }
                List<String> effects = cameraView.getColorEffects();
                if (effects != null) {
                    if (colorItems.size() == 0) {
                        for (String effect : effects) {
                            if (colorAdapter.getResourceIds().containsKey(effect)) {
                                colorItems.add(effect);
                            }
                        }
                        colorAdapter.notifyDataSetChanged();
                    }
                } else {
                    colorLayout.setVisibility(View.GONE);
                }
                if (glRender != null) {
                    if (glRender.isFrontCamera()) {
                        colorBar.setVisibility(View.GONE);
                    } else {
                        colorBar.setVisibility(View.VISIBLE);
                    }
                }

                initExposureSlider();

                List<String> focusModes = cameraView.getFocusModes();
                if (focusModes != null) {
                    if (filterNames2.size() == 0) {
                        for (String filterName : focusModes) {
                            if (focusAdapter.getResourceIds().containsKey(filterName)) {
                                filterNames2.add(filterName);
                            }
                        }
                        focusAdapter.notifyDataSetChanged();
                    }
                }
                setBeautyLevel(0);
                isAutoExposure = true;
                if(hasStickers()){
                    stickerView.removeAllStickers();
                }
                resetToDefaultMode();
            }
        }, 300);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraView != null) {
                    cameraView.cancelCameraFocus();
                }
            }
        }, 400);
    }


}
