package com.prinono.studio.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.callback.GoToMainCallback;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.loading.RotateLoading;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.detector.DirectionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.module.CollageIndicatorView;
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.util.FastBlur;
import com.prinono.studio.main.util.FileUtils;
import com.prinono.studio.main.util.StringUtils;
import com.prinono.studio.main.util.ToastCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview screen. It handles the shutter for photos, video and collage frames, the capture
 * timer, exposure, the aspect-ratio button and the flash overlays.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    /**
     * Static, so it is shared across instances. It selects the video or photo path in
     * handleShutter.
     */
    private static boolean isVideoMode;

    private FrameLayout bottomLayout;

    /**
     * While false, handleShutter ignores presses.
     */
    public static boolean cameraReady = true;
    public static String currentEffectTag = "";
    public static GoToMainCallback goToMainCallback;
    private CircleImageView galleryThumbnail2;
    private int burstCount = 0;
    private TimerTask countdownTask;
    private ImageButton flashButton;
    private ImageButton flashButton2;
    private ImageButton settingsButton;
    private TakePhotoButton takePhotoButton;
    private LinearLayout bottomBar;
    private long lastActionTime;
    private ImageButton filterButton2;
    private FloatingCameraButton floatingCameraButton;

    private AnimatorSet fadeAnimSet;
    private AnimatorSet pulseAnimSet;
    public static float screenAspectRatio;
    private File outputFile;
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private ArrayList<String> filePaths;
    private HardCodeData.EffectItem currentEffect = null;

    public static float accelX = 0.0f, accelY = 0.0f, accelZ = 0.0f;
    private ObjectAnimator progressAnimator;
    private ObjectAnimator videoTimeAnimator;
    private OrientationEventListener orientationListener;

    private boolean isAutoFocus = true;
    public static float focusRectBottom = 0.0f;
    public static boolean exposureLocked = false;

    private boolean isExposureChanged;
    private RecyclerView musicRecyclerView;

    private String frontFlashMode = "front_flash_off";
    private ImageButton whiteBalanceButton;
    private ImageButton isoButton;
    private ImageButton proButton;
    private ImageButton foodButton;
    private LinearLayout colorLayout;
    private LinearLayout menuLayout;
    private boolean isFlashEnabled = false;
    /**
     * 0 when idle and 1 while a timed capture is pending.
     */
    private volatile int captureState = 0;
    private final Timer uiTimer = new Timer();
    private boolean hasLargeMemory;
    private SeekBar exposureSeekBar2;
    private boolean codecSupported;
    private LinearLayout loadingLayout;
    private View captureView;
    private RotateLoading rotateLoading;

    private AnimatorSet captureFlashAnimator;
    private FrameLayout cameraLayer;
    private FrameLayout previewContainer;

    private long lastCaptureTime = 0;
    private long availableSpaceMb;
    private FrameLayout blurContainer;

    private boolean isCollageMode;
    private CollageUtils collageUtils;
    private List<String> settingValues;

    private CollageIndicatorView collageIndicator;
    public boolean isBusy;
    public boolean isCapturing;
    public boolean beautyEnabled;
    public int currentTab;
    public double scaleFactor;
    protected DirectionDetector directionDetector;
    protected GPUImageFilterGroupBase filterGroup;
    private CameraView cameraView;
    private GLRender glRender;

    private int autoCollageMode = 0;
    private FrameLayout cameraContainer;
    private ImageView blurImageFirst;
    private ImageView blurImageBack;


    /**
     * Stores the best 4:3 picture size for the current camera unless the stored size is already
     * 4:3.
     */
    private void applyFourThreeSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedEditor = prefs.edit();
        String resolutionKey = "";


        if (glRender.isFrontCamera()) {
            resolutionKey = PreferenceKeys.frontCameraResolutionKey();
        } else {
            resolutionKey = PreferenceKeys.rearCameraResolutionKey();
        }
        // A single space marks "nothing stored" and is treated as full screen ("fs").
        String resolution = prefs.getString(resolutionKey, " ");

        // Only switch when the stored ratio is not already 4:3
        if (!(resolution.equals(" ") ? "fs" : toAspectRatio(resolution)).equals("4x3")) {

            List<Camera.Size> supportSizes = cameraView.getPreviewSizes();
            if (supportSizes != null) {
                List<Camera.Size> sizesOfRatio = new ArrayList<>();

                for (Camera.Size size : supportSizes) {
                    // Keeps sizes within 0.05 of 4:3. 1440x1080 and 1280x960 give 1.333 and pass,
                    // while 1920x1080 gives 1.778 and is dropped.
                    if (Math.abs((double) size.width / (double) size.height - 1.3333333333333333) < 0.05) {
                        sizesOfRatio.add(size);
                    }
                }

                if (sizesOfRatio.size() != 0) {
                    final CameraEngine cameraEngine = this.cameraView.getCameraEngine();
                    if (cameraEngine != null) {
                        Camera.Size bestSize = cameraEngine.selectPictureSizeByHeight(sizesOfRatio);
                        if (bestSize != null) {
                            // Saved as width, a space, then height, e.g. "1440 1080", under the
                            // same key read above.
                            sharedEditor.putString(resolutionKey, bestSize.width + " " + bestSize.height);
                            sharedEditor.apply();
                        }
                    }
                }
                // Runs whenever preview sizes are available, even if no 4:3 size was stored.
                cameraView.cancelCameraFocus();
            }
        }
    }

    /**
     * Sets the ratio icon from the current camera's stored size and broadcasts the matching state.
     */
    private void updateRatioButton() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String key = "";


        if (glRender.isFrontCamera()) {
            key = PreferenceKeys.frontCameraResolutionKey();
        } else {
            key = PreferenceKeys.rearCameraResolutionKey();
        }
        String resolution = prefs.getString(key, " ");
        String aspectRatio = resolution.equals(" ") ? "fs" : toAspectRatio(resolution);

        switch (aspectRatio) {
            case "1x1":
                settingsButton.setImageResource(R.drawable.ic_ratio_1x1);
                sendBroadcast(new Intent("update_1x1_btn_state"));
                break;
            case "fs":
                settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                sendBroadcast(new Intent("update_fs_btn_state"));
                break;
            case "4x3":
                settingsButton.setImageResource(R.drawable.ic_ratio_4x3);
                sendBroadcast(new Intent("update_4x3_btn_state"));
                break;
            // Any ratio other than 1x1 or 4x3 shows the full-screen icon and sends the full-screen
            // broadcast.
            default:
                settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                sendBroadcast(new Intent("update_fs_btn_state"));
                break;
        }
    }

    /**
     * Shows the captured frame on one side and a blurred copy on the other, then flips the
     * container by rotationDegrees over 500.
     */
    private void showBlurTransition(Bitmap originalBitmap, float rotationDegrees) {
        Matrix matrix = new Matrix();
        // Scales to a tenth and flips vertically, so a 1080x1920 frame becomes 108x192 before
        // blurring. This keeps the blur cheap.
        matrix.postScale(0.1f, -0.1f);

        Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
        Bitmap blurredBitmap = FastBlur.blur(scaledBitmap, 5, false);

        blurImageFirst.setImageBitmap(originalBitmap);
        blurImageBack.setImageBitmap(blurredBitmap);

        // A large camera distance flattens the perspective of the flip. At density 3.0 this is
        // 30000.
        float cameraDistance = getResources().getDisplayMetrics().density * 10000;
        blurContainer.setCameraDistance(cameraDistance);

        Rotatable rotatable = new Rotatable.Builder(blurContainer).sides(R.id.blur_image1, R.id.blur_image2).direction(1).rotationCount(1.0f).build();
        rotatable.setTouchEnabled(false);

        // The first transition starts from the flipped side
        if (lastCaptureTime == 0) {
            rotatable.rotate(1, 180.0f, 0);
        }

        rotatable.rotate(1, 0.0f, 0);
        // Set before the final rotation, so the 180-degree start applies only to the first
        // transition in this activity instance.
        lastCaptureTime = System.currentTimeMillis();
        rotatable.rotate(1, rotationDegrees, 500);
    }

    private void stopRecordingVideo() {
        if (this.isFlashEnabled) {
            sendBroadcast(new Intent("end_record_video"));
            glRender.stopRecording();

            this.isFlashEnabled = false;

            // Tall screens use the _s8 icons. A ratio of 2.0 gets them and 1.78 does not.
            if (screenAspectRatio > 1.8D) {
                takePhotoButton.setImageResource(R.drawable.ic_record_s8);
            } else {
                takePhotoButton.setImageResource(R.drawable.ic_record);
            }

            floatingCameraButton.setImageResource(R.drawable.ic_record);
            enableMoreButton();
        }
    }

    /**
     * Shutter press. In video mode it starts or stops recording. Otherwise it takes a photo or a
     * collage frame.
     */
    private void handleShutter() {
        try {
            // Each guard returns before any UI or camera state changes.
            if (StringUtils.isEmpty(com.blankj.utilcode.util.AppUtils.a())) {
                return;
            }
            if (cameraReady == false) {
                return;
            }
            // With less than 10 MB free, both photo and video capture are refused.
            if (availableSpaceMb < 10) {
                try {
                    ToastCompat.makeText(this, "Not enough storage", 0).show();
                } catch (Exception e) {
                }
                return;
            }

            // While the "new_6" effect is active and the flag is unset, a press opens the share
            // dialog and captures nothing.
            boolean hasRated = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("not_show_share_dialog", false);
            if (!hasRated && currentEffectTag.equals("new_6")) {
                showShareDialog();
                return;
            }

            if (isVideoMode) {

                if (isFlashEnabled) {
                    isFlashEnabled = false;

                    if (cameraView != null) {
                        cameraView.stopRecording();
                        enableMoreButton();
                    }

                    if (takePhotoButton != null) {
                        if (screenAspectRatio > 1.8D) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record);
                        }
                    }

                    if (floatingCameraButton != null) {
                        floatingCameraButton.setImageResource(R.drawable.ic_record);
                    }


                    MobclickAgent.onEvent(this, "main_click_videostop");
                } else {
                    // Returns before any state changes, so after the permission request the next
                    // press starts recording from the beginning.
                    if (!PermissionUtils.isGranted(new String[]{"android.permission.RECORD_AUDIO"})) {
                        requestMicrophonePermission();
                        return;
                    }

                    // isFlashEnabled is the recording flag here. It is set true when recording
                    // starts and false when it stops, and stopRecordingVideo acts only while it is
                    // true.
                    isFlashEnabled = true;

                    if (takePhotoButton != null) {
                        if (screenAspectRatio > 1.8D) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end);
                        }
                    }
                    if (floatingCameraButton != null) {
                        floatingCameraButton.setImageResource(R.drawable.ic_record_end);
                    }


                    if (codecSupported) {
                        if (glRender != null) {
                            // The callback is installed before startRecording so it is in place
                            // when the recording is saved after stop.
                            glRender.setSavedCallback(new FileUtils.FileSavedCallback() {
                                @Override
                                public void onFileSaved(final String path) {
                                    if (path != null) {
                                        // Runs 500 ms after the file is saved. It scans the file
                                        // into the media store and refreshes the thumbnail before
                                        // restoring the UI on the main thread.
                                        CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                isCapturing = true;
                                                FileUtils.scanMediaFile(CameraPreviewActivity.this.getApplicationContext(), path);
                                                CameraPreviewActivity.this.refreshGalleryThumbnail();
                                                CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // This matches the condition that hid the bottom bar
                                                        // before startRecording, so the bar returns only in
                                                        // the modes that hid it. settingValues must hold at
                                                        // least 13 entries, because index 12 is compared
                                                        // with "night_on".
                                                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                                            bottomBar.setVisibility(View.VISIBLE);
                                                        }
                                                        findViewById(R.id.ll_video_time).setAlpha(1.0F);
                                                        if (videoTimeAnimator != null) {
                                                            videoTimeAnimator.cancel();
                                                        }

                                                    }
                                                });
                                            }
                                        }, 500);
                                    }
                                }
                            });
                        }
                        if (cameraView != null) {
                            cameraView.startRecording();
                            disableMoreButton();
                        }
                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                            bottomBar.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(getString(R.string.not_support_media_codec));
                    }
                }
            } else {
                if (isMeteringSelected()) {
                    hideMorePanel();
                }

                hideCollageBackground();


                isBusy = true;


                if (!isCollageMode) {
                    onTakePictureClicked();
                } else {
                    // Mode 0 captures one frame per press. Modes 3, 2 and 1 start automatic
                    // capture with 2000, 500 and 125. Any other value captures nothing, although
                    // isBusy is already true.
                    if (autoCollageMode == 0) {
                        // Queued on glRender so the snapshot is read where the renderer holds its
                        // GL context. The frame goes to collageUtils after the engine capture is
                        // triggered.
                        glRender.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                glRender.allocateSnapshot();
                                Bitmap captureBitmap = glRender.captureSnapshot();
                                Bitmap capturedBitmap = glRender.flipBitmap(captureBitmap);
                                cameraView.getCameraEngine().captureImage();
                                collageUtils.addFrame(capturedBitmap);
                            }
                        });
                    } else if (autoCollageMode == 3) {
                        collageUtils.startAutoCollage(2000);
                    } else if (autoCollageMode == 2) {
                        collageUtils.startAutoCollage(500);
                    } else if (autoCollageMode == 1) {
                        collageUtils.startAutoCollage(125);
                    }
                }
            }

        } catch (Exception e) {
            try {
                ToastCompat.makeText(this, getResources().getString(R.string.error), 0).show();
            } catch (Exception e2) {
            }
            resetCaptureState(false);
        }


    }

    /**
     * The rear camera shows the main flash button. The front camera shows flashButton2 instead,
     * which is disabled in pro mode and otherwise reset to off. Collage mode then overrides the
     * main flash button whichever camera is active.
     */
    private void updateControlState() {
        if (glRender != null && !glRender.isFrontCamera()) {
            if (flashButton != null) {

                flashButton.setClickable(true);
                flashButton.setVisibility(View.VISIBLE);
            }
            if (flashButton2 != null) {

                flashButton2.setVisibility(View.INVISIBLE);
            }

        } else {
            if (flashButton != null) {
                flashButton.setClickable(false);
                flashButton.setVisibility(View.INVISIBLE);
            }
            if (flashButton2 != null) {
                flashButton2.setSelected(false);
                flashButton2.setVisibility(View.VISIBLE);

                if (this.isProOn()) {
                    flashButton2.setClickable(false);
                    flashButton2.setImageResource(R.drawable.ic_flash_useless);
                } else {
                    flashButton2.setClickable(true);
                    flashButton2.setImageResource(R.drawable.ic_flash_off);
                    frontFlashMode = "front_flash_off";
                }
            }
        }

        if (isCollageMode) {
            if (flashButton != null) {
                flashButton.setImageResource(R.drawable.ic_flash_useless);
                flashButton.setClickable(false);
            }
        } else {
            this.restoreFlashMode();
        }
    }

    private void dismissPopup() {
        if (isExposureBarShown()) {
            hideExposureBar();
        }
    }


    /**
     * Shows the exposure bar and restores the saved exposure value.
     */
    private void applyCameraSettings() {
        CameraEngine.CameraFeatures cameraFeatures = cameraView.getCameraEngine().getCameraFeatures();


        // isAutoFocus serves as a first-call flag, so the seek bar is wired only once.
        if (isAutoFocus) {
            setupExposureSeekBar();
            isAutoFocus = false;
        }

        if (isExposureBarShown()) {
            hideExposureBar();
        }

        // Hiding the bar first lets it be shown again with 4500 on every call. A touch on the bar
        // uses 3000 instead.
        showExposureBar(4500L);

        if (cameraFeatures != null) {
            int maxExposure = cameraFeatures.maxExposureCompensation;
            int minExposure = cameraFeatures.minExposureCompensation;
            // The fallback is the middle of the bar. With min -12 and max 12 it is 12, which maps
            // back to compensation 0. The rear key is read for both cameras, and
            // onStopTrackingTouch writes the same value under both keys.
            int savedExposure = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).
                    getInt("rear_camera_exposure", (maxExposure - minExposure) / 2);

            exposureSeekBar2.setProgress(savedExposure);
        }
    }

    /**
     * Sizes the exposure bar to the camera's compensation range and wires its listeners. When
     * compensation is unsupported, only the value is reset. Any exception leaves the bar as it
     * was.
     */
    public void setupExposureSeekBar() {
        try {
            final CameraEngine engine = this.cameraView.getCameraEngine();
            if (engine != null) {
                final CameraEngine.CameraFeatures features = engine.getCameraFeatures();
                if (features != null) {
                    if (features.exposureCompensationSupported) {
                        // The bar runs from 0 to max minus min, and progress is the compensation
                        // minus min. With min -12 and max 12 the bar spans 0 to 24, and progress
                        // 12 means compensation 0.
                        this.exposureSeekBar2.setMax(features.maxExposureCompensation - features.minExposureCompensation);
                        this.exposureSeekBar2.setProgress(engine.getExposureCompensation2() - features.minExposureCompensation);
                        this.exposureSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Holds the engine lock and applies the value only while the
                                // preview runs. A RuntimeException from the camera becomes a
                                // toast.
                                synchronized (engine) {
                                    if (engine.isPreviewRunning()) {
                                        try {
                                            engine.setExposureCompensation(features.minExposureCompensation + progress);
                                        } catch (RuntimeException exception) {
                                            try {
                                                ToastCompat.makeText(CameraPreviewActivity.this, CameraPreviewActivity.this.getResources().getString(R.string.failed_to_adjust_exposure_compensation), 0).show();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                }
                            }

                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            public void onStopTrackingTouch(SeekBar seekBar) {
                                int newValue = seekBar.getProgress();
                                PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                        .putInt("front_camera_exposure", newValue).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                        .putInt("rear_camera_exposure", newValue).apply();
                                isExposureChanged = true;
                            }
                        });
                        // Returning false leaves the drag to the SeekBar. On the rear camera each
                        // touch shows the bar again with 3000.
                        this.exposureSeekBar2.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                if (glRender.isFrontCamera()) {
                                    return false;
                                } else {
                                    if (isExposureBarShown()) {
                                        hideExposureBar();
                                    }

                                    showExposureBar(3000L);
                                    return false;
                                }
                            }
                        });
                        engine.setExposureCompensation(0);
                    } else {
                        engine.setExposureCompensation(0);
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    private void startTakePictureTimer(long delayMillis) {
        // captureState is 1 while the countdown runs and returns to 0 in takePictureNow.
        // lastActionTime holds the deadline, e.g. now plus 3000 for a 3000 ms delay.
        this.captureState = 1;
        this.lastActionTime = System.currentTimeMillis() + delayMillis;

        // Takes the picture on the UI thread when the countdown ends, unless it was cancelled
        class TakePictureTimerTask extends TimerTask {
            public void run() {
                CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked after the hop to the UI thread, so a countdown that is cleared
                        // before this runs takes no picture.
                        if (CameraPreviewActivity.this.countdownTask != null) {
                            CameraPreviewActivity.this.takePictureNow();
                        }

                    }
                });
            }
        }

        this.countdownTask = new TakePictureTimerTask();
        // All countdowns share the single uiTimer thread.
        this.uiTimer.schedule(this.countdownTask, delayMillis);
    }

    private void takePictureNow() {
        this.captureState = 0;

        if (this.cameraView != null) {
            CameraEngine engine = this.cameraView.getCameraEngine();
            if (engine != null) {
                if (glRender != null && glRender.isFrontCamera()) {
                    // With front flash on, the overlay layer is shown and the brightness reset
                    // before prepareCapture, so the screen is lit when capture begins.
                    if (CameraApplication.frontFlashEnabled) {
                        cameraLayer.setVisibility(View.VISIBLE);
                        resetScreenBrightness();
                    }
                }

                engine.prepareCapture();
            }
        }

    }

    public void flashWhiteOverlay() {
        if (captureView != null) {
            captureView.setVisibility(View.VISIBLE);
            // 0x80 alpha is half opacity. With the view alpha peaking at 1.0, the flash reaches at
            // most half-strength white.
            captureView.setBackgroundColor(0x80FFFFFF);
            RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            RelativeLayout.LayoutParams captureLayoutParams = (RelativeLayout.LayoutParams) captureView.getLayoutParams();
            // Copies the preview's margins and size so the flash covers only the preview area.
            captureLayoutParams.topMargin = previewLayoutParams.topMargin;
            captureLayoutParams.bottomMargin = previewLayoutParams.bottomMargin;
            captureLayoutParams.width = previewLayoutParams.width;
            captureLayoutParams.height = previewLayoutParams.height;
            captureView.setLayoutParams(captureLayoutParams);
        }

        if (this.pulseAnimSet != null) {
            this.pulseAnimSet.cancel();
            this.pulseAnimSet = null;
        }
        this.pulseAnimSet = new AnimatorSet();


        // Alpha goes 0, 0.5, 1, 0.5, 0 over 100 ms, giving one quick pulse. The previous set is
        // cancelled above so pulses do not overlap.
        ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(this.captureView, "alpha", new float[]{0.0F, 0.5F, 1.0F, 0.5F, 0.0F});
        pulseAnimSet.setDuration(100L);
        pulseAnimSet.play(flashAnimator);
        pulseAnimSet.start();
        pulseAnimSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (CameraPreviewActivity.this.captureView != null) {
                    CameraPreviewActivity.this.captureView.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    public void flashBlackOverlay() {
        if (captureView != null) {

            captureView.setVisibility(View.VISIBLE);
            captureView.setBackgroundColor(0x80000000);
            RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            RelativeLayout.LayoutParams captureLayoutParams = (RelativeLayout.LayoutParams) captureView.getLayoutParams();
            captureLayoutParams.topMargin = previewLayoutParams.topMargin;
            captureLayoutParams.bottomMargin = previewLayoutParams.bottomMargin;
            captureLayoutParams.width = previewLayoutParams.width;
            captureLayoutParams.height = previewLayoutParams.height;
            captureView.setLayoutParams(captureLayoutParams);
        }

        if (this.captureFlashAnimator != null) {
            this.captureFlashAnimator.cancel();
            this.captureFlashAnimator = null;
        }
        this.captureFlashAnimator = new AnimatorSet();

        ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(this.captureView, "alpha", new float[]{0.0F, 0.5F, 1.0F, 0.5F, 0.0F});
        this.captureFlashAnimator.setDuration(100L);
        this.captureFlashAnimator.play(flashAnimator);

        captureFlashAnimator.start();

        captureFlashAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (CameraPreviewActivity.this.captureView != null) {
                    CameraPreviewActivity.this.captureView.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Same flash as flashWhiteOverlay, but the loading spinner appears once the flash ends.
     */
    public void flashAndShowLoading() {
        if (captureView != null) {
            captureView.setVisibility(View.VISIBLE);
            captureView.setBackgroundColor(0x80FFFFFF);
            RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            RelativeLayout.LayoutParams captureLayoutParams = (RelativeLayout.LayoutParams) captureView.getLayoutParams();
            captureLayoutParams.topMargin = previewLayoutParams.topMargin;
            captureLayoutParams.bottomMargin = previewLayoutParams.bottomMargin;
            captureLayoutParams.width = previewLayoutParams.width;
            captureLayoutParams.height = previewLayoutParams.height;
            captureView.setLayoutParams(captureLayoutParams);
        }

        if (this.fadeAnimSet != null) {
            this.fadeAnimSet.cancel();
            this.fadeAnimSet = null;
        }
        this.fadeAnimSet = new AnimatorSet();


        ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(this.captureView, "alpha", new float[]{0.0F, 0.5F, 1.0F, 0.5F, 0.0F});
        fadeAnimSet.setDuration(100L);
        fadeAnimSet.play(flashAnimator);

        fadeAnimSet.start();

        fadeAnimSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (CameraPreviewActivity.this.captureView != null) {
                    CameraPreviewActivity.this.captureView.setVisibility(View.INVISIBLE);
                }

                if (CameraPreviewActivity.this.loadingLayout != null) {
                    CameraPreviewActivity.this.loadingLayout.setVisibility(View.VISIBLE);
                }

                if (CameraPreviewActivity.this.rotateLoading != null) {
                    CameraPreviewActivity.this.rotateLoading.start();
                }

            }
        });
    }

    public void hideLoading() {
        // Posted to the UI thread so it can be called from threads other than the main one.
        runOnUiThread(new Runnable() {
            public void run() {
                if (CameraPreviewActivity.this.loadingLayout != null) {
                    CameraPreviewActivity.this.loadingLayout.setVisibility(View.GONE);
                }

                if (CameraPreviewActivity.this.rotateLoading != null) {
                    CameraPreviewActivity.this.rotateLoading.stop();
                }

                if (CameraPreviewActivity.this.fadeAnimSet != null) {
                    CameraPreviewActivity.this.fadeAnimSet.cancel();
                    CameraPreviewActivity.this.fadeAnimSet = null;
                }

            }
        });
    }

    /**
     * Starts, skips or cancels the capture countdown depending on the delay and whether a
     * countdown is running.
     */
    private void onTakePictureClicked() {
        // A press during the countdown cancels it instead of capturing.
        if (isCountdownRunning()) {
            stopCountdown();
            if (cameraView != null) {
                try {
                    ToastCompat.makeText(this, getResources().getString(R.string.cancelled_timer), 0).show();
                } catch (Exception e) {
                }
            }
        } else {
            long delay = getDelayMillis();
            // A zero delay captures at once without entering the countdown state.
            if (delay == 0L) {
                takePictureNow();
            } else {
                startTakePictureTimer(delay);
            }
        }

    }

}
