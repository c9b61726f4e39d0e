package com.prinono.studio.main.ui;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.camera.s9.camera.R;
import com.image.singleselector.database.DataBaseHelper;
import com.image.singleselector.entry.Image;
import com.image.singleselector.utils.DensityUtil;
import com.image.singleselector.utils.ImageSingleSelectorUtils;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.encoder.MediaCodecUtils;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.glessential.GLRootView;
import com.prinono.studio.main.loading.RotateLoading;
import com.prinono.studio.main.shader.DownloadEffectAdapter;
import com.prinono.studio.main.shader.EffectAdapter;
import com.prinono.studio.main.shader.OnlineEffectAdapter;
import com.prinono.studio.main.shader.OnlineFrameEffectAdapter;
import com.prinono.studio.main.shader.OnlineGlassesEffectAdapter;
import com.prinono.studio.main.shader.OnlineNewEffectAdapter;
import com.prinono.studio.main.shader.OnlineScenesEffectAdapter;
import com.prinono.studio.main.shader.hardcode.DemoConstants;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.hardcode.HardCodeHelper;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.sticker.StickerView;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.module.CollageIndicatorView;
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.util.NetWorkUtils;
import com.prinono.studio.main.util.ScreenUtils;
import com.prinono.studio.main.util.ToastCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Main camera screen. It picks a layout by screen aspect ratio, starts background loading of
 * effects, thumbnails and favorites, builds the GL preview, and wires up the more menu.
 */
public class CameraPreviewActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener, GPUImageFilterGroupBase.IGroupStateChanged {
    /**
     * Set near the end of onCreate. Until then it holds whatever was assigned before, possibly
     * null.
     */
    public static CameraPreviewActivity instance = null;

    private String appName;

    private boolean hasLargeMemory=false;

    public static float screenAspectRatio;
    private CameraView cameraView;
    private GLRender glRender;
    private GLRootView glRootView;

    private FrameLayout blurContainer;
    private ImageView blurImageFirst;
    private ImageView blurImageBack;

    private FrameLayout previewContainer;
    private FrameLayout cameraContainer;
    private View captureView;

    private MainUI mainUi;

    private TakePhotoButton takePhotoButton;

    private FilterAdapter filterAdapter;
    private EffectAdapter effectAdapter;
    private StickerAdapter stickerAdapter;
    private RecyclerView stickerRecycler;
    private StickerTabAdapter stickerTabAdapter;
    private OnlineEffectAdapter onlineEffectAdapter;
    private OnlineGlassesEffectAdapter onlineGlassesAdapter;
    private OnlineScenesEffectAdapter onlineScenesAdapter;
    private OnlineFrameEffectAdapter onlineFrameAdapter;
    private OnlineNewEffectAdapter onlineNewAdapter;
    private DownloadEffectAdapter downloadAdapter;
    private StickerView stickerView;

    private CameraStaggeredGridLayoutManager effectLayoutManager;
    private CameraStaggeredGridLayoutManager staggeredLayoutManager;
    private LinearLayoutManager colorLayoutManager;
    public MoreAdapter moreAdapter;
    private List<String> settingValues;
    private LinearLayoutManager downloadLayoutManager;
    private CameraStaggeredGridLayoutManager fullLayoutManager;

    private ImageButton applyFilterButton;

    private TextView recordingTimeText;

    private FrameLayout cameraHintLayout;

    private CollageUtils collageUtils;
    private CollageIndicatorView collageIndicator;

    private long availableSpaceMb;
    private boolean beautyPanelShown = false;

    private boolean isCapturing = false;

    public int currentTab = 0;

    private AudioManager audioManager;

    private ArrayList<String> downloadedFileNames;
    private static boolean isVideoMode = false;
    public boolean filterActive = false;

    public double zoomLevel;
    public double zoomLevel2;

    private long lastMoreClickTime = 0;


    private FrameLayout cameraLayer;
    private LinearLayout loadingLayout;

    public static float accelY;
    public static float accelZ;
    public static float focusRectBottom;
    private ValueAnimator blinkAnimator;
    private TimerTask exposureBarTask;

    public static String currentEffectTag="";

    private OrientationEventListener orientationListener;
    private boolean isAutoExposure = true;
    private RotateLoading rotateLoading;

    private Vibrator vibrator;
    private Sensor gyroSensor;
    private SensorManager sensorManager;
    public boolean beautyEnabled;
    public boolean featureEnabled;
    private boolean codecSupported;
    private boolean isBurstShooting = false;
    private int burstCount = 0;
    private ArrayList<String> deleteEffectNames=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        downloadedFileNames = new ArrayList<>();



        //注册广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("close_gallery_animation");
        filter.addAction("show_online_sticker");
        filter.addAction("restart_main_activity");
        filter.addAction("is_not_support_flash");
        filter.addAction("reset_enter_production_activity_count");
        filter.addAction("all_download_successful");
        filter.addAction("remove_scenes_effect_when_not_full_mode");
        filter.addAction("start_sleep_timer");
        filter.addAction("stop_sleep_timer");
        filter.addAction("show_camera_preview");
        filter.addAction("send_email");
        filter.addAction("show_camera_exposure");
        filter.addAction("update_sticker_state");
        filter.addAction("update_takephoto_btn_state");
        filter.addAction("face_detector_failed");
        filter.addAction("update_hdr_state");
        filter.addAction("enable_pause_record_video");
        filter.addAction("end_record_video");
        registerReceiver(actionReceiver, filter);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float width=0;
        float heightFloat=0;
        try {
            // If the activity's own resources throw, the system display metrics are used instead.
            width = (1.0f * getResources().getDisplayMetrics().widthPixels);
            heightFloat = (1.0f * getResources().getDisplayMetrics().heightPixels);
        } catch (Exception e) {
            width = (1.0f * Resources.getSystem().getDisplayMetrics().widthPixels);
            heightFloat = (1.0f * Resources.getSystem().getDisplayMetrics().heightPixels);
        }
        // This is height over width in pixels. For example, 2340 / 1080 ≈ 2.17 picks
        // camera_preview_max, 2220 / 1080 ≈ 2.06 also picks max, 2160 / 1080 = 2.0 picks
        // camera_preview_s8, and 1920 / 1080 ≈ 1.78 falls to camera_preview.
        screenAspectRatio = heightFloat / width;
        try {
            if (screenAspectRatio > 2.05) {
                setContentView(R.layout.camera_preview_max);
            } else if (screenAspectRatio > 1.9 && screenAspectRatio <= 2.05) {
                setContentView(R.layout.camera_preview_s8);
            } else {
                // Only the default-ratio layout calls ScreenUtils.setupScreen before its content
                // view is set.
                ScreenUtils.setupScreen(this);
                setContentView(R.layout.camera_preview);
            }
            // If inflating the layout or initViews2 throws, the activity shows a toast and
            // finishes. onCreate still continues, so the code below runs even then.
            initViews2();
        } catch (Exception e) {
            try {
                ToastCompat.makeText(this,"Initialization failed, please re-enter",Toast.LENGTH_SHORT).show();
                finish();
            } catch (Exception e1) {
            }
        }
        // Assigned only after the views are built, so code that runs during initViews2 cannot
        // reach this activity through instance.
        instance = this;
        mainUi = new MainUI(this);

        orientationListener = new OrientationEventListener(CameraApplication.getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The value is the orientation in degrees, 0–359, or
                // OrientationEventListener.ORIENTATION_UNKNOWN (-1) when the device is flat.
                currentTab = orientation;
                mainUi.onOrientationChanged(orientation);
            }
        };
        final View viewRoot = findViewById(android.R.id.content);
        // This runs after the current layout pass and arms the global layout listener below.
        viewRoot.post(new Runnable() {
            @Override
            public void run() {
                isBurstShooting = true;
            }
        });
        viewRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The flag is only set by the posted runnable above, so layout passes before the
                // first post run are ignored. After that, onScreenSizeChanged fires only when the
                // screen height differs from the last one seen. Because burstCount starts at 0,
                // the first non-zero height always triggers it.
                if (isBurstShooting) {
                    int currentHeight = ScreenUtils.getScreenHeight();
                    if (currentHeight != burstCount) {
                        mainUi.onScreenSizeChanged();
                        burstCount = currentHeight;
                    }
                }
            }
        });


        // Removes the window background, so it is not drawn under the content.
        getWindow().setBackgroundDrawable(null);
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobclickAgent.onEvent(this, "main_click_start");
        MobclickAgent.onEvent(this, "newly_startup_camera");
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        handleThirdPartyCameraIntent();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        currentEffectTag = "";
        // Both "to prime" flags are reset to false on every creation of this activity.
        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                .edit()
                .putBoolean("take_filter_photo_to_prime", false)
                .apply();
        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                .edit()
                .putBoolean("take_sticker_photo_to_prime", false)
                .apply();
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long blockSize;
            long availableBlocks;
            // The long-returning StatFs getters exist from API 18. Older devices use the int
            // versions.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            }
            else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            }
            // Multiplying before dividing keeps the result in long. For example, 2,621,440 free
            // blocks of 4096 bytes is 10,737,418,240 bytes, which is 10240 MB. If the stat fails,
            // 20 MB is assumed.
            availableSpaceMb = availableBlocks * blockSize / 1024 / 1024;
        } catch (Exception e) {
            availableSpaceMb = 20;
        }

    }

    /**
     * Builds the preview views on the UI thread. The disk, database and network setup is handed to
     * a background thread that is started first.
     */
    private void initViews2() {

        HardCodeData.initEffectItems();
        HardCodeData.initBeautyEffectItems();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // All of the disk, database and network work below runs on this
                // background-priority thread, off the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // True only when both probes return 1.
                codecSupported = MediaCodecUtils.probeAvcEncoder() == 1 && MediaCodecUtils.probeAacEncoder() == 1;

                try {
                    // The list always starts with the "delete" entry, followed by one name per
                    // file in the online effect directory.
                    deleteEffectNames.clear();
                    deleteEffectNames.add("delete");
                    File file = new File(DemoConstants.getOnlineEffectDir());
                    if (file.exists() && file.isDirectory()) {
                        File[] files = file.listFiles();

                        if (files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                deleteEffectNames.add(files[i].getName());
                            }
                        }
                    }

                    // 不足20项时用占位补齐
                    if (deleteEffectNames.size() < 20) {
                        int length = 20 - deleteEffectNames.size();

                        for (int i = 0; i < length; i++) {
                            deleteEffectNames.add("null");
                        }

                    }

                } catch (Exception e) {
                    // On any failure, including listFiles() returning null, the list is rebuilt as
                    // "delete" plus 20 "null" entries. That makes 21 entries, not 20.
                    try {
                        deleteEffectNames.clear();
                        deleteEffectNames.add("delete");
                        for (int i = 0; i < 20; i++) {
                            deleteEffectNames.add("null");
                        }

                    } catch (Exception e2) {

                    }


                }
                trackUserCountry();
                reportCamera2Support();



                NetWorkUtils.showUpdateDialog(CameraPreviewActivity.this);
                NetWorkUtils.updateStickerDatabase(CameraPreviewActivity.this);


                File file = getFilesDir();
                // This is a one-time wipe. The preference defaults to true, and it is cleared
                // after the thumbnail, local effect, online effect and sticker directories are
                // deleted. The wipe runs before the unpack below, so thumbnails are re-extracted
                // into an empty thumbs directory.
                if (
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .getBoolean("do_update_filter_thumbs", true)
                ) {
                    File thumbsFilesDir = new File(file, "thumbs");
                    if (thumbsFilesDir.exists() && thumbsFilesDir.isDirectory()) {
                        HardCodeHelper.deleteRecursive(thumbsFilesDir.getAbsolutePath());
                    }
                    HardCodeHelper.deleteRecursive(DemoConstants.LOCAL_EFFECT_PATH);
                    HardCodeHelper.deleteRecursive(DemoConstants.ONLINE_EFFECT_PATH);
                    HardCodeHelper.deleteRecursive(DemoConstants.STICKER_PATH);
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .edit()
                            .putBoolean("do_update_filter_thumbs", false)
                            .apply();
                }

                // Unlike the wipe above, this step runs on every launch. The asset is written to a
                // temp file, which ZipUtils.a is given together with the files dir, and the temp
                // file is then deleted. If any step fails, the same sequence is retried with the
                // temp file placed in internal storage.
                if (file != null) {
                    try {
                        File tempFile = new File(CameraPreviewActivity.this.getExternalFilesDir(null),
                                "temp");

                        FileIOUtils.writeFileFromIS(tempFile, CameraPreviewActivity.this.getResources().getAssets().open("filter/thumbs/thumbs.zip"));
                        ZipUtils.a(tempFile.getAbsolutePath(), file.getAbsolutePath());
                        tempFile.delete();
                    } catch (Exception e) {
                        try {
                            File tempFile = new File(CameraPreviewActivity.this.getFilesDir(),
                                    "temp");

                            FileIOUtils.writeFileFromIS(tempFile, CameraPreviewActivity.this.getResources().getAssets().open("filter/thumbs/thumbs.zip"));
                            ZipUtils.a(tempFile.getAbsolutePath(), file.getAbsolutePath());
                            tempFile.delete();
                        } catch (Exception e2) {
                        }
                    }
                }

                try {
                    // The flag is cleared only after copyAssetEffects returns. If the copy throws,
                    // the flag stays true and the copy runs again on the next launch.
                    if (
                            PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                    .getBoolean("need_to_refresh_local_effect", true)
                    ) {
                        HardCodeHelper.copyAssetEffects(CameraPreviewActivity.this);
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .edit()
                                .putBoolean("need_to_refresh_local_effect", false)
                                .apply();
                    }
                } catch (Exception e) {

                }



                try {

                    Cursor cursor = DataBaseHelper.getInstance(CameraPreviewActivity.this)
                            .getReadableDatabase()
                            .query("favorite_table", null, null, null, null, null, null, null);
                    // The shared list is cleared before reading, so reloading does not duplicate
                    // favorites. If a column lookup throws IllegalArgumentException, the favorites
                    // read so far stay in the list.
                    ImageSingleSelectorUtils.favoriteImages.clear();
                    if (cursor != null) {
                        long time;
                        String path;
                        long duration;
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                path = cursor.getString(cursor.getColumnIndexOrThrow("favorite_path"));
                                time = cursor.getLong(cursor.getColumnIndexOrThrow("favorite_time"));
                                duration = cursor.getLong(cursor.getColumnIndexOrThrow("favorite_duration"));
                                final Image image = new Image();
                                image.setPath(path);
                                image.setTime(time);
                                image.setDuration(duration);
                                ImageSingleSelectorUtils.favoriteImages.add(image);
                            }
                        }
                    }

                    cursor.close();
                } catch (IllegalArgumentException | SQLiteException e) {

                }

                // The network loads run last on this thread, after the local effect files and
                // favorites have been prepared.
                NetWorkUtils.loadNew(CameraPreviewActivity.this);
                NetWorkUtils.loadGlasses(CameraPreviewActivity.this);
                NetWorkUtils.loadScenes(CameraPreviewActivity.this);
                NetWorkUtils.loadFrames(CameraPreviewActivity.this);
                NetWorkUtils.loadSummer(CameraPreviewActivity.this);
            }
        }).start();


        previewContainer = (FrameLayout) findViewById(R.id.preview);
        glRootView = new GLRootView(CameraApplication.getContext());


        previewContainer.addView(glRootView.getView());


        appName = AppUtils.a();

        glRootView.setOnSpreadHeightListener(new GLRootView.OnSpreadHeightListener() {
            @Override
            public void onSpreadHeight(int height) {
                // This cast requires the preview container's parent to be a RelativeLayout in all
                // three preview layouts. The reported height becomes a negative left margin,
                // shifting the preview left by that many pixels.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
                layoutParams.leftMargin = -height;
                previewContainer.setLayoutParams(layoutParams);
            }
        });
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setOnDeleteSticker(new StickerView.OnDeleteSticker() {
            @Override
            public void onDelete() {
                stickerView.setVisibility(View.GONE);
                stickerAdapter.clearSelection();
            }
        });

        // The render object is taken from the camera view, which wraps the GL root view created
        // above, so this order must be kept.
        cameraView = new CameraView(this, glRootView);
        glRender = cameraView.getGLRender();

        recordingTimeText = (TextView) findViewById(R.id.tv_frag_camera_time_lapse_number);


        cameraHintLayout = (FrameLayout) findViewById(R.id.mask_view);
        cameraHintLayout.setVisibility(View.VISIBLE);


        blurContainer = (FrameLayout) findViewById(R.id.blur_view);
        blurImageFirst = (ImageView) findViewById(R.id.blur_image1);
        blurImageBack = (ImageView) findViewById(R.id.blur_image2);
        ActivityManager vw = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getLargeMemoryClass is given in megabytes. 128 MB or more marks the device as having
        // large memory.
        int sdRam = vw.getLargeMemoryClass();
        if (sdRam >= 128) {
            hasLargeMemory = true;
        }

        captureView = findViewById(R.id.take_photo_flash_view);

        collageIndicator = (CollageIndicatorView) findViewById(R.id.collage_indicator_view);

        collageUtils = new CollageUtils(this, collageIndicator);





        initBars();
        initViews();


        updateCameraButtons();

        initPipeline();
        initMoreMenu();


        initExposureControls();
        bindProModeViews();

        if (screenAspectRatio > 1.9) {
            findViewById(R.id.mask_view).setVisibility(View.VISIBLE);
        }

        cameraLayer = (FrameLayout) findViewById(R.id.white_screen_view);
        loadingLayout = (LinearLayout) findViewById(R.id.hdr_wait_view);
        rotateLoading = (RotateLoading) findViewById(R.id.hdr_loading_view);


        // 拦截等待层上的触摸事件
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so nothing under the wait layer reacts
                // while it is visible.
                return true;
            }
        });


        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The 500 ms delay gives takePhotoButton time to be measured, because an
                // unmeasured height of 0 would mean no shift. For the two tall ratios, a 200 px
                // button moves the layout up round(200 × 2.3) = 460 px. Other screens use a fixed
                // 180 dp. A duration of 0 applies the shift at once.
                if (screenAspectRatio > 2.05) {
                    findViewById(R.id.compare_mask_view).setVisibility(View.GONE);
                    findViewById(R.id.filter_auxiliary_layout).animate().translationY(
                            -Math.round(takePhotoButton.getHeight() * 2.3f)
                    ).setDuration(0).start();
                }
                else if (screenAspectRatio > 1.9 && screenAspectRatio <= 2.05) {
                    findViewById(R.id.compare_mask_view).setVisibility(View.GONE);
                    findViewById(R.id.filter_auxiliary_layout).animate().translationY(
                            -Math.round(takePhotoButton.getHeight() * 2.3f)
                    ).setDuration(0).start();
                }
                else {
                    findViewById(R.id.compare_mask_view).setVisibility(View.GONE);
                    findViewById(R.id.filter_auxiliary_layout).animate().translationY(
                            -DensityUtil.dpToPx(CameraPreviewActivity.this, 180.0f)
                    ).setDuration(0).start();
                }
            }
        }, 500);

    }




    private void initMoreMenu() {
        stickerRecycler = (RecyclerView) findViewById(R.id.rv_more);
        settingValues = new ArrayList<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String gridValue = sp.getString(PreferenceKeys.gridKey(), "preference_grid_none");
        String timerValue = sp.getString(PreferenceKeys.timerKey(), "0");
        String soundValue = sp.getBoolean(PreferenceKeys.shutterSoundKey(), false) ? "sound_on" : "sound_off";
        String nightValue = sp.getBoolean(PreferenceKeys.photoNightSceneKey(), false) ? "night_on" : "night_off";
        // The order of these entries is the position contract with the click switch below: index 0
        // is settings and index 12 is night mode. Inserting or reordering an entry shifts every
        // case after it.
        settingValues.add("settings_off");
        settingValues.add("hdr_off");
        settingValues.add("pro_off");
        // The stored grid value is expected to start with the 11-character prefix "preference_",
        // so the default "preference_grid_none" becomes "grid_none". A stored value shorter than
        // 11 characters would throw StringIndexOutOfBoundsException here.
        settingValues.add(gridValue.substring(11, gridValue.length()));
        settingValues.add("touch_off");
        // The timer value is wrapped as "timer_<n>s", so the default "0" gives "timer_0s".
        settingValues.add("timer_" + timerValue + "s");
        settingValues.add(soundValue);
        settingValues.add("vignette_off");
        settingValues.add("tilt_shift_off");
        settingValues.add("reduction_off");
        settingValues.add("food_off");
        settingValues.add("collage_off");
        settingValues.add(nightValue);
        moreAdapter = new MoreAdapter(this, settingValues);
        // The more-menu grid has 4 vertical columns.
        fullLayoutManager = new CameraStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        stickerRecycler.setLayoutManager(fullLayoutManager);
        stickerRecycler.setAdapter(moreAdapter);
        moreAdapter.setOnItemClickListener(new MoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        // Opening settings is limited to once per second. The timestamp is updated
                        // only when settings actually open, so ignored taps do not extend the
                        // wait.
                        if ((System.currentTimeMillis() - lastMoreClickTime) > 1000L) {
                            openSettings();
                            lastMoreClickTime = System.currentTimeMillis();
                        }

                        break;
                    case 1:

                        toggleHdr();
                        break;
                    case 2:

                        toggleProMode();
                        break;
                    case 3:

                        switchGrid();
                        break;
                    case 4:

                        toggleTouchShot();
                        break;

                    case 5:

                        switchTimer();
                        break;
                    case 6:

                        toggleShutterSound();
                        break;
                    case 7:

                        toggleVignette();
                        break;
                    case 8:

                        toggleTiltShift();

                        // The analytics event is sent after the toggle has run.
                        MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_blur");
                        break;
                    case 9:

                        toggleReduction();

                        MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_reduction");
                        break;
                    case 10:

                        toggleFood();
                        break;
                    case 11:

                        toggleCollage();
                        break;
                    case 12:

                        toggleNightMode();
                        break;
                    default:
                        break;
                }
            }
        });
    }







}
