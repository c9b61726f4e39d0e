package com.prinono.studio.main.ui;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.feedback.FeedBackMoreActivity;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.OnlineEffectAdapter;
import com.prinono.studio.main.shader.OnlineFrameEffectAdapter;
import com.prinono.studio.main.shader.OnlineGlassesEffectAdapter;
import com.prinono.studio.main.shader.OnlineNewEffectAdapter;
import com.prinono.studio.main.shader.OnlineScenesEffectAdapter;
import com.prinono.studio.main.shader.OnlineSummerEffectAdapter;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.module.CircleProgressBar;
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.util.FileUtils;
import com.prinono.studio.main.util.ToastCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview screen. It reacts to app broadcasts in actionReceiver and runs timed work through
 * sleepHandler (sleep mode) and recordHandler (long-press recording).
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    /**
     * Static, so the photo/video mode is shared by every instance and read by the receivers and
     * handlers here.
     */
    private static boolean isVideoMode;
    private static int enterProductionCount;
    public static float screenAspectRatio;
    public static CameraPreviewActivity instance;
    public static float screenScale;
    /**
     * Static lock flags shared across the app. The record-control actions in actionReceiver set
     * and clear them.
     */
    public static boolean focusLocked;
    public static boolean exposureLocked;
    private ScrollView effectScrollView;
    private TakePhotoButton takePhotoButton;
    private ImageButton flashButton;
    private CircleImageView galleryThumbnail;
    private ImageButton flashButton2;
    private LinearLayout bottomBar;
    private FrameLayout aspectButtonFrame;
    private ImageButton applyFilterButton;
    private ImageButton filterButton;
    private CircleImageView galleryThumbnail2;
    private FloatingCameraButton floatingCameraButton;
    private ImageButton filterButton2;
    public boolean isBusy;
    private OnlineScenesEffectAdapter onlineScenesAdapter;
    private OnlineFrameEffectAdapter onlineFrameAdapter;
    private OnlineNewEffectAdapter onlineNewAdapter;
    private OnlineSummerEffectAdapter onlineSummerAdapter;
    private GLRender glRender;
    private ArrayList<String> downloadedFileNames;
    private OrientationEventListener orientationListener;
    private boolean codecSupported;
    private MainUI mainUi;
    private LinearLayout bottomLayout;
    private FilterAdapter filterAdapter;
    private StickerAdapter stickerAdapter;
    private OnlineEffectAdapter onlineEffectAdapter;
    private StickerTabAdapter stickerTabAdapter;
    private OnlineGlassesEffectAdapter onlineGlassesAdapter;
    private File outputFile;
    public MoreAdapter moreAdapter;
    private long lastActivityTime;
    /**
     * Start time of the current long-press recording.
     */
    private long elapsedTime;
    private CircleProgressBar recordProgressBar;
    private FrameLayout cameraHintLayout;
    private Vibrator vibrator;
    private SeekBar zoomSeekBar;
    private ImageView exposureIconLeft;
    private ImageView exposureIconRight;
    private SeekBar exposureSeekBar2;
    private List<String> settingValues;
    private TextView sleepModeText;
    private ObjectAnimator videoTimeAnimator;
    public boolean beautyEnabled;
    public int currentTab;
    public double zoomLevel;
    protected GPUImageFilterGroupBase filterGroup;
    private CameraView cameraView;
    private RecyclerView effectListView2;
    private RecyclerView beautyListView;
    private RecyclerView filterRecyclerView;
    private HardCodeData.EffectOnLineItem selectedOnlineEffect = null;
    private boolean filterActive = false;
    private boolean beautyOn = false;
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private boolean smoothSelected = true;
    private boolean softLightSelected = false;
    /**
     * Routes app broadcasts by action name. A null intent is ignored. Only show_online_sticker
     * uses the "path" extra.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            String path = intent.getStringExtra("path");
            if (action.equals("close_gallery_animation")) {
                setGalleryBlinking(false);
            } else if (action.equals("show_online_sticker")) {
                try {
                    // "emojis" is tested first, so a path containing both words selects tab 8. A
                    // path matching neither keeps the current tab. A null path throws here, before
                    // any view changes, and the catch below swallows it.
                    if (path.contains("emojis")) {
                        stickerTabAdapter.setSelectedTab(8);
                    } else if (path.contains("other")) {
                        stickerTabAdapter.setSelectedTab(9);
                    }
                    filterRecyclerView.setVisibility(View.VISIBLE);
                    effectScrollView.setVisibility(View.INVISIBLE);
                    effectListView2.setVisibility(View.INVISIBLE);
                    beautyListView.setVisibility(View.INVISIBLE);

                    // The list is rebuilt from scratch. A missing, non-directory or empty folder
                    // leaves the adapter with an empty list. listFiles gives no ordering
                    // guarantee, so sticker order follows the file system.
                    stickerPaths.clear();
                    outputFile = new File(path);
                    if (outputFile != null && outputFile.exists() && outputFile.isDirectory()) {
                        File[] files =
                                outputFile.listFiles();
                        if (files != null && files.length > 0) {
                            for (File s : files) {
                                String absolutePath = s.getAbsolutePath();
                                stickerPaths.add(absolutePath);
                            }
                        }
                    }
                    // setAssetMode(false) switches the adapter from bundled assets to the file
                    // paths passed to setUrls. clearSelection runs last, so no earlier pick stays
                    // highlighted in the new list.
                    stickerAdapter.setAssetMode(false);
                    stickerAdapter.setUrls(stickerPaths);
                    stickerAdapter.notifyDataSetChanged();
                    stickerAdapter.clearSelection();
                } catch (Exception ex) {
                }
            } else if (action.equals("restart_main_activity")) {
                Intent intent1 = new Intent(CameraApplication.getContext(), CameraPreviewActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            } else if (action.equals("is_not_support_flash")) {
                if (flashButton != null) {
                    flashButton.setVisibility(View.INVISIBLE);
                }
                if (flashButton2 != null) {
                    flashButton2.setVisibility(View.VISIBLE);
                }
            } else if (action.equals("reset_enter_production_activity_count")) {
                // enterProductionCount is static, so resetting it here affects every instance of
                // this activity.
                enterProductionCount = 0;
            } else if ("all_download_successful".equals(action)) {
                filterAdapter.reloadFilters();
                filterAdapter.notifyDataSetChanged();
            } else if (action.equals("remove_scenes_effect_when_not_full_mode")) {
                resetAllEffects();
                // Both buttons are hidden first, then the apply button is shown again if a filter
                // or beauty is still active. Reordering these lines would lose that rule.
                aspectButtonFrame.setVisibility(View.INVISIBLE);
                applyFilterButton.setVisibility(View.INVISIBLE);
                if (filterActive || beautyOn) {
                    applyFilterButton.setVisibility(View.VISIBLE);
                }
                CameraApplication.isScenesEffectOn = false;
            } else if (action.equals("start_sleep_timer")) {
                startSleepTimer();
            } else if (action.equals("stop_sleep_timer")) {
                stopSleepTimer();
            } else if (action.equals("show_camera_preview")) {
                // Only screens with a ratio above 1.9 get the mask removed, after a 400 ms delay.
                // With 2160/1080 = 2.0 the mask is removed. At 1920/1080 ≈ 1.78 the mask stays,
                // and the regular (non-s8) button images further down are used.
                if (screenAspectRatio > 1.9) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.mask_view).setVisibility(View.GONE);
                        }
                    }, 400);
                }
            } else if (action.equals("send_email")) {
                try {
                    Intent intent2 = new Intent(CameraPreviewActivity.this, FeedBackMoreActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The activity is started only if it resolves, so an unresolvable intent is
                    // skipped rather than throwing. With CLEAR_TOP, an existing feedback activity
                    // has the activities above it removed.
                    if (getPackageManager().resolveActivity(intent2, 0) != null) {
                        startActivity(intent2);
                        CameraPreviewActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                    }
                } catch (Exception ex) {
                }
            } else if (action.equals("show_camera_exposure")) {
                // nothing to do for this action
            } else if (action.equals("update_sticker_state")) {
                // Each online adapter is refreshed only if it already exists.
                if (onlineEffectAdapter != null) {
                    onlineEffectAdapter.notifyDataSetChanged();
                }
                if (onlineGlassesAdapter != null) {
                    onlineGlassesAdapter.notifyDataSetChanged();
                }
                if (onlineScenesAdapter != null) {
                    onlineScenesAdapter.notifyDataSetChanged();
                }
                if (onlineFrameAdapter != null) {
                    onlineFrameAdapter.notifyDataSetChanged();
                }
                if (onlineNewAdapter != null) {
                    onlineNewAdapter.notifyDataSetChanged();
                }
                if (onlineSummerAdapter != null) {
                    onlineSummerAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("update_takephoto_btn_state")) {
                // The prime icons win if either preference flag is true. The four images are
                // picked from isVideoMode and a ratio threshold of 1.8. The floating button always
                // uses the non-s8 image.
                if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).
                        getBoolean("take_filter_photo_to_prime", false)
                        || PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).
                        getBoolean("take_sticker_photo_to_prime", false)) {
                    if (isVideoMode) {
                        if (takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_record_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_record);
                            }
                        }
                        if (floatingCameraButton != null) {
                            floatingCameraButton.setImageResource(R.drawable.ic_prime_record);
                        }
                    } else {
                        if (takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                            }
                        }
                        if (floatingCameraButton != null) {
                            floatingCameraButton.setImageResource(R.drawable.ic_prime_take_photo);
                        }
                    }
                } else {
                    if (isVideoMode) {
                        if (takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_record);
                            }
                        }
                        if (floatingCameraButton != null) {
                            floatingCameraButton.setImageResource(R.drawable.ic_record);
                        }
                    } else {
                        if (takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                            }
                        }
                        if (floatingCameraButton != null) {
                            floatingCameraButton.setImageResource(R.drawable.ic_take_photo);
                        }
                    }
                }
            } else if ("face_detector_failed".equals(action)) {
                // Simulates a tap on the aspect button frame, so its click handler runs before the
                // toast is shown.
                if (aspectButtonFrame != null) {
                    aspectButtonFrame.performClick();
                }
                try {
                    ToastCompat.makeText(CameraPreviewActivity.this, "Identification failed, try to re-enter the app", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            } else if ("update_hdr_state".equals(action)) {
                try {
                    // An HDR value of "hdr_on" is left untouched. Any other value becomes
                    // "hdr_useless" in video mode or when the feature is unsupported, and
                    // "hdr_off" otherwise. An exception, for example from a short list, leaves the
                    // value unchanged.
                    if (!settingValues.get(1).equals("hdr_on")) {
                        if (isVideoMode) {
                            settingValues.set(1, "hdr_useless");
                        } else {
                            if (isFeatureSupported()) {
                                settingValues.set(1, "hdr_off");
                            } else {
                                settingValues.set(1, "hdr_useless");
                            }
                        }
                        moreAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                }
            } else if ("enable_pause_record_video".equals(action)) {
                // Only acts when CameraApplication.isRecording is false. It sets the shared static
                // focusLock, which end_record_video clears together with exposureLocked.
                if (!CameraApplication.isRecording) {
                    galleryThumbnail2.setImageResource(R.drawable.ic_video_play);
                    galleryThumbnail.setImageResource(R.drawable.ic_takephoto_when_recording);
                    focusLocked = true;
                }
            } else if ("end_record_video".equals(action)) {
                // Like enable_pause_record_video, this only acts when isRecording is false.
                if (!CameraApplication.isRecording) {
                    galleryThumbnail.setImageResource(R.drawable.selector_switch_picture);
                    if (videoTimeAnimator != null) {
                        videoTimeAnimator.cancel();
                    }
                    focusLocked = false;
                    exposureLocked = false;
                }
            }
        }
    };

    private boolean isFirstLaunch = true;
    private ArrayList<View> overlayViews = new ArrayList<>();
    private boolean isAutoFocus = true;
    private boolean isFlashOn = false;
    private boolean focusChanged = false;
    private boolean taskDeleted = false;
    private Handler sleepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 273) {
                // Message 273 checks for inactivity. If more than 85 seconds (85000 ms) have
                // passed since lastActivityTime, the camera preview is stopped, the camera is
                // released and the sleep text is shown. Otherwise pending 273 messages are
                // dropped; this handler never re-posts 273.
                if (System.currentTimeMillis() - lastActivityTime > 85 * 1000) {
                    if (cameraView != null) {
                        CameraEngine cameraEngine = cameraView.getCameraEngine();
                        if (cameraEngine != null) {
                            cameraEngine.stopPreview();
                            cameraEngine.releaseCamera();
                        }
                    }
                    if (sleepModeText != null) {
                        sleepModeText.setVisibility(View.VISIBLE);
                    }
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "enter_sleepmode");
                } else {
                    sleepHandler.removeMessages(273);
                }
            }
        }
    };
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 274) {
                // Message 274 is a progress tick for a long-press recording. Once more than 11000
                // ms have passed since elapsedTime was set, the recording is stopped and the UI is
                // reset. Otherwise the bar advances one step. Pending 274 messages are removed, so
                // ticks do not pile up; the handler never re-posts 274 itself.
                if (System.currentTimeMillis() - elapsedTime > 11000) {
                    CameraApplication.isRecording = false;
                    if (isPreviewSizeMismatched()) {
                        if (cameraHintLayout != null) {
                            cameraHintLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    stopRecordTimer();
                    resetRecordProgress();
                    if (cameraView != null) {
                        cameraView.stopRecording();
                        enableMoreButton();
                    }
                } else {
                    incrementRecordProgress();
                    recordHandler.removeMessages(274);
                }
            } else if (msg.what == 275) {
                // settingValues is read by position. Index 12 holds the night state, and index 1
                // holds the HDR state (see update_hdr_state).
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    bottomBar.setVisibility(View.GONE);
                }
                CameraApplication.isSavingVideo = true;
                CameraApplication.isRecording = true;
                if (codecSupported) {
                    if (glRender != null) {
                        // The callback is installed before startRecording below, so it is already
                        // in place when the file finishes saving. A null outputPath means nothing
                        // was saved. In that case only the saving flag and the hint layout are
                        // reset, and no preview is opened.
                        glRender.setSavedCallback(new FileUtils.FileSavedCallback() {
                            @Override
                            public void onFileSaved(String outputPath) {
                                if (outputPath != null) {
                                    openVideoPreview(outputPath);
                                    // The bottom bar hidden above under pro, food or night mode
                                    // comes back only when a file was saved. The null-path branch
                                    // leaves it hidden.
                                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                        bottomBar.setVisibility(View.VISIBLE);
                                    }
                                    CameraApplication.isSavingVideo = false;
                                    if (isPreviewSizeMismatched()) {
                                        if (cameraHintLayout != null) {
                                            cameraHintLayout.setVisibility(View.VISIBLE);
                                        }
                                        isVideoMode = false;
                                        cameraView.cancelCameraFocus();
                                        mainUi.refreshLayout();
                                        if (takePhotoButton != null) {
                                            if (screenAspectRatio > 1.8) {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                                            } else {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                                            }
                                        }
                                        if (cameraHintLayout != null) {
                                            cameraHintLayout.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    cameraHintLayout.setVisibility(View.GONE);
                                                }
                                            }, 300);
                                        }
                                    }
                                } else {
                                    CameraApplication.isSavingVideo = false;
                                    if (isPreviewSizeMismatched()) {
                                        if (cameraHintLayout != null) {
                                            cameraHintLayout.setVisibility(View.VISIBLE);
                                        }
                                        isVideoMode = false;
                                        cameraView.cancelCameraFocus();
                                        mainUi.refreshLayout();
                                        if (takePhotoButton != null) {
                                            if (screenAspectRatio > 1.8) {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                                            } else {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                                            }
                                        }
                                        if (cameraHintLayout != null) {
                                            cameraHintLayout.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    cameraHintLayout.setVisibility(View.GONE);
                                                }
                                            }, 300);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    if (cameraView != null) {
                        // Android vibration pattern: wait 20 ms, vibrate 250 ms, and the -1 means
                        // the pattern does not repeat.
                        vibrator.vibrate(new long[]{20, 250}, -1);
                        cameraHintLayout.setVisibility(View.GONE);
                        recordProgressBar.setVisibility(View.VISIBLE);
                        // The 11-second limit in the 274 branch counts from this moment. It must
                        // be set before recording starts, or the first tick compares against a
                        // stale start time.
                        elapsedTime = System.currentTimeMillis();
                        cameraView.startRecording();
                        disableMoreButton();
                        startRecordTimer();
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).
                                edit().putBoolean("is_long_press_record", true).apply();
                    }
                } else {
                    showToast(getString(R.string.not_support_media_codec));
                    CameraApplication.isSavingVideo = false;
                    CameraApplication.isRecording = false;
                    // When the codec is unsupported and the preview size is mismatched, the
                    // activity falls back to photo mode. The hint layout is shown and then hidden
                    // after 200 ms; the saved-callback paths use 300 ms.
                    if (isPreviewSizeMismatched()) {
                        if (cameraHintLayout != null) {
                            cameraHintLayout.setVisibility(View.VISIBLE);
                        }
                        isVideoMode = false;
                        if (cameraView != null) {
                            cameraView.cancelCameraFocus();
                        }
                        if (mainUi != null) {
                            mainUi.refreshLayout();
                        }
                        if (takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                            }
                        }
                        if (cameraHintLayout != null) {
                            cameraHintLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraHintLayout.setVisibility(View.GONE);
                                }
                            }, 200);
                        }
                    }
                }
            }
        }
    };

}
