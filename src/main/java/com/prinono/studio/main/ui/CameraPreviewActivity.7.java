package com.prinono.studio.main.ui;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.filter.helper.FilterResourceHelper;
import com.prinono.studio.main.filter.helper.FilterType;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.glessential.GLRootView;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.sticker.StickerView;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.adapter.WhiteBalanceAdapter;
import com.prinono.studio.main.ui.module.CircleProgressBar;
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.util.ButtonUtils;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.ScreenUtils;
import com.prinono.studio.main.util.StorageUtils;
import com.prinono.studio.main.util.StringUtils;
import com.prinono.studio.main.util.ToastCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview screen. The mode flags, recording flags, tap-to-shoot rectangle and effect tag
 * are static, so every instance of this activity shares one copy. The remaining state belongs to a
 * single instance.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener,
        View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {
    /**
     * Decides what the shutter and flash buttons do. In video mode the flash toggles only between
     * off and torch; in photo mode it cycles through the list built in the flash listener. Being
     * static, it is not reset when a new instance is created.
     */
    private static boolean isVideoMode;
    /**
     * A ratio above 1.8 selects the _s8 variant of every shutter drawable in this class.
     */
    public static float screenAspectRatio;
    public static CameraPreviewActivity instance;
    // Screen area whose tap triggers the shutter
    public static float touchRectLeft;
    public static float touchRectTop;
    public static float touchRectRight;
    public static float touchRectBottom;
    public static String currentEffectTag = "";
    /**
     * While true, the gallery button pauses and resumes the recording instead of opening the
     * gallery.
     */
    public static boolean isRecording;
    public static boolean isRecordingPaused;
    /**
     * Starts true. While false, clicks on flash, LED, camera switch, video switch and gallery are
     * ignored.
     */
    public static boolean cameraReady = true;
    private RecyclerView stickerListView;
    private ScrollView effectScrollView;
    private ImageButton switchCameraButton;
    private TakePhotoButton takePhotoButton;
    private ImageButton flashButton;
    private CircleImageView switchVideoButton;
    private ImageButton ledButton;
    private ImageButton collageButton;
    private ImageButton moreButton;
    private LinearLayout cancelProModeLayout;
    private ImageButton exposureLockButton;
    private FrameLayout removeFilterButton;
    private FrameLayout removeStickerButton;
    private ImageButton compareButton;
    private ImageButton randomFilterButton;
    private CircleImageView galleryButton;
    private FloatingCameraButton floatingCameraButton;
    private ImageButton homeButton;
    private ImageButton filterButton;
    public boolean isCapturing;
    private CameraStaggeredGridLayoutManager staggeredLayoutManager;
    private LinearLayoutManager galleryLayoutManager;
    private GLRender glRender;
    private TimerTask timerTask;
    private long lastTimestamp;
    private OrientationEventListener orientationListener;
    private ImageButton colorTemperatureButton;
    private ImageButton beautyButton;
    private ImageButton autoCollageButton;
    private ImageButton stickerButton;
    private TextView photoCountText;
    private StickerView stickerView;
    private GLRootView glRootView;
    private MainUI mainUi;
    private RelativeLayout previewContainer;
    private LinearLayout bottomLayout;
    private FilterAdapter filterAdapter;
    public boolean isBusy;
    private MarqueeTextView marqueeTextView;
    private List<String> isoValues;
    private List<String> whiteBalanceValues;
    private WhiteBalanceAdapter whiteBalanceAdapter;
    private RecyclerView whiteBalanceRecyclerView;
    private TimerTask countdownTask;
    private AudioManager audioManager;
    private TimerTask hideTask;
    private File outputFile;
    private View captureView;
    private ImageButton isoButton;
    private ImageButton exposureButton;
    private ImageButton whiteBalanceButton;
    private ImageButton focusButton;
    private LinearLayout proSettingsLayout;
    public MoreAdapter moreAdapter;
    private long lastWakeTime;
    private long recordStartTime;
    private CircleProgressBar recordProgressBar;
    private TextView longPressTip;
    private FrameLayout previewCover;
    private AnimationDrawable stickerAnimation;
    private ObjectAnimator breathAnimator;
    private RecyclerView moreRecyclerView;
    private List<String> settingValues;
    private CollageUtils collageUtils;
    private boolean isTakingPicture;
    private boolean isRandomFilterActive;
    private String appName;
    private boolean isFoodMode;
    private TextView sleepModeText;
    private ObjectAnimator videoTimeAnimator;
    private String pendingFilterName;
    private FilterType pendingFilterType;
    private ImageButton videoSizeButton;
    private LinearLayout bottomSheet;
    private LinearLayout fourKOption;
    private LinearLayout beautyPanel;
    private LinearLayout hdLayout;
    private LinearLayout oneToOneLayout;
    private LinearLayout morePanel;
    private ImageView doneIcon;
    private ImageView backIcon;
    private ImageView hdIcon;
    private ImageView closeIcon;
    private ImageView helpIcon;
    private TextView modeLabel;
    private TextView fhdLabel;
    private TextView hdLabel;
    private TextView oneToOneText;
    private TextView durationLabel;
    public boolean isTimerCounting;
    private FrameLayout beautyLayout;
    public int mOrientation;
    public double zoomLevel;
    public double zoomLevel2;
    protected GPUImageFilterGroupBase filterGroup;
    private CameraView cameraView;
    private RecyclerView filterRecyclerView;
    private RecyclerView effectListView;
    private RecyclerView effectListView2;
    private RecyclerView onlineEffectListView;
    private HardCodeData.EffectOnLineItem selectedOnlineEffect = null;
    private HardCodeData.EffectItem currentEffect = null;
    private String flashMode = "flash_off";
    private String frontFlashMode = "front_flash_off";
    private boolean isRecordingVideo = false;
    private boolean isPanelShown = false;
    /**
     * Cleared after the beauty tip is scheduled once. Nothing in this method sets it back.
     */
    private boolean showBeautyTip = true;
    private boolean isStickerApplied = false;
    private boolean isFilterApplied = false;
    private boolean isEffectApplied = false;
    private volatile int captureState = 0;
    private final Timer timer = new Timer();
    private double lastX = 0.0;
    private double lastY = 0.0;
    private volatile int pendingCaptures = 0;
    private boolean isStickerTabLoaded = false;
    private boolean isBurstShooting = false;
    private boolean canRecord = true;
    private boolean isRecordStopped = false;
    /**
     * Holds 0 to 3. The auto-collage button steps 0 to 1 to 2 to 3 and back to 0.
     */
    private int autoCollageMode = 0;
    /**
     * Counts only photo-mode shutter taps. The analytics event fires on the third tap and never
     * again, because the counter keeps growing.
     */
    private int shutterClickCount = 0;
    /**
     * Reused on every preview tap and refilled from the static touchRect bounds each time.
     */
    private RectF touchRect = new RectF();
    /**
     * Chooses which mode the cancel bar exits first when several are on; the bar's listener clears
     * it.
     */
    private boolean isModeSwitched = false;
    /**
     * When false, the gallery button shows a "generating" toast instead of opening the gallery.
     */
    private boolean canOpenGallery = true;
    /**
     * True only when video mode was entered with the switch button. The long-press release handler
     * acts only while this is false, which keeps it apart from a long-press recording.
     */
    private boolean isVideoModeSelected = false;
    private int burstPhotoCount = 0;
    // Drives burst shooting: each message posts the burst runnable
    private Handler burstHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Any other message code is ignored.
            if (message.what == 0) {
                // A no-argument Handler binds to the Looper of the thread that creates the
                // activity, so burstRunnable runs on that thread.
                burstHandler.post(burstRunnable);
            }
        }
    };

    // Finds the camera screen's controls and wires their listeners
    private void initControls() {
        // The listeners below read fields that are assigned further down (compareButton,
        // galleryButton, removeFilterButton), which works because they run only on later clicks.
        // Fields this method never assigns (glRender, settingValues, filterAdapter, moreAdapter,
        // collageUtils, mainUi, effect lists) must be set before the first click.
        homeButton = (ImageButton) findViewById(R.id.ib_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPreferenceFragment fragment = findPreferenceFragment();
                View collageBg = findViewById(R.id.rl_collage_bg);
                // When a preference fragment is showing, this tap does nothing.
                if (fragment == null) {
                    // Each tap closes one layer, in this order: collage background, video size
                    // sheet, more panel, then the bottom panel if shown. The activity finishes
                    // only when none of these is open.
                    if (isPanelShown) {
                        if (collageBg.getVisibility() == View.VISIBLE) {
                            // settingValues is read by position: index 1 is HDR, 4 is touch
                            // shutter, 11 is collage, 12 is night. The list must have at least 13
                            // entries. Opening the video size sheet hides the cancel bar, so
                            // closing a layer puts the bar back whenever pro, food or night mode
                            // is on.
                            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                cancelProModeLayout.setVisibility(View.VISIBLE);
                            }
                            collageBg.setVisibility(View.GONE);
                        } else if (bottomSheet.getVisibility() == View.VISIBLE) {
                            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                cancelProModeLayout.setVisibility(View.VISIBLE);
                            }
                            bottomSheet.setVisibility(View.GONE);
                        } else if (moreButton.isSelected()) {
                            closeMorePanel();
                        } else {
                            hideBottomPanel();
                        }
                    } else if (collageBg.getVisibility() == View.VISIBLE) {
                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                            cancelProModeLayout.setVisibility(View.VISIBLE);
                        }
                        collageBg.setVisibility(View.GONE);
                    } else if (bottomSheet.getVisibility() == View.VISIBLE) {
                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                            cancelProModeLayout.setVisibility(View.VISIBLE);
                        }
                        bottomSheet.setVisibility(View.GONE);
                    } else if (moreButton.isSelected()) {
                        closeMorePanel();
                    } else {
                        finish();
                        // Must follow finish() directly for the exit animation to apply. A 0 enter
                        // animation leaves the screen below without one.
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                }
            }
        });
        sleepModeText = (TextView) findViewById(R.id.sleep_tip);
        sleepModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview resumes before the check below, so it resumes even when that check
                // returns early. Only hiding the tip and the bookkeeping depend on the check.
                if (cameraView != null) {
                    CameraEngine engine = cameraView.getCameraEngine();
                    if (engine != null) {
                        engine.resumePreview();
                    }
                }
                if (ButtonUtils.isBlocked(appName)) {
                    return;
                }
                sleepModeText.setVisibility(View.GONE);
                sleepHandler.removeMessages(273);
                lastWakeTime = System.currentTimeMillis();
                MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_wakeup");
            }
        });
        beautyButton = (ImageButton) findViewById(R.id.ib_beauty);
        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics are logged before the check, so returned-early taps are counted too.
                if (glRender.isFrontCamera()) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_beauty_front");
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_beauty_rear");
                }
                if (ScreenUtils.isBlocked(appName)) {
                    return;
                }
                if (isGuideShown()) {
                    hideGuide();
                }
                if (isMorePanelOpen()) {
                    closeMorePanel();
                }
                showBottomPanel();
                effectScrollView.setVisibility(View.INVISIBLE);
                effectListView.setVisibility(View.INVISIBLE);
                effectListView2.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                onlineEffectListView.setVisibility(View.INVISIBLE);
                stickerListView.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.VISIBLE);
                hideEffectTabs();
                removeFilterButton.setVisibility(View.INVISIBLE);
                removeStickerButton.setVisibility(View.INVISIBLE);
                findViewById(R.id.sticker_tab_divider).setVisibility(View.GONE);
                findViewById(R.id.effect_top_divider).setVisibility(View.GONE);
                findViewById(R.id.effect_bottom_divider).setVisibility(View.GONE);
                // Only for the rear camera with no sticker applied. The flag is cleared right
                // away, so the tip is scheduled once.
                if (!glRender.isFrontCamera() && showBeautyTip && !isStickerApplied) {
                    scheduleTip(10001);
                    showBeautyTip = false;
                }
                updateBeautyPanel();
            }
        });
        filterButton = (ImageButton) findViewById(R.id.ib_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMorePanelOpen()) {
                    closeMorePanel();
                }
                // The panel opens before the check below, so it shows even when that check returns
                // early.
                showBottomPanel();
                MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_filters");
                if (StorageUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                effectScrollView.setVisibility(View.INVISIBLE);
                effectListView.setVisibility(View.INVISIBLE);
                effectListView2.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.VISIBLE);
                onlineEffectListView.setVisibility(View.INVISIBLE);
                stickerListView.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                randomFilterButton.setVisibility(View.VISIBLE);
                findViewById(R.id.sticker_tab_divider).setVisibility(View.GONE);
                findViewById(R.id.effect_top_divider).setVisibility(View.GONE);
                findViewById(R.id.effect_bottom_divider).setVisibility(View.GONE);
                hideEffectTabs();
                // The remove-filter button appears only while a filter is applied. With only a
                // sticker applied, the sticker remove button stays hidden on this tab.
                if (isFilterApplied) {
                    removeFilterButton.setVisibility(View.VISIBLE);
                    removeStickerButton.setVisibility(View.INVISIBLE);
                } else if (isStickerApplied) {
                    removeStickerButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        colorTemperatureButton = (ImageButton) findViewById(R.id.ib_color_temperature);
        colorTemperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StorageUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                if (colorTemperatureButton.isSelected()) {
                    hideWhiteBalancePanel();
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "food_click_wb");
                    showWhiteBalancePanel();
                }
            }
        });
        autoCollageButton = (ImageButton) findViewById(R.id.ib_auto_collage);
        autoCollageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles manual -> 125ms -> 500ms -> 2s -> manual
                if (autoCollageMode == 2) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "collage_click_2s");
                    autoCollageMode = 3;
                    autoCollageButton.setImageResource(R.drawable.ic_auto_collage_2s);
                } else if (autoCollageMode == 3) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "collage_click_manual");
                    autoCollageMode = 0;
                    autoCollageButton.setImageResource(R.drawable.ic_auto_collage_manual);
                } else if (autoCollageMode == 0) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "collage_click_125ms");
                    autoCollageMode = 1;
                    autoCollageButton.setImageResource(R.drawable.ic_auto_collage_125ms);
                } else if (autoCollageMode == 1) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "collage_click_500ms");
                    autoCollageMode = 2;
                    autoCollageButton.setImageResource(R.drawable.ic_auto_collage_500ms);
                }
                // Every change of interval resets the collage in progress. A value outside 0 to 3
                // matches no branch and stays as it is, but still resets.
                collageUtils.resetCollage();
            }
        });
        stickerButton = (ImageButton) findViewById(R.id.ib_sticker);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMorePanelOpen()) {
                    closeMorePanel();
                }
                showBottomPanel();
                MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_sealsticker");
                if (StringUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                filterRecyclerView.setVisibility(View.INVISIBLE);
                effectScrollView.setVisibility(View.VISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                loadStickerTab();
                onlineEffectListView.setVisibility(View.INVISIBLE);
                stickerListView.setVisibility(View.VISIBLE);
                updateStickerSelection();
                if (isStickerApplied) {
                    removeStickerButton.setVisibility(View.VISIBLE);
                    removeFilterButton.setVisibility(View.INVISIBLE);
                } else if (isFilterApplied) {
                    removeFilterButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        switchCameraButton = (ImageButton) findViewById(R.id.ib_switch_camera);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTopTip();
                hideLongPressTip();
                // Only the double-click guard and cameraReady gate this path. Unlike the swipes,
                // it does not check CameraView.isSwitching or isRecordingVideo. Any exception from
                // the switch is swallowed.
                if (!ButtonUtils.isFastDoubleClick(R.id.ib_switch_camera)) {
                    try {
                        if (cameraReady) {
                            // The button passes 0. Swipe up passes 1 and swipe down passes 2.
                            switchCamera(0);
                        }
                    } catch (Exception e) {}
                }
            }
        });
        // cameraView must already be non-null when this method runs, because its listeners are
        // attached here rather than on click.
        cameraView.setRootViewClickListener(new CameraView.RootViewClickListener() {
            @Override
            public void onTap(MotionEvent event) {
                if (StringUtils.isBlocked(appName)) {
                    return;
                }
                hideTopTip();
                hideLongPressTip();
                // A tap first closes the topmost layer and returns, in this order: video size
                // sheet, collage background, more panel, bottom panel. Only a tap with nothing
                // open reaches the shutter and focus logic below.
                if (bottomSheet != null && bottomSheet.getVisibility() == View.VISIBLE) {
                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        cancelProModeLayout.setVisibility(View.VISIBLE);
                    }
                    bottomSheet.setVisibility(View.GONE);
                    return;
                }
                View collageBg = findViewById(R.id.rl_collage_bg);
                if (collageBg.getVisibility() == View.VISIBLE) {
                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        cancelProModeLayout.setVisibility(View.VISIBLE);
                    }
                    collageBg.setVisibility(View.GONE);
                    return;
                }
                if (moreButton.isSelected()) {
                    closeMorePanel();
                    return;
                }
                if (isPanelShown) {
                    hideBottomPanel();
                    return;
                }
                // With touch shutter on, any tap on the preview shoots and no focus happens.
                if (settingValues.get(4).equals("touch_on")) {
                    takePicture();
                    return;
                }
                float x = event.getX();
                float y = event.getY();
                touchRect.set(touchRectLeft, touchRectTop, touchRectRight, touchRectBottom);
                // A tap inside the rectangle shoots instead of focusing.
                if (touchRect.contains(x, y)) {
                    takePicture();
                    // Zeroing leaves an empty rect, and RectF.contains is false for an empty rect.
                    // The next tap on the same spot therefore focuses instead of shooting again.
                    touchRectLeft = 0.0F;
                    touchRectTop = 0.0F;
                    touchRectRight = 0.0F;
                    touchRectBottom = 0.0F;
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "focus_click_photo");
                    return;
                }
                CameraEngine engine = cameraView.getCameraEngine();
                if (engine != null) {
                    // Locks the engine object, so the preview check and the focus calls run as one
                    // step against other code that synchronizes on the same engine.
                    synchronized (engine) {
                        if (engine.isPreviewing()) {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_screen");
                            // A RuntimeException from focusing is reported to analytics with its
                            // message and then swallowed, so the tap does not crash.
                            try {
                                cameraView.cancelAutoFocus();
                                cameraView.focusOnTouch(event);
                            } catch (RuntimeException e) {
                                MobclickAgent.onEvent(CameraPreviewActivity.this, "camera_release_focus",
                                        e.getMessage());
                            }
                            // The exposure bar is shown only on the rear camera, and only when no
                            // panel is up, pro and food mode are off and focus is not locked.
                            if (!glRender.isFrontCamera()) {
                                try {
                                    if (!isPanelShown && !isProOn() && !cameraView.isFocusLocked() && !isFoodOn()) {
                                        showExposureBar();
                                    }
                                } catch (RuntimeException e) {}
                            }
                        }
                    }
                }
            }

            @Override
            public void onDown() {}

            @Override
            public void onUp() {}
        });
        cameraView.setRootViewSwipeListener(new CameraView.RootViewSwipeListener() {
            @Override
            public void onSwipeUp() {
                hideTopTip();
                hideLongPressTip();
                // Ignored while a camera switch is running or a video is recording.
                if (!CameraView.isSwitching && !isRecordingVideo) {
                    try {
                        if (cameraReady) {
                            switchCamera(1);
                        }
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onSwipeDown() {
                hideTopTip();
                hideLongPressTip();
                if (!CameraView.isSwitching && !isRecordingVideo) {
                    try {
                        if (cameraReady) {
                            switchCamera(2);
                        }
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onSwipeLeft() {
                // With the filter list open, swiping left moves to the next filter. Outside it,
                // the swipe opens the sticker list instead.
                if (isPanelShown && filterRecyclerView.getVisibility() == View.VISIBLE) {
                    int selected = filterAdapter.getSelectedPosition();
                    int next;
                    // With n = FilterType.values().length: any index below n - 2 steps forward and
                    // shows the remove button. For n = 100, index 97 goes to 98 with the button
                    // shown.
                    if (selected < FilterType.values().length - 2) {
                        next = selected + 1;
                        isFilterApplied = true;
                        removeFilterButton.setVisibility(View.VISIBLE);
                        removeStickerButton.setVisibility(View.INVISIBLE);
                        filterButton.setImageResource(R.drawable.selector_filter_slt);
                    } else {
                        // Only index n - 2 can step onto the last entry. At n - 1 the swipe does
                        // nothing.
                        if (selected != FilterType.values().length - 2) {
                            return;
                        }
                        // Stepping onto the last entry (98 to 99 when n = 100) keeps
                        // isFilterApplied true but hides the remove-filter button.
                        next = FilterType.values().length - 1;
                        isFilterApplied = true;
                        removeFilterButton.setVisibility(View.INVISIBLE);
                        filterButton.setImageResource(R.drawable.selector_filter_slt);
                    }
                    filterAdapter.setSelectedPosition(next);
                    glRender.setFilter(FilterType.values()[next]);
                    showMessage(FilterResourceHelper.getFilterName(FilterType.values()[next]), 18);
                    filterRecyclerView.smoothScrollToPosition(next);
                    onFilterChanged();
                    compareButton.setVisibility(View.VISIBLE);
                    return;
                }
                // Opens the sticker list only when no panel is up, pro mode is off, the beauty
                // button is visible and no timer countdown is running.
                if (!isPanelShown && !isProOn()
                        && beautyButton != null && beautyButton.getVisibility() == View.VISIBLE
                        && !isTimerCounting) {
                    effectScrollView.setVisibility(View.VISIBLE);
                    loadStickerTab();
                    onlineEffectListView.setVisibility(View.INVISIBLE);
                    stickerListView.setVisibility(View.VISIBLE);
                    updateStickerSelection();
                    beautyLayout.setVisibility(View.INVISIBLE);
                    if (isStickerApplied) {
                        removeStickerButton.setVisibility(View.VISIBLE);
                        removeFilterButton.setVisibility(View.INVISIBLE);
                    } else if (isFilterApplied) {
                        removeFilterButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onSwipeRight() {
                if (isPanelShown && filterRecyclerView.getVisibility() == View.VISIBLE) {
                    int selected = filterAdapter.getSelectedPosition();
                    int previous;
                    // Index 0 counts as no filter. Indexes above 1 step back with the filter still
                    // applied, for example 2 to 1.
                    if (selected > 1) {
                        previous = selected - 1;
                        isFilterApplied = true;
                        removeFilterButton.setVisibility(View.VISIBLE);
                        removeStickerButton.setVisibility(View.INVISIBLE);
                        filterButton.setImageResource(R.drawable.selector_filter_slt);
                        compareButton.setVisibility(View.VISIBLE);
                    } else {
                        // At index 0 there is nothing before it, and the swipe does nothing.
                        if (selected != 1) {
                            return;
                        }
                        // Going from 1 to 0 clears the filter state: the plain filter icon returns
                        // and the compare and remove buttons are hidden.
                        isFilterApplied = false;
                        removeFilterButton.setVisibility(View.INVISIBLE);
                        filterButton.setImageResource(R.drawable.selector_filter);
                        compareButton.setVisibility(View.INVISIBLE);
                        previous = 0;
                    }
                    filterAdapter.setSelectedPosition(previous);
                    glRender.setFilter(FilterType.values()[previous]);
                    filterRecyclerView.smoothScrollToPosition(previous);
                    showMessage(FilterResourceHelper.getFilterName(FilterType.values()[previous]), 18);
                    onFilterChanged();
                    return;
                }
                // With a panel up but the filter list hidden, swiping right just closes the panel.
                if (isPanelShown) {
                    hideBottomPanel();
                }
            }
        });
        flashButton = (ImageButton) findViewById(R.id.ib_flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked before anything else, so the tips are not hidden either while the camera
                // is not ready.
                if (!cameraReady) {
                    return;
                }
                hideTopTip();
                hideLongPressTip();
                if (StorageUtils.isBlocked(appName)) {
                    return;
                }
                CameraEngine engine = cameraView.getCameraEngine();
                // Video mode toggles only between off and torch, and the choice is not written to
                // preferences.
                if (isVideoMode) {
                    if (flashMode.equals("flash_off")) {
                        flashMode = "flash_torch";
                        engine.setFlashMode("flash_torch");
                        flashButton.setImageResource(R.drawable.ic_flash_on);
                    } else {
                        flashMode = "flash_off";
                        engine.setFlashMode("flash_off");
                        flashButton.setImageResource(R.drawable.ic_flash_off);
                    }
                } else {
                    // Food mode also toggles only between off and torch. It stores the choice as a
                    // boolean under its own key, apart from the photo flash mode.
                    boolean foodMode = isFoodMode;
                    int firstIndex = 0;
                    if (foodMode) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .edit();
                        if (flashMode.equals("flash_off")) {
                            flashMode = "flash_torch";
                            engine.setFlashMode("flash_torch");
                            flashButton.setImageResource(R.drawable.ic_food_flash_torch);
                            editor.putBoolean(PreferenceKeys.foodFlashKey(), true);
                        } else {
                            flashMode = "flash_off";
                            engine.setFlashMode("flash_off");
                            flashButton.setImageResource(R.drawable.ic_food_flash_off);
                            editor.putBoolean(PreferenceKeys.foodFlashKey(), false);
                        }
                        editor.apply();
                    } else {
                        // Cycles through the flash modes the camera supports
                        List list = new ArrayList<>();
                        list.add("flash_off");
                        list.add("flash_auto");
                        list.add("flash_on");
                        list.add("flash_torch");
                        // indexOf returns -1 for a mode that is not in the list, and the next step
                        // then becomes index 0. Examples: "flash_on" (index 2) goes to
                        // "flash_torch"; "flash_torch" (index 3, the last) wraps to "flash_off";
                        // an unknown value gives -1 + 1 = 0, also "flash_off".
                        int indexOf = list.indexOf(flashMode);
                        String mode = (String) list.get(indexOf != list.size() - 1 ? indexOf + 1 : firstIndex);
                        // A mode the camera lacks leaves flashMode and the icon unchanged. The
                        // preference below is still written with the current flashMode.
                        if (cameraView.hasSupportedFeature(mode)) {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_" + mode);
                            engine.setFlashMode(mode);
                            Map map = getFlashIconMap();
                            // getFlashIconMap must hold an Integer for every mode in the list. A
                            // missing key would unbox null here.
                            flashButton.setImageResource((Integer) map.get(mode));
                            flashMode = mode;
                        }
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                .putString(PreferenceKeys.flashModeKey(), flashMode).apply();
                    }
                }
            }
        });
        ledButton = (ImageButton) findViewById(R.id.ib_led);
        ledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cameraReady) {
                    return;
                }
                hideTopTip();
                hideLongPressTip();
                if (ButtonUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                // In pro mode the LED button does nothing beyond hiding the tips.
                if (!isProOn()) {
                    if (isPanelShown) {
                        hideBottomPanel();
                    }
                    // Cycles front flash off -> screen flash -> LED -> off
                    if (frontFlashMode.equals("front_flash_off")) {
                        // isFrontFlashOn is true only in the front_flash_on state, and both other
                        // states clear it. A frontFlashMode outside the three values matches no
                        // branch, so the tap only closes the panel.
                        CameraApplication.isFrontFlashOn = true;
                        frontFlashMode = "front_flash_on";
                        ledButton.setImageResource(R.drawable.ic_flash_on);
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                .putString(PreferenceKeys.frontFlashModeKey(), "front_flash_on").apply();
                        MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_frontflash");
                    } else if (frontFlashMode.equals("front_flash_on")) {
                        CameraApplication.isFrontFlashOn = false;
                        // The LED is turned on when entering front_led_on and turned off only when
                        // leaving it.
                        turnOnLed();
                        frontFlashMode = "front_led_on";
                        ledButton.setImageResource(R.drawable.ic_led_on);
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                .putString(PreferenceKeys.frontFlashModeKey(), "front_led_on").apply();
                    } else if (frontFlashMode.equals("front_led_on")) {
                        CameraApplication.isFrontFlashOn = false;
                        turnOffLed();
                        frontFlashMode = "front_flash_off";
                        ledButton.setImageResource(R.drawable.ic_flash_off);
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                .putString(PreferenceKeys.frontFlashModeKey(), "front_flash_off").apply();
                    }
                }
            }
        });
        collageButton = (ImageButton) findViewById(R.id.ib_collage);
        collageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The collage button toggles the ratio panel. When opening it, the bottom panel is
                // closed first.
                View collageBg = findViewById(R.id.rl_collage_bg);
                if (collageBg.getVisibility() == View.VISIBLE) {
                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        cancelProModeLayout.setVisibility(View.VISIBLE);
                    }
                    collageBg.setVisibility(View.GONE);
                    return;
                }
                if (isBottomPanelOpen()) {
                    hideBottomPanel();
                }
                hideTopTip();
                hideLongPressTip();
                MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_ratio");
                showRatioPanel(false);
            }
        });
        videoSizeButton = (ImageButton) findViewById(R.id.ib_video_size);
        videoSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the sheet hides the cancel bar while pro, food or night mode is on, and
                // closing it brings the bar back. updateVideoSizeItems runs only after the sheet
                // is visible.
                if (bottomSheet != null && bottomSheet.getVisibility() == View.VISIBLE) {
                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        cancelProModeLayout.setVisibility(View.VISIBLE);
                    }
                    bottomSheet.setVisibility(View.GONE);
                } else {
                    if (isMorePanelOpen()) {
                        closeMorePanel();
                    }
                    if (isBottomPanelOpen()) {
                        hideBottomPanel();
                    }
                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        cancelProModeLayout.setVisibility(View.GONE);
                    }
                    if (bottomSheet != null) {
                        bottomSheet.setVisibility(View.VISIBLE);
                    }
                    updateVideoSizeItems();
                }
            }
        });
        moreButton = (ImageButton) findViewById(R.id.ib_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTopTip();
                hideLongPressTip();
                if (StringUtils.isBlocked(AppUtils.a())) {
                    return;
                }
                if (!moreButton.isSelected()) {
                    // Runs once per install. The HDR entry is set from hardware support before the
                    // more panel is first shown, and the flag is then cleared.
                    if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getBoolean("first_open_more", true)) {
                        if (isHdrSupported()) {
                            settingValues.set(1, "hdr_off");
                        } else {
                            settingValues.set(1, "hdr_useless");
                        }
                        moreAdapter.notifyDataSetChanged();
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                .putBoolean("first_open_more", false).apply();
                    }
                    openMorePanel();
                    // The refresh runs 100 ms after opening and is skipped if mainUi is null by
                    // then.
                    moreButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mainUi != null) {
                                mainUi.refreshMorePanel();
                            }
                        }
                    }, 100L);
                } else {
                    closeMorePanel();
                }
            }
        });
        cancelProModeLayout = (LinearLayout) findViewById(R.id.cancel_pro_mode);
        cancelProModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopups();
                // One tap exits one mode, and the order depends on isModeSwitched. When set, the
                // order is pro, then night, then food. When clear, it is pro, then food, then
                // night. Exiting one of food or night while the other is still on relabels the bar
                // for the remaining mode instead of hiding it.
                if (isModeSwitched) {
                    if (isProOn()) {
                        exitProMode();
                    } else if (settingValues.get(12).equals("night_on")) {
                        exitNightMode();
                        if (isFoodOn()) {
                            ((TextView) findViewById(R.id.tv_pro_mode))
                                    .setText(getResources().getString(R.string.food_mode));
                            cancelProModeLayout.setVisibility(View.VISIBLE);
                        } else {
                            cancelProModeLayout.setVisibility(View.GONE);
                        }
                    } else if (isFoodOn()) {
                        exitFoodMode();
                    }
                    isModeSwitched = false;
                } else if (isProOn()) {
                    exitProMode();
                } else if (isFoodOn()) {
                    exitFoodMode();
                    if (settingValues.get(12).equals("night_on")) {
                        ((TextView) findViewById(R.id.tv_pro_mode))
                                .setText(getResources().getString(R.string.more_night_scene));
                        cancelProModeLayout.setVisibility(View.VISIBLE);
                    } else {
                        cancelProModeLayout.setVisibility(View.GONE);
                    }
                } else if (settingValues.get(12).equals("night_on")) {
                    exitNightMode();
                }
            }
        });
        switchVideoButton = (CircleImageView) findViewById(R.id.ib_switch_video);
        switchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cameraReady) {
                    return;
                }
                hideTopTip();
                hideLongPressTip();
                // Runs once per install, before the double-click guard. The flag is cleared after
                // this first attempt.
                if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("first_create_folder", true)) {
                    File file = new File(getMediaStorage().getSaveDirectory().getAbsolutePath());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putBoolean("first_create_folder", false).apply();
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.ib_switch_video)) {
                    if (ButtonUtils.isBlocked(AppUtils.a())) {
                        return;
                    }
                    if (isMorePanelOpen()) {
                        closeMorePanel();
                    }
                    showBottomPanel();
                    // Pro settings are hidden only when no countdown is running and both the timer
                    // and collage settings are off.
                    if (!isTimerCounting && !isTimerOn() && !isCollageOn()) {
                        hideProSettings();
                    }
                    // While recording in video mode, this button stops the recording instead of
                    // switching modes.
                    if (isRecording && isRecordingVideo) {
                        stopVideoRecording();
                        return;
                    }
                    if (isVideoMode) {
                        // Back to photo mode
                        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_camera");
                        // Stops a recording that is still running before the mode flags are
                        // cleared.
                        if (isRecordingVideo) {
                            glRender.stopRecording();
                            updateGalleryThumbnail();
                        }
                        isVideoModeSelected = false;
                        isRecordingVideo = false;
                        isVideoMode = false;
                        if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .getBoolean("take_filter_photo_to_prime", false)
                                && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .getBoolean("take_sticker_photo_to_prime", false)) {
                            // Either prime preference switches every shutter drawable to its
                            // ic_prime_ variant. Screens with an aspect ratio above 1.8 use the
                            // _s8 variant. The same pair of checks picks the drawable everywhere
                            // the shutter icon changes.
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                            }
                            floatingCameraButton.setImageResource(R.drawable.ic_take_photo);
                        } else {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                            }
                            floatingCameraButton.setImageResource(R.drawable.ic_prime_take_photo);
                        }
                        switchVideoButton.setImageResource(R.drawable.selector_switch_video);
                        // In photo mode the rear flash button is hidden on the front camera.
                        if (glRender.isFrontCamera()) {
                            flashButton.setVisibility(View.INVISIBLE);
                        } else {
                            flashButton.setVisibility(View.VISIBLE);
                        }
                        // Leaving video mode restores the HDR entry according to support, because
                        // video mode sets it to hdr_useless.
                        if (isHdrSupported()) {
                            settingValues.set(1, "hdr_off");
                        } else {
                            settingValues.set(1, "hdr_useless");
                        }
                        settingValues.set(11, "collage_off");
                        moreAdapter.notifyDataSetChanged();
                        collageButton.setVisibility(View.VISIBLE);
                        videoSizeButton.setVisibility(View.GONE);
                        isRecording = false;
                        isRecordingPaused = false;
                    } else {
                        // Into video mode
                        isVideoModeSelected = true;
                        if (hasStickers()) {
                            stickerView.clearStickers();
                        }
                        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_video");
                        if (isCountingDown()) {
                            stopCountdown();
                        }
                        isVideoMode = true;
                        if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .getBoolean("take_filter_photo_to_prime", false)
                                && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .getBoolean("take_sticker_photo_to_prime", false)) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_record);
                            }
                            floatingCameraButton.setImageResource(R.drawable.ic_record);
                        } else {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_record_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_record);
                            }
                            floatingCameraButton.setImageResource(R.drawable.ic_prime_record);
                        }
                        switchVideoButton.setImageResource(R.drawable.selector_switch_picture);
                        // In video mode the flash button is hidden when the camera has no torch,
                        // since video flash uses only the torch.
                        if (!cameraView.hasSupportedFeature("flash_torch")) {
                            flashButton.setVisibility(View.INVISIBLE);
                        }
                        // HDR and collage are marked hdr_useless and collage_useless in video
                        // mode, and the collage button is replaced by the video size button.
                        settingValues.set(1, "hdr_useless");
                        settingValues.set(11, "collage_useless");
                        moreAdapter.notifyDataSetChanged();
                        collageButton.setVisibility(View.GONE);
                        videoSizeButton.setVisibility(View.VISIBLE);
                        updateVideoSizeButton();
                    }
                    // The preview restarts first. The layout refresh then goes through
                    // glRootView.queueEvent and back to the UI thread through runOnUiThread, since
                    // views may be changed only on the UI thread.
                    cameraView.restartPreview();
                    glRootView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainUi.refreshLayout();
                                    mainUi.updateRatioButtons();
                                }
                            });
                        }
                    });
                }
            }
        });
        recordProgressBar = (CircleProgressBar) findViewById(R.id.video_progress);
        longPressTip = (TextView) findViewById(R.id.long_press_tip);
        hideLongPressTip();
        takePhotoButton = (TakePhotoButton) findViewById(R.id.tpb);
        takePhotoButton.setOnClickListener(new TakePhotoButton.OnClickListener() {
            @Override
            public void onClick() {
                hideTopTip();
                hideLongPressTip();
                // Analytics and the tap count apply only in photo mode.
                if (!isVideoMode) {
                    if (glRender != null) {
                        if (glRender.isFrontCamera()) {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_selfieshutter");
                        } else {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_shutter");
                        }
                    } else {
                        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_shutter");
                    }
                    // Counted before the double-click guard, so rejected fast taps still count.
                    shutterClickCount++;
                    if (shutterClickCount == 3) {
                        MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_3times");
                    }
                }
                // The shutter itself is guarded against fast double taps.
                if (!ButtonUtils.isFastDoubleClick(R.id.tpb)) {
                    takePicture();
                }
            }
        });
        photoCountText = (TextView) findViewById(R.id.take_photo_count);
        takePhotoButton.setScrollListener(new TakePhotoButton.ScrollListener() {
            @Override
            public void onScroll(float distance) {
                // Zoom is applied only when an engine exists. The gallery and switch-video buttons
                // hide either way while the finger slides.
                CameraEngine engine = cameraView.getCameraEngine();
                if (engine != null) {
                    engine.setZoom(distance);
                    showMessage("x " + StringUtils.formatZoom(cameraView.getZoomRatio()), 18);
                }
                galleryButton.setVisibility(View.INVISIBLE);
                switchVideoButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollEnd() {
                // The two buttons come back only if no panel is up. Otherwise they stay hidden
                // until something else shows them.
                if (!isPanelShown) {
                    galleryButton.setVisibility(View.VISIBLE);
                    switchVideoButton.setVisibility(View.VISIBLE);
                }
            }
        });
        takePhotoButton.setOnLongClickListener(new TakePhotoButton.OnLongClickListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                // When nothing is stored, a long press records video.
                String longPressAction = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getString(PreferenceKeys.longPressActionKey(), "long_press_record_video");
                if (ButtonUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                if (longPressAction != null) {
                    if (longPressAction.equals("long_press_record_video")) {
                        // Long-press recording starts only from photo mode and not while a picture
                        // is being taken.
                        if (!isVideoMode && !isTakingPicture) {
                            try {
                                // Without the audio permission, the press only asks for it, and
                                // the user must long-press again once it is granted.
                                if (!PermissionUtils.isGranted(new String[]{"android.permission.RECORD_AUDIO"})) {
                                    requestAudioPermission();
                                    return;
                                }
                                if (hasStickers()) {
                                    stickerView.clearStickers();
                                }
                                if (isCountingDown()) {
                                    stopCountdown();
                                }
                                hideGuide();
                                hideLongPressTip();
                                // When the preview size does not fit video, the preview is
                                // covered, and the camera is reopened in video mode 50 ms later
                                // before recording starts.
                                if (isPreviewSizeMismatched()) {
                                    // Cover the preview while it is reopened for recording
                                    previewCover.setVisibility(View.VISIBLE);
                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // isVideoModeSelected stays false here. The release
                                            // handler uses that to treat this as a long-press
                                            // recording and to switch back to photo mode.
                                            isVideoMode = true;
                                            cameraView.restartPreview();
                                            mainUi.refreshLayout();
                                            recordProgressBar.setVisibility(View.VISIBLE);
                                            // Message 275 is sent after the same 350 ms that the
                                            // scale animation runs.
                                            recordProgressBar.animate().scaleX(1.2F).scaleY(1.2F)
                                                    .setDuration(350L).start();
                                            recordHandler.sendEmptyMessageDelayed(275, 350L);
                                        }
                                    }, 50L);
                                } else {
                                    recordProgressBar.setVisibility(View.VISIBLE);
                                    recordProgressBar.animate().scaleX(1.2F).scaleY(1.2F).setDuration(350L)
                                            .start();
                                    recordHandler.sendEmptyMessageDelayed(275, 350L);
                                }
                            } catch (Exception e) {}
                        }
                    } else if (longPressAction.equals("long_press_take_pictures") && !isVideoMode
                            && !settingValues.get(1).equals("hdr_on")
                            && !isTakingPicture) {
                        // Burst needs photo mode, HDR not on, and no picture in progress. It stops
                        // when the press is released.
                        isBurstShooting = true;
                        hideGuide();
                        CameraApplication.isBurstShooting = true;
                        burstHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onLongPressRelease(MotionEvent event) {
                String longPressAction = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getString(PreferenceKeys.longPressActionKey(), "long_press_record_video");
                if (longPressAction != null) {
                    if (longPressAction.equals("long_press_record_video")) {
                        // Only long-press recordings are handled here. A recording started from
                        // video mode is stopped by its own buttons.
                        if (!isVideoModeSelected) {
                            if (CameraApplication.isRecordStarted) {
                                // Cleared first, so a repeated release cannot stop the same
                                // recording twice.
                                CameraApplication.isRecordStarted = false;
                                if (takePhotoButton != null) {
                                    if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                            .getBoolean("take_filter_photo_to_prime", false)
                                            && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                            .getBoolean("take_sticker_photo_to_prime", false)) {
                                        if (screenAspectRatio > 1.8) {
                                            takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed_s8);
                                        } else {
                                            takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed);
                                        }
                                    } else if (screenAspectRatio > 1.8) {
                                        takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed_s8);
                                    } else {
                                        takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed);
                                    }
                                }
                                // A recording whose elapsed time is between 1200 and 10000 ms
                                // stops now. Otherwise the stop is delayed by 1900 - elapsed ms:
                                // at 500 ms it waits 1400 ms more, ending about 1.9 s after the
                                // start. Past 10000 ms the delay is negative, which Handler treats
                                // as 0, so the stop runs without waiting.
                                if (System.currentTimeMillis() - recordStartTime >= 1200L
                                        && System.currentTimeMillis() - recordStartTime <= 10000L) {
                                    // The preview is covered before stopping when it was reopened
                                    // at a different size.
                                    if (isPreviewSizeMismatched() && previewCover != null) {
                                        previewCover.setVisibility(View.VISIBLE);
                                    }
                                    stopRecordProgress();
                                    hideRecordProgress();
                                    if (cameraView != null) {
                                        cameraView.stopRecording();
                                        updateGalleryThumbnail();
                                    }
                                } else {
                                    // Too short: keep recording until the minimum length is reached
                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isPreviewSizeMismatched() && previewCover != null) {
                                                previewCover.setVisibility(View.VISIBLE);
                                            }
                                            stopRecordProgress();
                                            hideRecordProgress();
                                            if (cameraView != null) {
                                                cameraView.stopRecording();
                                                updateGalleryThumbnail();
                                            }
                                        }
                                    }, 1900L - (System.currentTimeMillis() - recordStartTime));
                                }
                            } else {
                                // Released before message 275 fired, so recording never started.
                                // The pending start is dropped, and a preview reopened for video
                                // goes back to photo mode.
                                recordHandler.removeMessages(275);
                                stopRecordProgress();
                                hideRecordProgress();
                                if (isPreviewSizeMismatched()) {
                                    if (previewCover != null) {
                                        previewCover.setVisibility(View.VISIBLE);
                                    }
                                    // Undoes the isVideoMode set by the delayed long-press
                                    // runnable.
                                    isVideoMode = false;
                                    cameraView.restartPreview();
                                    mainUi.refreshLayout();
                                    if (takePhotoButton != null) {
                                        if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                                .getBoolean("take_filter_photo_to_prime", false)
                                                && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                                .getBoolean("take_sticker_photo_to_prime", false)) {
                                            if (screenAspectRatio > 1.8) {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                                            } else {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                                            }
                                        } else if (screenAspectRatio > 1.8) {
                                            takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                                        } else {
                                            takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                                        }
                                    }
                                    // The cover lifts 200 ms after the preview restart is
                                    // requested.
                                    if (previewCover != null) {
                                        previewCover.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewCover.setVisibility(View.GONE);
                                            }
                                        }, 200L);
                                    }
                                }
                            }
                        }
                    } else if (longPressAction.equals("long_press_take_pictures")) {
                        // Ends the burst, and both the count and its label are reset for the next
                        // one.
                        isBurstShooting = false;
                        burstPhotoCount = 0;
                        CameraApplication.isBurstShooting = false;
                        photoCountText.setText("");
                        photoCountText.setVisibility(View.GONE);
                    }
                }
            }
        });
        takePhotoButton.setOnTouchListener(new TakePhotoButton.OnTouchListener() {
            @Override
            public void onPressed() {
                // While recording, the record-end drawable is shown, which has no prime variant.
                // Otherwise the record or take-photo drawable is used, picked by the prime and
                // aspect rules.
                if (isVideoMode) {
                    if (isRecordingVideo) {
                        if (screenAspectRatio > 1.8) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end_pressed_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end_pressed);
                        }
                    } else if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getBoolean("take_filter_photo_to_prime", false)
                            && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getBoolean("take_sticker_photo_to_prime", false)) {
                        if (screenAspectRatio > 1.8) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_pressed_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record_pressed);
                        }
                    } else if (screenAspectRatio > 1.8) {
                        takePhotoButton.setImageResource(R.drawable.ic_prime_record_pressed_s8);
                    } else {
                        takePhotoButton.setImageResource(R.drawable.ic_prime_record_pressed);
                    }
                } else if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("take_filter_photo_to_prime", false)
                        && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("take_sticker_photo_to_prime", false)) {
                    if (screenAspectRatio > 1.8) {
                        takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed_s8);
                    } else {
                        takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed);
                    }
                } else if (screenAspectRatio > 1.8) {
                    takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed_s8);
                } else {
                    takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed);
                }
            }

            @Override
            public void onReleased() {
                // Same choice as onPressed, but with the unpressed drawables.
                if (isVideoMode) {
                    if (isRecordingVideo) {
                        if (screenAspectRatio > 1.8) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end);
                        }
                    } else if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getBoolean("take_filter_photo_to_prime", false)
                            && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getBoolean("take_sticker_photo_to_prime", false)) {
                        if (screenAspectRatio > 1.8) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record);
                        }
                    } else if (screenAspectRatio > 1.8) {
                        takePhotoButton.setImageResource(R.drawable.ic_prime_record_s8);
                    } else {
                        takePhotoButton.setImageResource(R.drawable.ic_prime_record);
                    }
                } else if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("take_filter_photo_to_prime", false)
                        && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("take_sticker_photo_to_prime", false)) {
                    if (screenAspectRatio > 1.8) {
                        takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                    } else {
                        takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                    }
                } else if (screenAspectRatio > 1.8) {
                    takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                } else {
                    takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                }
            }
        });
        galleryButton = (CircleImageView) findViewById(R.id.civ_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While recording this button pauses and resumes the video
                if (isRecording) {
                    if (!isRecordingPaused) {
                        isRecordingPaused = true;
                        if (cameraView != null) {
                            cameraView.pauseRecording();
                        }
                        galleryButton.setImageResource(R.drawable.ic_video_pause);
                        View videoTime = findViewById(R.id.ll_video_time);
                        // Created once and reused. The timer label blinks from alpha 0 to 1 to 0
                        // every 1000 ms until the recording is resumed.
                        if (videoTimeAnimator == null) {
                            videoTimeAnimator = ObjectAnimator.ofFloat(videoTime, "alpha",
                                    new float[]{0.0F, 1.0F, 0.0F});
                            videoTimeAnimator.setRepeatMode(ObjectAnimator.RESTART);
                            videoTimeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                            videoTimeAnimator.setDuration(1000L);
                            videoTimeAnimator.start();
                        } else {
                            videoTimeAnimator.start();
                        }
                    } else {
                        isRecordingPaused = false;
                        if (cameraView != null) {
                            cameraView.resumeRecording();
                        }
                        galleryButton.setImageResource(R.drawable.ic_video_play);
                        // The alpha is set back to 1 because cancel() leaves the label at whatever
                        // alpha the blink had reached.
                        findViewById(R.id.ll_video_time).setAlpha(1.0F);
                        if (videoTimeAnimator != null) {
                            videoTimeAnimator.cancel();
                        }
                    }
                    return;
                }
                // While canOpenGallery is false, taps only show the "generating" toast.
                if (canOpenGallery) {
                    if (!cameraReady) {
                        return;
                    }
                    dismissPopups();
                    updateGalleryThumbnail();
                    openGallery();
                } else {
                    try {
                        int screenHeight = ScreenUtils.getScreenHeight();
                        ToastCompat compat = ToastCompat.makeText(CameraPreviewActivity.this, "", 0);
                        View toastView = View.inflate(CameraPreviewActivity.this, R.layout.toast_generating_view, null);
                        TextView messageView = (TextView) toastView.findViewById(R.id.text);
                        if (isVideoMode) {
                            messageView.setText("Generating video");
                        } else {
                            messageView.setText(getResources().getString(R.string.generating_image));
                        }
                        compat.setView(toastView);
                        compat.setDuration(0);
                        // 80 is the value of Gravity.BOTTOM. The offset lifts the toast by a third
                        // of the screen height, for example 1920 / 3 = 640 px.
                        compat.setGravity(80, 0, screenHeight / 3);
                        compat.show();
                    } catch (Exception e) {}
                }
            }
        });
        removeFilterButton = (FrameLayout) findViewById(R.id.remove_filter_effect);
        removeFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                resetFilter();
                removeFilterButton.setVisibility(View.INVISIBLE);
                compareButton.setVisibility(View.INVISIBLE);
                // The compare button stays visible while a sticker or an effect is still applied.
                if (isStickerApplied || isEffectApplied) {
                    compareButton.setVisibility(View.VISIBLE);
                }
                // After a random pick, the list jumps to position 6 first, so the smooth scroll
                // back to 0 crosses only a few items.
                if (isRandomFilterActive) {
                    isRandomFilterActive = false;
                    filterRecyclerView.scrollToPosition(6);
                    filterRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        removeStickerButton = (FrameLayout) findViewById(R.id.remove_sticker_effect);
        removeStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isBlocked(AppUtils.a())) {
                    return;
                }
                removeSticker();
                removeStickerButton.setVisibility(View.INVISIBLE);
                compareButton.setVisibility(View.INVISIBLE);
                // The compare button stays visible while a filter or an effect is still applied.
                if (isFilterApplied || isEffectApplied) {
                    compareButton.setVisibility(View.VISIBLE);
                }
            }
        });
        compareButton = (ImageButton) findViewById(R.id.ib_compare);
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Shows the unfiltered preview while held
                switch (event.getAction()) {
                    // onTouch returns true for every event, claiming the gesture. Without that,
                    // ACTION_UP would not be delivered here after ACTION_DOWN.
                    case MotionEvent.ACTION_DOWN:
                        showOriginal();
                        compareButton.setImageResource(R.drawable.ic_compare_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        showFiltered();
                        compareButton.setImageResource(R.drawable.ic_compare);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        randomFilterButton = (ImageButton) findViewById(R.id.ib_random_filter);
        randomFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_random_filter");
                if (StorageUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                isRandomFilterActive = true;
                // Picks an index from 0 to 94, so FilterType must have at least 95 constants.
                // Index 0 can be picked too, and isFilterApplied is still set true.
                int nextInt = new Random().nextInt(95);
                glRender.setFilter(FilterType.values()[nextInt]);
                showMessage(FilterResourceHelper.getFilterName(FilterType.values()[nextInt]), 18);
                filterRecyclerView.smoothScrollToPosition(nextInt);
                filterAdapter.setSelectedPosition(nextInt);
                isFilterApplied = true;
                removeFilterButton.setVisibility(View.VISIBLE);
                removeStickerButton.setVisibility(View.INVISIBLE);
                filterButton.setImageResource(R.drawable.selector_filter_slt);
                compareButton.setVisibility(View.VISIBLE);
                onFilterChanged();
                // Any filter waiting to be applied is dropped in favour of the random one.
                pendingFilterName = null;
                pendingFilterType = null;
            }
        });
        floatingCameraButton = (FloatingCameraButton) findViewById(R.id.floating_camera_button);
        floatingCameraButton.setOnFloatingCBClickListener(new FloatingCameraButton.OnFloatingCBClickListener() {
            @Override
            public void onClick() {
                // Unlike the main shutter, this path has no double-click guard and logs no
                // analytics.
                takePicture();
            }
        });
        exposureLockButton = (ImageButton) findViewById(R.id.exposure_lock);
        exposureLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!exposureLockButton.isSelected()) {
                    lockExposure();
                } else {
                    unlockExposure();
                }
            }
        });
        // Starts the sticker button animation 2 s after wiring. The catch covers a drawable that
        // is not an AnimationDrawable, where the cast would throw.
        stickerButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    stickerButton.setImageResource(R.drawable.anim_sticker_btn);
                    stickerAnimation = (AnimationDrawable) stickerButton.getDrawable();
                    stickerAnimation.start();
                } catch (Exception e) {}
            }
        }, 2000L);
        // Each field holds the view of the ID it is assigned from, whatever its name. beautyPanel
        // is vidoe_size_fhd_layout, morePanel is vidoe_size_vga_layout, and doneIcon, backIcon,
        // hdIcon, closeIcon and helpIcon are the uhd, fhd, hd, 1_1 and vga icons.
        bottomSheet = (LinearLayout) findViewById(R.id.video_size_layout);
        fourKOption = (LinearLayout) findViewById(R.id.vidoe_size_uhd_layout);
        beautyPanel = (LinearLayout) findViewById(R.id.vidoe_size_fhd_layout);
        hdLayout = (LinearLayout) findViewById(R.id.vidoe_size_hd_layout);
        oneToOneLayout = (LinearLayout) findViewById(R.id.vidoe_size_1_1_layout);
        morePanel = (LinearLayout) findViewById(R.id.vidoe_size_vga_layout);
        doneIcon = (ImageView) findViewById(R.id.vidoe_size_uhd);
        backIcon = (ImageView) findViewById(R.id.vidoe_size_fhd);
        hdIcon = (ImageView) findViewById(R.id.vidoe_size_hd);
        closeIcon = (ImageView) findViewById(R.id.vidoe_size_1_1);
        helpIcon = (ImageView) findViewById(R.id.vidoe_size_vga);
        // modeLabel is the uhd text and durationLabel the vga text. The other labels follow their
        // IDs.
        modeLabel = (TextView) findViewById(R.id.vidoe_size_uhd_text);
        fhdLabel = (TextView) findViewById(R.id.vidoe_size_fhd_text);
        hdLabel = (TextView) findViewById(R.id.vidoe_size_hd_text);
        oneToOneText = (TextView) findViewById(R.id.vidoe_size_1_1_text);
        durationLabel = (TextView) findViewById(R.id.vidoe_size_vga_text);
        // Swallow touches so they don't reach the preview below
        bottomSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        fourKOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    cancelProModeLayout.setVisibility(View.VISIBLE);
                }
                bottomSheet.setVisibility(View.GONE);
                videoSizeButton.setImageResource(R.drawable.ic_video_uhd);
                doneIcon.setImageResource(R.drawable.ic_video_item_uhd_sel);
                backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                // Opaque yellow 0xFFFFFF00 marks the chosen row, and the rest reset to opaque
                // white 0xFFFFFFFF. Each size handler sets all five icons and colours, so exactly
                // one row ends up highlighted.
                modeLabel.setTextColor(0xFFFFFF00);
                fhdLabel.setTextColor(0xFFFFFFFF);
                hdLabel.setTextColor(0xFFFFFFFF);
                oneToOneText.setTextColor(0xFFFFFFFF);
                durationLabel.setTextColor(0xFFFFFFFF);
                // The application context and the activity give the same default preferences file,
                // so both writes land in one place. The uhd row has no front-camera branch and
                // writes only the rear size.
                PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                        .putBoolean("change_rear_video_size", true).apply();
                PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                        .putString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_uhd").apply();
                // uhd, fhd and hd use the "fs" ratio, the 1_1 row uses "1x1" and the vga row uses
                // "4x3".
                setAspectRatio("fs", 0);
            }
        });
        beautyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    cancelProModeLayout.setVisibility(View.VISIBLE);
                }
                bottomSheet.setVisibility(View.GONE);
                videoSizeButton.setImageResource(R.drawable.ic_video_fhd);
                doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                backIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
                closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                modeLabel.setTextColor(0xFFFFFFFF);
                fhdLabel.setTextColor(0xFFFFFF00);
                hdLabel.setTextColor(0xFFFFFFFF);
                oneToOneText.setTextColor(0xFFFFFFFF);
                durationLabel.setTextColor(0xFFFFFFFF);
                // The size is stored for whichever camera is active, front or rear, each under its
                // own key.
                if (glRender.isFrontCamera()) {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_front_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_fhd").apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_rear_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_fhd").apply();
                }
                setAspectRatio("fs", 0);
            }
        });
        hdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    cancelProModeLayout.setVisibility(View.VISIBLE);
                }
                bottomSheet.setVisibility(View.GONE);
                videoSizeButton.setImageResource(R.drawable.ic_video_hd);
                doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                hdIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
                helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                modeLabel.setTextColor(0xFFFFFFFF);
                fhdLabel.setTextColor(0xFFFFFFFF);
                hdLabel.setTextColor(0xFFFFFF00);
                oneToOneText.setTextColor(0xFFFFFFFF);
                durationLabel.setTextColor(0xFFFFFFFF);
                if (glRender.isFrontCamera()) {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_front_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_hd").apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_rear_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_hd").apply();
                }
                setAspectRatio("fs", 0);
            }
        });
        oneToOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    cancelProModeLayout.setVisibility(View.VISIBLE);
                }
                bottomSheet.setVisibility(View.GONE);
                videoSizeButton.setImageResource(R.drawable.ic_video_1_1);
                doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                closeIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
                hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                modeLabel.setTextColor(0xFFFFFFFF);
                fhdLabel.setTextColor(0xFFFFFFFF);
                hdLabel.setTextColor(0xFFFFFFFF);
                oneToOneText.setTextColor(0xFFFFFF00);
                durationLabel.setTextColor(0xFFFFFFFF);
                if (glRender.isFrontCamera()) {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_front_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_1_1").apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_rear_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_1_1").apply();
                }
                setAspectRatio("1x1", 0);
            }
        });
        morePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    cancelProModeLayout.setVisibility(View.VISIBLE);
                }
                bottomSheet.setVisibility(View.GONE);
                videoSizeButton.setImageResource(R.drawable.ic_video_vga);
                doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                helpIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
                modeLabel.setTextColor(0xFFFFFFFF);
                fhdLabel.setTextColor(0xFFFFFFFF);
                hdLabel.setTextColor(0xFFFFFFFF);
                oneToOneText.setTextColor(0xFFFFFFFF);
                durationLabel.setTextColor(0xFFFFFF00);
                if (glRender.isFrontCamera()) {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_front_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_vga").apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_rear_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_vga").apply();
                }
                setAspectRatio("4x3", 0);
            }
        });
    }
}
