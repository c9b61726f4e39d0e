package com.prinono.studio.main.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.camera.s9.camera.R;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.adapter.ISOAdapter;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.module.CollageIndicatorView;
import com.prinono.studio.main.util.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.List;

/**
 * Camera screen that also receives sensor events, view clicks and filter-group state changes; the
 * static fields let other classes reach the current instance and the last stored Y acceleration.
 */
public class CameraPreviewActivity extends AppCompatActivity
        implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    public static CameraPreviewActivity instance;
    public static float accelY;

    private LinearLayoutManager filterLayoutManager;

    private CameraView cameraView;
    private AudioManager audioManager;

    private boolean isFirstLaunch = true;

    private boolean frontCameraActive = false;
    private LinearLayout bottomBar;
    private boolean isFaceDetectEnabled;
    private AnimatorSet maskAnimatorTwo, maskAnimatorThree, maskAnimatorFive, maskAnimatorSix,
            maskAnimatorEight, maskAnimatorNine;
    private boolean isCountdownActive;
    private ImageButton videoSizeButton;
    private ISOAdapter isoAdapter;
    private GLRender glRender;

    public MoreAdapter moreAdapter;
    private List<String> settingValues;
    /**
     * Default flash states for the rear and front camera.
     */
    private String flashMode = "flash_off", frontFlashMode = "front_flash_off";

    private TextView recordingTimeText;
    public boolean isCapturing;
    private LinearLayout bottomLayout;
    private CircleImageView galleryThumbnail2;
    private ImageButton switchCameraButton, settingsButton, moreButton, captureButton, filterButton2;
    public double zoomLevel2;
    private CollageIndicatorView collageIndicator;
    private boolean isCollageMode;
    private CollageUtils collageUtils;

    /**
     * Lays the two opaque masks over the preview for "1x1" or "4x3"; any other value means full
     * screen and hides them. The three boolean fields act as a record of the last mode applied.
     * The 1x1 branch sets isFaceDetectEnabled, the 4x3 branch sets isCountdownActive, and full
     * screen sets isFirstLaunch. Each branch checks them to choose its animator and whether to
     * slide or jump.
     */
    private void applyAspectRatio(String aspectRatio) {
        View maskTop = findViewById(R.id.mask_square1);
        View maskBottom = findViewById(R.id.mask_square2);
        // This local bottomBar shadows the field of the same name, so the full-screen branch
        // recolours the view found here, not the field.
        View bottomBar = findViewById(R.id.bottom_bar);
        View beautyButton = findViewById(R.id.ib_beauty);
        View galleryThumbnail = findViewById(R.id.civ_gallery);
        View topBar = findViewById(R.id.top_bar);

        // View heights come from the last layout pass; before the first layout they are 0, which
        // makes every top-bar offset below vanish.
        int topBarHeight = topBar.getHeight();
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        RelativeLayout.LayoutParams maskTopParams = (RelativeLayout.LayoutParams) maskTop.getLayoutParams();
        RelativeLayout.LayoutParams maskBottomParams = (RelativeLayout.LayoutParams) maskBottom.getLayoutParams();

        if (aspectRatio.equals("1x1")) {
            // Coming from 4x3 (which set isCountdownActive), the masks slide in over 100 ms.
            if (isCountdownActive) {
                // Room the bottom controls need: twice the beauty button plus half the gallery
                // thumbnail.
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                // Height of a 4:3 preview at full width, truncated by integer division, e.g. 1080
                // * 4 / 3 = 1440.
                int availableSpace = (screenWidth * 4 / 3);

                // If the controls fit below the 4:3 area, the whole frame is pushed down by the
                // top bar's height; otherwise it starts at the top of the screen.
                if (availableHeight < screenHeight - availableSpace - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    // Centres a square inside the 4:3 area, e.g. (1440 - 1080) / 2 = 180, plus the
                    // top bar when it is counted.
                    maskTopParams.height = topBarHeight + (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    // The bottom mask starts one screen width below the top mask, so the gap
                    // between them is square. With top mask 180, width 1080 and screen height
                    // 1920, it starts at 1260 and is 660 tall.
                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    // getHeight() still reports the size from the previous layout, because the new
                    // params only apply at the next layout pass. The slide distance therefore uses
                    // the old mask size.
                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorSix.setDuration(100);
                    maskAnimatorSix.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorSix.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorSix.setDuration(100);
                    maskAnimatorSix.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorSix.start();
                }
                isCountdownActive = false;
            } else if (isFirstLaunch) {
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                int availableSpace = (screenWidth * 4 / 3);

                if (availableHeight < screenHeight - availableSpace - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = topBarHeight + (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorNine.setDuration(100);
                    maskAnimatorNine.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorNine.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorNine.setDuration(100);
                    maskAnimatorNine.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorNine.start();
                }
                isFirstLaunch = false;
            } else {
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                int availableSpace = (screenWidth * 4 / 3);

                if (availableHeight < screenHeight - availableSpace - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = topBarHeight + (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorEight.setDuration(0);
                    maskAnimatorEight.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorEight.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorEight.setDuration(0);
                    maskAnimatorEight.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorEight.start();
                }
            }
            // Marks 1x1 as the last mode, so a following 4x3 call takes the animated
            // isFaceDetectEnabled branch.
            isFaceDetectEnabled = true;
        } else if (aspectRatio.equals("4x3")) {
            if (isFirstLaunch) {
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                int availableSpace = (screenWidth * 4 / 3);
                // Space left below a 4:3 preview, e.g. 1920 - 1440 = 480.
                int maskBottomHeight = screenHeight - availableSpace;

                // When the controls fit, the 4:3 area sits under the top bar. Otherwise it starts
                // at 0 with no top mask, and the bottom mask covers the remaining 480.
                if (availableHeight < maskBottomHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = topBarHeight;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = topBarHeight + availableSpace;
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorFive.setDuration(100);
                    maskAnimatorFive.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorFive.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = 0;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = availableSpace;
                    maskBottomParams.height = maskBottomHeight;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorFive.setDuration(100);
                    maskAnimatorFive.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorFive.start();
                }
                isFirstLaunch = false;
            } else if (isFaceDetectEnabled) {
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                int availableSpace = (screenWidth * 4 / 3);
                int maskBottomHeight = screenHeight - availableSpace;

                if (availableHeight < maskBottomHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = topBarHeight;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = topBarHeight + availableSpace;
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorTwo.setDuration(100);
                    maskAnimatorTwo.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorTwo.start();
                } else {
                    // Only this branch recolours the top bar, because the preview here runs under
                    // it.
                    topBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = 0;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = availableSpace;
                    maskBottomParams.height = maskBottomHeight;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorTwo.setDuration(100);
                    maskAnimatorTwo.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorTwo.start();
                }
                isFaceDetectEnabled = false;
            } else {
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                int availableSpace = (screenWidth * 4 / 3);
                int maskBottomHeight = screenHeight - availableSpace;

                if (availableHeight < maskBottomHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = topBarHeight;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = topBarHeight + availableSpace;
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorThree.setDuration(0);
                    maskAnimatorThree.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorThree.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = 0;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = availableSpace;
                    maskBottomParams.height = maskBottomHeight;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorThree.setDuration(0);
                    maskAnimatorThree.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorThree.start();
                }
            }
            // Marks 4x3 as the last mode for the next 1x1 or full-screen call.
            isCountdownActive = true;
        } else {  // Full screen mode
            // All three cases do the same layout work; they differ only in which flag they clear.
            if (isCountdownActive) {
                maskTop.setVisibility(View.GONE);
                maskBottom.setVisibility(View.GONE);
                topBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                bottomBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                isCountdownActive = false;
            } else if (isFaceDetectEnabled) {
                maskTop.setVisibility(View.GONE);
                maskBottom.setVisibility(View.GONE);
                topBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                bottomBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                isFaceDetectEnabled = false;
            } else {
                maskTop.setVisibility(View.GONE);
                maskBottom.setVisibility(View.GONE);
                topBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                bottomBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
            }
            // Makes the next 1x1 or 4x3 call take its animated isFirstLaunch branch.
            isFirstLaunch = true;
        }
    }

    /**
     * Switches to a collage layout. "1x2", "2x1", "2x2", "1x3", "3x1" and "3x3" map to types 1 to
     * 6. Any other string leaves the type at 0 and neither collageUtils nor cameraView is changed.
     */
    public void setCollageMode(String mode) {
        // Any active scenes effect is removed by broadcast, because it only applies in full mode.
        if (CameraApplication.scenesEffectApplied) {
            Intent intent = new Intent("remove_scenes_effect_when_not_full_mode");
            sendBroadcast(intent);
        }
        if (isHdrOn()) {
            updateHdrOption();
        }
        int collageType = 0;
        switch (mode) {
            case "1x2":
                // cameraView is only told the type when collage mode is already on. On first
                // entry, setAspectRatio below receives the type instead.
                if (isCollageMode) {
                    cameraView.setCollageMode(1);
                }
                collageUtils.setCollageType(1);
                collageType = 1;
                break;
            case "2x1":
                if (isCollageMode) {
                    cameraView.setCollageMode(2);
                }
                collageUtils.setCollageType(2);
                collageType = 2;
                break;
            case "2x2":
                if (isCollageMode) {
                    cameraView.setCollageMode(3);
                }
                collageUtils.setCollageType(3);
                collageType = 3;
                break;
            case "1x3":
                if (isCollageMode) {
                    cameraView.setCollageMode(4);
                }
                collageUtils.setCollageType(4);
                collageType = 4;
                break;
            case "3x1":
                if (isCollageMode) {
                    cameraView.setCollageMode(5);
                }
                collageUtils.setCollageType(5);
                collageType = 5;
                break;
            case "3x3":
                if (isCollageMode) {
                    cameraView.setCollageMode(6);
                }
                collageUtils.setCollageType(6);
                collageType = 6;
                break;
        }

        // setAspectRatio runs while isCollageMode is still false; the flag is set only after it
        // returns, so the 4x3 switch happens once per entry into collage mode.
        if (!isCollageMode) {
            setAspectRatio("4x3", collageType);
            isCollageMode = true;
        }

        collageIndicator.setVisibility(View.VISIBLE);
        updateCollageViews();

        // Slot 12 of settingValues holds the night state; the bottom bar stays visible if pro,
        // food or night is on.
        if (isProOn() || isFoodOn() ||
                settingValues.get(12).equals("night_on")) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        // Slot 11 records collage state; the adapter is refreshed so the "more" list shows it.
        settingValues.set(11, "collage_on");
        moreAdapter.notifyDataSetChanged();
    }

    /**
     * Null checks let this run before the buttons are bound.
     */
    public void hideControls() {
        if (switchCameraButton != null) {
            switchCameraButton.setVisibility(View.GONE);
        }
        if (moreButton != null) {
            // INVISIBLE rather than GONE keeps the button's space, so neighbouring views do not
            // shift.
            moreButton.setVisibility(View.INVISIBLE);
        }
        if (captureButton != null) {
            captureButton.setVisibility(View.GONE);
        }
        // Front camera hides the video-size button; the rear camera hides the settings button
        // instead.
        if (frontCameraActive) {
            if (videoSizeButton != null) {
                videoSizeButton.setVisibility(View.GONE);
            }
        } else if (settingsButton != null) {
            settingsButton.setVisibility(View.GONE);
        }
        hideExposureBar();
    }

    /**
     * Reverses hideControls, but does not bring back the exposure bar.
     */
    public void showControls() {
        if (switchCameraButton != null) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }
        if (captureButton != null) {
            captureButton.setVisibility(View.VISIBLE);
        }
        if (frontCameraActive) {
            if (videoSizeButton != null) {
                videoSizeButton.setVisibility(View.VISIBLE);
            }
        } else if (settingsButton != null) {
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Briefly shows whether the selfie or auto camera is active, then fades the label out.
     */
    private void showCameraModeHint() {
        final TextView cameraModeText = (TextView) findViewById(R.id.tv_camera_mode);
        // Waits 500 ms and reads the camera at run time, so the label shows the camera active
        // after that delay. If glRender is null, the previous text is kept.
        cameraModeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (glRender != null) {
                    if (glRender.isFrontCamera()) {
                        cameraModeText.setText(getResources().getString(R.string.camera_selfie));
                    } else {
                        cameraModeText.setText(getResources().getString(R.string.camera_auto));
                    }
                }
                cameraModeText.setVisibility(View.VISIBLE);
                // The start value is given explicitly, so each call begins fully opaque even
                // though the last fade left alpha at 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(cameraModeText, "alpha", 1.0F, 0.0F);
                animator.setDuration(1000);
                animator.addListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animation) {}

                    // Also reached after a cancel, so the label never stays visible at zero alpha.
                    public void onAnimationEnd(Animator animation) {
                        cameraModeText.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animator animation) {}

                    public void onAnimationStart(Animator animation) {}
                });
                animator.start();
            }
        }, 500);
    }
}
