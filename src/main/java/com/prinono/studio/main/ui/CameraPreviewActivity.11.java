package com.prinono.studio.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.camera.s9.camera.R;
import com.image.singleselector.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.DownloadEffectAdapter;
import com.prinono.studio.main.shader.OnlineEffectAdapter;
import com.prinono.studio.main.shader.OnlineFrameEffectAdapter;
import com.prinono.studio.main.shader.OnlineGlassesEffectAdapter;
import com.prinono.studio.main.shader.OnlineNewEffectAdapter;
import com.prinono.studio.main.shader.OnlineScenesEffectAdapter;
import com.prinono.studio.main.shader.OnlineSummerEffectAdapter;
import com.prinono.studio.main.shader.hardcode.DemoConstants;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.adapter.ColorAdapter;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.module.CircleProgressBar;
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.util.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    public static CameraPreviewActivity instance;
    private LinearLayout bottomLayout;
    private LinearLayout filterLayout;
    private LinearLayout glassesLayout;
    private LinearLayout effectLayout;
    private LinearLayout colorLayout;
    private CircleProgressBar recordProgressBar;
    private CircleImageView galleryThumbnail;
    private ImageButton switchCameraButton;
    private ImageButton captureButton;
    private ImageButton ratioButton;
    public MoreAdapter moreAdapter;
    private ImageButton exposureButton2;
    private ImageButton filterButton2;
    private FilterAdapter filterAdapter;
    private ImageButton filterButton;
    private ImageButton flashButton2;
    private boolean isCollageMode;
    private ImageButton colorTemperatureButton;
    private ImageButton exposureButton;
    private ImageButton moreButton;
    private FrameLayout aspectButtonFrame;
    private ImageButton beautyButton;
    private ImageButton stickerButton;
    private LinearLayout exposureLayout;
    private TextView countdownText;
    private CircleImageView galleryThumbnail2;
    public boolean beautyEnabled;
    private SeekBar exposureSeekBar2;
    private ImageView exposureIconLeft;
    private ImageView exposureIconRight;
    private ScrollView effectScrollView;
    private FrameLayout cameraHintLayout;
    /**
     * Static, and cleared together with exposureLocked on every onPause.
     */
    public static boolean focusLocked;
    public static boolean exposureLocked;
    private RecyclerView stickerRecycler;
    private StickerAdapter stickerAdapter;
    private StickerTabAdapter stickerTabAdapter;
    private ImageButton focusButton;
    private CameraView cameraView;
    // 主界面
    private MainUI mainUi;
    public boolean isCapturing;
    public boolean isProcessing;
    /**
     * Rebuilt on every resume: "delete" first, then the downloaded effect file names, padded with
     * "null" to at least 20 entries.
     */
    private ArrayList<String> deleteEffectNames = new ArrayList<>();
    public static float accelX;
    public static float accelY;
    private OnlineGlassesEffectAdapter onlineGlassesAdapter;
    private OnlineEffectAdapter onlineEffectAdapter;
    private OnlineScenesEffectAdapter onlineScenesAdapter;
    private OnlineNewEffectAdapter onlineNewAdapter;
    private OnlineSummerEffectAdapter onlineSummerAdapter;
    private FloatingCameraButton floatingCameraButton;
    private FrameLayout filterPanel;
    private RecyclerView filterRecyclerView;
    private DownloadEffectAdapter downloadAdapter;
    // 选中的在线效果
    private HardCodeData.EffectOnLineItem selectedOnlineEffect = null;
    private HardCodeData.EffectItem currentEffect = null;
    public static float screenAspectRatio;  // 屏幕宽高比
    /**
     * Cleared in onStop when the share flag was set.
     */
    public static String currentEffectTag = "";
    private GLRender glRender;
    private boolean isFlashEnabled = false;
    private TakePhotoButton takePhotoButton;
    /**
     * True while the bottom panel is up. showBottomPanel and hideBottomPanel each run only from
     * the opposite state.
     */
    private boolean capturing = false;
    private FrameLayout cameraContainer;
    private boolean beautyPanelShown = false;
    private volatile int captureState = 0;
    private OrientationEventListener orientationListener;
    private SensorManager sensorManager;
    private Sensor gyroSensor;
    private final Timer uiTimer = new Timer();
    private long lastActionTime;
    private boolean isCountingDown = false;
    private int currentIndex;
    private File outputFile;

    // 获取延迟时间（毫秒）
    public long getDelayMillis() {
        String value = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PreferenceKeys.timerKey(), "0");
        try {
            return Integer.parseInt(value) * 1000L;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private MarqueeTextView marqueeTextView;
    private List<String> colorItems;
    private ColorAdapter colorAdapter;
    private OnlineFrameEffectAdapter onlineFrameAdapter;

    /**
     * Runs only while capturing is false, then sets it to true, so a second call before
     * hideBottomPanel does nothing. The lift for the capture button, progress bar, countdown text
     * and filter row depends on the aspect-ratio band and on whether effectScrollView is shown.
     * With it shown, every band uses a value 80 larger, so 157 becomes 237.
     */
    private void showBottomPanel() {
        if (!capturing) {
            float cameraContainerTranslationY;
            cancelToast();
            hideRecordTimeText();
            hideExposureBar();
            cameraContainer.setVisibility(View.VISIBLE);
            cameraContainer.animate().setDuration(250).translationY(0);
            capturing = true;
            if (colorTemperatureButton.isSelected()) {
                findViewById(R.id.sb_color_temperature).setVisibility(View.INVISIBLE);
            }
            colorTemperatureButton.setVisibility(View.INVISIBLE);
            beautyButton.setVisibility(View.INVISIBLE);
            filterButton2.setVisibility(View.INVISIBLE);
            galleryThumbnail.setVisibility(View.INVISIBLE);
            stickerButton.setVisibility(View.INVISIBLE);
            galleryThumbnail2.setVisibility(View.INVISIBLE);
            ratioButton.setVisibility(View.INVISIBLE);
            if (glRender != null && glRender.isFrontCamera() && flashButton2 != null && flashButton2.isSelected()) {
                exposureSeekBar2.setVisibility(View.INVISIBLE);
                exposureButton.setVisibility(View.INVISIBLE);
                exposureIconLeft.setVisibility(View.INVISIBLE);
                exposureIconRight.setVisibility(View.INVISIBLE);
            }
            // A null effectScrollView counts as hidden and takes the smaller offsets.
            if (effectScrollView == null || effectScrollView.getVisibility() != View.VISIBLE) {
                // The bands are checked in order: above 2.05, above 1.9 up to 2.05, above 1.8,
                // above 1.52, then the rest. The two tallest bands add 10 on a full-screen device
                // with a visible navigation bar. The band above 1.8 looks only at the navigation
                // bar and adds 46 when it is visible.
                if (screenAspectRatio > 2.05) {
                    if (ScreenUtils.isFullScreenDevice(this) && ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.a(167);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.a(157);
                    }
                } else if (screenAspectRatio > 1.9 && screenAspectRatio <= 2.05) {
                    if (ScreenUtils.isFullScreenDevice(this) && ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.a(157);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.a(147);
                    }
                } else if (screenAspectRatio > 1.8) {
                    if (ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.a(158);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.a(112);
                    }
                } else if (screenAspectRatio > 1.52) {
                    cameraContainerTranslationY = -ConvertUtils.a(167);
                } else {
                    cameraContainerTranslationY = -ConvertUtils.a(187);
                }
            } else {
                if (screenAspectRatio > 2.05) {
                    if (ScreenUtils.isFullScreenDevice(this) && ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.a(247);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.a(237);
                    }
                } else if (screenAspectRatio > 1.9 && screenAspectRatio <= 2.05) {
                    if (ScreenUtils.isFullScreenDevice(this) && ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.a(237);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.a(227);
                    }
                } else if (screenAspectRatio > 1.8) {
                    if (ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.a(238);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.a(192);
                    }
                } else if (screenAspectRatio > 1.52) {
                    cameraContainerTranslationY = -ConvertUtils.a(247);
                } else {
                    cameraContainerTranslationY = -ConvertUtils.a(267);
                }
            }
            // Cancels the capture button's running animation, so a half-finished hide does not
            // keep moving it while the new translation starts. The other views are not cancelled.
            takePhotoButton.animate().cancel();
            // startListener is attached to both the button and the progress bar animators, so it
            // receives callbacks from each.
            takePhotoButton.animate().setListener(startListener).translationY(cameraContainerTranslationY).scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
            takePhotoButton.setActive(false);
            recordProgressBar.animate().setListener(startListener).translationY(cameraContainerTranslationY).scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
            countdownText.animate().translationY(cameraContainerTranslationY).setDuration(250).start();
            if (filterButton.getVisibility() == View.VISIBLE) {
                // When filterButton is visible, the second gallery thumbnail sits a further 45 dp
                // higher. Duration 0 moves it at once instead of sliding.
                galleryThumbnail2.animate().translationY(cameraContainerTranslationY - DensityUtil.dpToPx(this, 45)).setDuration(0).start();
            } else {
                galleryThumbnail2.animate().translationY(cameraContainerTranslationY).setDuration(0).start();
            }
            findViewById(R.id.filter_auxiliary_layout).animate().translationY(cameraContainerTranslationY).setDuration(0).start();
        }
    }

    /**
     * Mirrors showBottomPanel. It runs only while capturing is true, puts the moved views back to
     * translation 0 and scale 1, and clears the sticker selection.
     */
    private void hideBottomPanel() {
        if (capturing) {
            if (isHideGalleryPending()) {
                cancelHideGallery();
            }
            cameraContainer.animate().setDuration(250).translationY(ScreenUtils.getScreenHeight());
            cameraContainer.setVisibility(View.GONE);
            capturing = false;
            if (colorTemperatureButton.isSelected()) {
                findViewById(R.id.sb_color_temperature).setVisibility(View.VISIBLE);
            }
            // Food mode brings back the color temperature button in place of the beauty button.
            if (isFoodOn()) {
                colorTemperatureButton.setVisibility(View.VISIBLE);
            } else {
                beautyButton.setVisibility(View.VISIBLE);
            }
            if (glRender != null && glRender.isFrontCamera() && flashButton2 != null && flashButton2.isSelected()) {
                exposureSeekBar2.setVisibility(View.VISIBLE);
                exposureButton.setVisibility(View.INVISIBLE);
                exposureIconLeft.setVisibility(View.VISIBLE);
                exposureIconRight.setVisibility(View.VISIBLE);
            }
            filterButton2.setVisibility(View.VISIBLE);
            galleryThumbnail.setVisibility(View.VISIBLE);
            if (beautyEnabled || isFoodOn()) {
                stickerButton.setVisibility(View.INVISIBLE);
            } else {
                stickerButton.setVisibility(View.INVISIBLE);
            }
            galleryThumbnail2.setVisibility(View.VISIBLE);
            // ratioButton is restored only in collage mode. Outside it, the button stays INVISIBLE
            // as showBottomPanel left it.
            if (isCollageMode && ratioButton != null) {
                ratioButton.setVisibility(View.VISIBLE);
            }
            aspectButtonFrame.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            takePhotoButton.animate().cancel();
            takePhotoButton.animate().setListener(endListener).translationY(0).scaleX(1).scaleY(1).setDuration(250).start();
            recordProgressBar.animate().setListener(endListener).translationY(0).scaleX(1).scaleY(1).setDuration(250).start();
            countdownText.animate().translationY(0).setDuration(250).start();
            galleryThumbnail2.animate().translationY(0).setDuration(0).start();
            stickerAdapter.clearSelection();
            // Must follow capturing = false above, because adjustFilterLayoutOffset does nothing
            // while capturing is true.
            adjustFilterLayoutOffset();
        }
    }

    /**
     * Places filter_auxiliary_layout by the gap between the tpb and bottom_bar top margins, plus a
     * band constant. With a tpb top margin of 900 and a bottom_bar margin of 700 the gap is 200.
     * In the tallest band, on a full-screen device with a hidden navigation bar, the offset is
     * then -200 - ConvertUtils.a(62). There is no 1.52 band here: every ratio of 1.8 or below uses
     * 54.
     */
    private void adjustFilterLayoutOffset() {
        if (!capturing) {
            RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) findViewById(R.id.bottom_bar).getLayoutParams();
            RelativeLayout.LayoutParams tpbParams = (RelativeLayout.LayoutParams) findViewById(R.id.tpb).getLayoutParams();
            float translationY;
            if (screenAspectRatio > 2.05) {
                if (ScreenUtils.isFullScreenDevice(this) && !ScreenUtils.navigationBarVisible) {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.a(62);
                } else {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.a(63);
                }
            } else if (screenAspectRatio > 1.9 && screenAspectRatio <= 2.05) {
                if (ScreenUtils.isFullScreenDevice(this) && !ScreenUtils.navigationBarVisible) {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.a(62);
                } else {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.a(63);
                }
            } else if (screenAspectRatio > 1.8) {
                if (ScreenUtils.navigationBarVisible) {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.a(70);
                } else {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.a(70);
                }
            } else {
                translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.a(54);
            }
            findViewById(R.id.filter_auxiliary_layout).animate().translationY(translationY).setDuration(0).start();
        }
    }

    /**
     * Sensor removal and analytics happen at once, and the rest of the teardown waits 200 ms on
     * the decor view. focusLocked and exposureLocked are static and are cleared immediately,
     * before that runnable runs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
        }
        MobclickAgent.onPageEnd("CameraPreviewActivity");
        MobclickAgent.onPause(this);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSleepTimer();
                try {
                    if (orientationListener != null) {
                        orientationListener.disable();
                    }
                } catch (Exception e) {
                }
                if (cameraView != null) {
                    cameraView.pausePreview();
                }
                // Video is stopped only when the preview is ready and isFlashEnabled is set.
                if (isPreviewReady() && isFlashEnabled) {
                    stopRecordingVideo();
                }
                if (isHideGalleryPending()) {
                    cancelHideGallery();
                }
                if (isExposureBarShown()) {
                    hideExposureBar();
                }
                if (isTimerPending()) {
                    cancelDelayedTask();
                }
                if (exposureButton.isSelected()) {
                    unlockExposure();
                }
                if (moreButton.isSelected()) {
                    hideMorePanel();
                }
                hideCollageBackground();
                if (onlineEffectAdapter != null) {
                    onlineEffectAdapter.resetDownloadStates();
                }
                if (onlineGlassesAdapter != null) {
                    onlineGlassesAdapter.refreshDownloadStates();
                }
                if (onlineScenesAdapter != null) {
                    onlineScenesAdapter.cancelAllDownloads();
                }
                if (onlineFrameAdapter != null) {
                    onlineFrameAdapter.cancelPendingDownloads();
                }
                if (onlineNewAdapter != null) {
                    onlineNewAdapter.cancelDownloads();
                }
                if (onlineSummerAdapter != null) {
                    onlineSummerAdapter.resetDownloads();
                }
                if (stickerTabAdapter != null) {
                    stickerTabAdapter.clearPendingDownloads();
                }
            }
        }, 200);
        focusLocked = false;
        exposureLocked = false;
    }

    /**
     * Sensor registration and analytics happen at once. Camera resume and the UI refresh wait 200
     * ms, matching the delay in onPause. Everything in that runnable shares one try, so the first
     * exception skips all later steps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
        }
        MobclickAgent.onPageStart("CameraPreviewActivity");
        MobclickAgent.onResume(this);
        try {
            refreshGalleryThumbnail();
        } catch (Exception e) {
        }
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (orientationListener != null) {
                        orientationListener.enable();
                    }
                    if (cameraView != null) {
                        cameraView.resumePreview();
                    }
                    mainUi.refreshLayout();
                    // Flash mode is applied or restored only outside collage mode. Food mode takes
                    // applyFlashMode.
                    if (!isCollageMode) {
                        if (isFoodOn()) {
                            applyFlashMode();
                        } else {
                            restoreFlashMode();
                        }
                    }
                    applyExposureCompensation();
                    if (!isCollageMode) {
                        mainUi.updateRatioButtons();
                    }
                    // The exposure slider and panel reset run only when pro mode is on.
                    if (isProOn()) {
                        initExposureSlider();
                        resetPanels();
                    }
                    if (glRender != null) {
                        if (glRender.isFrontCamera()) {
                            if (switchCameraButton != null) {
                                switchCameraButton.setImageResource(R.drawable.ic_switch_camera_sel);
                            }
                        } else {
                            if (switchCameraButton != null) {
                                switchCameraButton.setImageResource(R.drawable.ic_switch_camera);
                            }
                        }
                    }
                    refreshSettingValues();
                    startSleepTimer();
                    if (filterAdapter != null) {
                        filterAdapter.notifyDataSetChanged();
                    }
                    updateVideoSizeIcons();
                } catch (Exception e) {
                }
            }
        }, 200);
        // This flag is reset on each resume. onStop acts on it only if something set it to true
        // after this point, while the activity was in front.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("share_to_get_sticker", false).apply();
        // Both branches rebuild deleteEffectNames the same way. It starts with "delete", then
        // every file name in the online effect directory, then "null" entries until the list holds
        // 20. With 5 files that is 1 + 5 + 14 = 20 entries. With 19 or more files no padding is
        // added and the list grows past 20. Only this branch goes on to restore or clear the
        // selection.
        boolean showFlag = beautyPanelShown;
        try {
            if (showFlag) {
                deleteEffectNames.clear();
                deleteEffectNames.add("delete");
                File dir = new File(DemoConstants.getOnlineEffectDir());
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files.length > 0) {
                        for (int j = 0; j < files.length; j++) {
                            deleteEffectNames.add(files[j].getName());
                        }
                    }
                }
                // 不足 20 项时用 "null" 占位
                if (deleteEffectNames.size() < 20) {
                    int diff = 20 - deleteEffectNames.size();
                    for (int m = 0; m < diff; m++) {
                        deleteEffectNames.add("null");
                    }
                }
                downloadAdapter.setItems(deleteEffectNames);
                int count = deleteEffectNames.size();
                if (count > 0) {
                    boolean found = false;
                    for (int k = 0; k < count; k++) {
                        // This is a substring test on each entry, so any entry whose name merely
                        // contains selectedOnlineEffect.name counts as found. A null
                        // selectedOnlineEffect leaves found false, and every selection is then
                        // cleared below.
                        if (selectedOnlineEffect != null && deleteEffectNames.get(k).contains(selectedOnlineEffect.name)) {
                            found = true;
                        }
                    }
                    // No entry matches the selected online effect. The aspect frame click is
                    // replayed, and every online adapter and the download adapter drop their
                    // selection. If one of these calls throws, the catch below swallows it and the
                    // remaining clears are skipped.
                    if (!found) {
                        aspectButtonFrame.performClick();
                        onlineGlassesAdapter.clearSelection();
                        onlineScenesAdapter.clearSelection();
                        onlineFrameAdapter.clearSelection();
                        onlineNewAdapter.clearSelection();
                        onlineSummerAdapter.clearSelection();
                        downloadAdapter.clearSelection();
                    } else {
                        // Selects the first matching position. Later entries that also contain the
                        // name are ignored.
                        for (int k = 0; k < count; k++) {
                            if (selectedOnlineEffect != null && deleteEffectNames.get(k).contains(selectedOnlineEffect.name)) {
                                downloadAdapter.setSelectedPosition(k);
                                break;
                            }
                        }
                    }
                } else {
                    aspectButtonFrame.performClick();
                    onlineGlassesAdapter.clearSelection();
                    onlineScenesAdapter.clearSelection();
                    onlineFrameAdapter.clearSelection();
                    onlineNewAdapter.clearSelection();
                    onlineSummerAdapter.clearSelection();
                    downloadAdapter.clearSelection();
                }
            } else {
                // The selection is dropped before the list is rebuilt, and nothing in this branch
                // sets it again.
                downloadAdapter.clearSelection();
                deleteEffectNames.clear();
                deleteEffectNames.add("delete");
                File dir = new File(DemoConstants.getOnlineEffectDir());
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files.length > 0) {
                        for (int j = 0; j < files.length; j++) {
                            deleteEffectNames.add(files[j].getName());
                        }
                    }
                }
                if (deleteEffectNames.size() < 20) {
                    int diff = 20 - deleteEffectNames.size();
                    for (int i1 = 0; i1 < diff; i1++) {
                        deleteEffectNames.add("null");
                    }
                }
                downloadAdapter.setItems(deleteEffectNames);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flash controls are hidden only for the front camera in pro mode. Any exception, such as a
     * null glRender in that mode, leaves the layout as it was.
     */
    private void updateFlashLayoutVisibility() {
        try {
            if (isProOn()) {
                if (glRender.isFrontCamera()) {
                    findViewById(R.id.flash_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.flash_layout).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.flash_layout).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * When the share flag was set since the last resume, the current effect tag is cleared and the
     * share dialog is suppressed. The floating button position is saved on every stop, as two
     * separate apply() calls.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("share_to_get_sticker", false)) {
            currentEffectTag = "";
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("not_show_share_dialog", true).apply();
        }
        FloatingCameraButton fcb = findViewById(R.id.floating_camera_button);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("float_button_position_x", fcb.getFloatButtonPositionX()).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("float_button_position_y", fcb.getFloatButtonPositionY()).apply();
    }

    /**
     * The finish_onepixel_activity broadcast goes out 1500 ms after every focus change, whether
     * focus is gained or lost. Permissions are requested and the navigation bar state is refreshed
     * only on gain.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent finishIntent = new Intent("finish_onepixel_activity");
                    sendBroadcast(finishIntent);
                }
            }, 1500);
        } catch (Exception e) {
        }
        if (hasFocus) {
            requestCameraPermissions();
            // Stored in the static ScreenUtils.navigationBarVisible, which the offset tables in
            // showBottomPanel and adjustFilterLayoutOffset read. They use the last value seen on
            // focus gain.
            ScreenUtils.navigationBarVisible = ScreenUtils.isNavigationBarVisible(this);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraHintLayout != null) {
                        // The hint is hidden 250 ms later for the default rear camera setting and
                        // 750 ms later otherwise, about 450 or 950 ms after focus is gained. A
                        // missing preference counts as rear.
                        String cameraKey = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getString(PreferenceKeys.defaultCameraKey(), "default_rear_camera");
                        if (cameraKey.equals("default_rear_camera")) {
                            cameraHintLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraHintLayout.setVisibility(View.GONE);
                                }
                            }, 250);
                        } else {
                            cameraHintLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraHintLayout.setVisibility(View.GONE);
                                }
                            }, 750);
                        }
                    }
                    if (ScreenUtils.navigationBarVisible && Build.VERSION.SDK_INT >= 21) {
                        BarUtils.a(CameraPreviewActivity.this, getResources().getColor(R.color.primary_background));
                    }
                }
            }, 200);
        }
    }
}
