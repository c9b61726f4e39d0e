package com.prinono.studio.main.ui;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.adapter.FocusAdapter;
import com.prinono.studio.main.ui.module.CollageIndicatorView;
import com.prinono.studio.main.ui.module.ColorTemperatureSeekBar;
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.util.ScreenUtils;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity
        implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    public static CameraPreviewActivity instance;

    private CollageIndicatorView collageIndicator;
    private boolean isCollageMode;
    private LinearLayout bottomBar;

    private LinearLayout bottomLayout;
    private ImageButton filterButton2;

    private TakePhotoButton takePhotoButton;
    private GLRender glRender;
    private List<String> settingValues;
    private List<String> focusOptions;
    private FocusAdapter focusAdapter;
    private TextView infoText;
    private TimerTask scheduledTask;
    private AudioManager audioManager;

    public boolean primaryFlag;
    public boolean secondaryFlag;
    public double primaryValue;
    public double secondaryValue;

    private boolean beautyPanelShown = false;

    private ImageButton beautyButton;

    private FrameLayout cameraContainer;

    private ImageButton flashButton;
    private ImageButton flashButton2;

    private ImageButton applyFilterButton;

    private boolean filterActive = false;
    private boolean beautyOn = false;

    private final Timer autoFocusTimer = new Timer();

    private volatile int burstIndex = 0;

    private final Timer autoTimer = new Timer();

    private boolean smoothSelected = true;
    private boolean isFlashOn = false;
    private boolean faceLiftSelected = false;
    private boolean bigEyesSelected = false;
    private View skinIndicator;
    private View delayDivider;
    private View brightnessDivider;
    private View bigEyesPoint;
    private int beautyLevel;
    private int effectIndex;
    /**
     * Only the first set flag is handled, in the order smoothSelected, isFlashOn,
     * faceLiftSelected, bigEyesSelected. The isFlashOn branch works on the tone row. Level 0
     * selects the "none" frame and icon, and 1 to 5 select a numbered label. Any other value
     * leaves the row with nothing selected.
     */
    private void highlightLevel(int level) {
        if (smoothSelected) {
            skinNoneIcon.setImageResource(R.drawable.ic_beauty_none);
            pageFrameOne.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            skinLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            skinLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            skinLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            skinLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            skinLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn);

            // Every button in the row is reset to the unselected look first, so that at most one
            // shows as selected after the switch.
            skinLevel1.setTextColor(Color.WHITE);
            skinLevel2.setTextColor(Color.WHITE);
            skinLevel3.setTextColor(Color.WHITE);
            skinLevel4.setTextColor(Color.WHITE);
            skinLevel5.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    pageFrameOne.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinNoneIcon.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    skinLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinLevel1.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    skinLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinLevel2.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    skinLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinLevel3.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    skinLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinLevel4.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    skinLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinLevel5.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (isFlashOn) {
            toneNoneIcon.setImageResource(R.drawable.ic_beauty_none);
            pageFrameTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            contrastLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            saturationLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            sharpnessLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            toneLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            grainLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn);

            contrastLabel.setTextColor(Color.WHITE);
            saturationLabel.setTextColor(Color.WHITE);
            sharpnessLabel.setTextColor(Color.WHITE);
            toneLevel4.setTextColor(Color.WHITE);
            grainLabel.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    pageFrameTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    toneNoneIcon.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    contrastLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    contrastLabel.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    saturationLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    saturationLabel.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    sharpnessLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    sharpnessLabel.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    toneLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    toneLevel4.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    grainLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    grainLabel.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (faceLiftSelected) {
            faceLiftNoneIcon.setImageResource(R.drawable.ic_beauty_none);
            faceLiftLevelNone.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            faceLiftLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            faceLiftLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            faceLiftLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            faceLiftLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            faceLiftLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn);

            faceLiftLevel1.setTextColor(Color.WHITE);
            faceLiftLevel2.setTextColor(Color.WHITE);
            faceLiftLevel3.setTextColor(Color.WHITE);
            faceLiftLevel4.setTextColor(Color.WHITE);
            faceLiftLevel5.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    faceLiftLevelNone.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftNoneIcon.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    faceLiftLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftLevel1.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    faceLiftLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftLevel2.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    faceLiftLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftLevel3.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    faceLiftLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftLevel4.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    faceLiftLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftLevel5.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (bigEyesSelected) {
            bigEyesNoneIcon.setImageResource(R.drawable.ic_beauty_none);
            bigEyesLevelNone.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            bigEyesLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            bigEyesLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            bigEyesLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            bigEyesLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            bigEyesLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn);

            bigEyesLevel1.setTextColor(Color.WHITE);
            bigEyesLevel2.setTextColor(Color.WHITE);
            bigEyesLevel3.setTextColor(Color.WHITE);
            bigEyesLevel4.setTextColor(Color.WHITE);
            bigEyesLevel5.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    bigEyesLevelNone.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesNoneIcon.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    bigEyesLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesLevel1.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    bigEyesLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesLevel2.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    bigEyesLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesLevel3.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    bigEyesLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesLevel4.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    bigEyesLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesLevel5.setTextColor(Color.YELLOW);
                    break;
            }
        }
    }

    /**
     * Highlights the chosen level and saves it under the key of the selected category. It then
     * rebuilds state from preferences. apply() updates the in-memory preferences at once, so
     * refreshBeautyState reads the new value back.
     */
    private void setBeautyLevel2(int level) {
        highlightLevel(level);

        // The skin level is saved only when a renderer exists, because the key depends on which
        // camera is active.
        if (smoothSelected) {
            if (glRender != null) {
                if (glRender.isFrontCamera()) {
                    // Skin level is kept per camera, front and rear separately. Tone, face-lift
                    // and big-eyes levels are shared by both cameras.
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putInt(PreferenceKeys.frontSkinLevelKey(), level).apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putInt(PreferenceKeys.rearSkinLevelKey(), level).apply();
                }
            }
        } else if (isFlashOn) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt(PreferenceKeys.toneLevelKey(), level).apply();
        } else if (faceLiftSelected) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt(PreferenceKeys.faceLiftLevelKey(), level).apply();
        } else if (bigEyesSelected) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt(PreferenceKeys.bigEyesLevelKey(), level).apply();
        }


        // refreshBeautyState reads back only the skin and tone levels. Face-lift and big-eyes
        // values saved here are not applied by that call.
        refreshBeautyState();
    }

    /**
     * Derives beautyOn, beautyLevel and effectIndex from the saved skin and tone levels. It also
     * sets the visibility of the apply button, the beauty button image and the indicator dots. A
     * level of 0 means off.
     */
    private void refreshBeautyState() {
        int bl;
        if (glRender != null) {
            if (glRender.isFrontCamera()) {
                // The front camera defaults to skin level 5 and the rear camera to 0. With nothing
                // saved yet, front previews start with smoothing on.
                bl = PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt(PreferenceKeys.frontSkinLevelKey(), 5);
            } else {
                bl = PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt(PreferenceKeys.rearSkinLevelKey(), 0);
            }
        } else {
            // With no renderer there is no way to tell which camera is active, so the skin level
            // counts as 0.
            bl = 0;
        }

        int fx = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(PreferenceKeys.toneLevelKey(), 0);

        if (bl == 0) {
            beautyOn = false;
            // The apply button is hidden only when no filter is active and the beauty panel is
            // closed. Either of those keeps it visible even at level 0.
            if (!filterActive && !beautyPanelShown) {
                applyFilterButton.setVisibility(View.INVISIBLE);
            }
            beautyLevel = 0;
        } else {
            beautyOn = true;
            applyFilterButton.setVisibility(View.VISIBLE);
            updateHdrOption();
            beautyLevel = bl;
        }
        glRender.setBeautifyLevel(this, bl);

        if (fx == 0) {
            // This check reads beautyOn as set by the skin block above, so the skin block must run
            // first. Otherwise a zero tone level could hide the button while skin smoothing is
            // still on.
            if (!filterActive && !beautyPanelShown && !beautyOn) {
                applyFilterButton.setVisibility(View.INVISIBLE);
            }
            effectIndex = 0;
        } else {
            applyFilterButton.setVisibility(View.VISIBLE);
            effectIndex = fx;
        }
        glRender.setToneLevel(fx);

        // The beauty button shows its selected image when either the skin level or the tone level
        // is nonzero.
        if (bl == 0 && fx == 0) {
            beautyButton.setImageResource(R.drawable.selector_beauty);
        } else {
            beautyButton.setImageResource(R.drawable.selector_beauty_slt);
        }

        if (bl == 0) {
            skinIndicator.setVisibility(View.INVISIBLE);
        } else {
            skinIndicator.setVisibility(View.VISIBLE);
        }

        if (fx == 0) {
            delayDivider.setVisibility(View.INVISIBLE);
        } else {
            delayDivider.setVisibility(View.VISIBLE);
        }

        // These two indicators are always hidden here, whatever the face-lift and big-eyes levels
        // are.
        brightnessDivider.setVisibility(View.INVISIBLE);
        bigEyesPoint.setVisibility(View.INVISIBLE);
    }

    /**
     * Writes 0 for face-lift and big eyes only. Skin and tone levels are left untouched, and the
     * screen is not refreshed here.
     */
    private void resetShapeParams() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(PreferenceKeys.faceLiftLevelKey(), 0).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(PreferenceKeys.bigEyesLevelKey(), 0).apply();
    }

    /**
     * The four category flags are meant to be exclusive. highlightLevel, setBeautyLevel2 and
     * reportBeautyClick all test them in the same order. If none is set, those methods do nothing.
     */
    private void selectSkinMode() {
        smoothSelected = true;
        isFlashOn = false;
        faceLiftSelected = false;
        bigEyesSelected = false;
    }

    /**
     * Sends one analytics event for the selected category, with the level as a string. It uses the
     * same flag precedence as highlightLevel.
     */
    private void reportBeautyClick(int level) {
        if (smoothSelected) {
            MobclickAgent.onEvent(this, "beauty_click_skin_para", String.valueOf(level));
        } else if (isFlashOn) {
            MobclickAgent.onEvent(this, "beauty_click_tone_para", String.valueOf(level));
        } else if (faceLiftSelected) {
            MobclickAgent.onEvent(this, "beauty_click_facelift_para", String.valueOf(level));
        } else if (bigEyesSelected) {
            MobclickAgent.onEvent(this, "beauty_click_enlarge_para", String.valueOf(level));
        }
    }

    private static boolean isVideoMode;
    public int currentTab;

    private FrameLayout pageFrameOne;
    private FrameLayout pageFrameTwo;
    private FrameLayout faceLiftLevelNone;
    private FrameLayout bigEyesLevelNone;

    private ImageView skinNoneIcon;
    private ImageView toneNoneIcon;
    private ImageView faceLiftNoneIcon;
    private ImageView bigEyesNoneIcon;

    private TextView skinLevel1;
    private TextView skinLevel2;
    private TextView skinLevel3;
    private TextView skinLevel4;
    private TextView skinLevel5;
    private TextView contrastLabel;
    private TextView saturationLabel;
    private TextView sharpnessLabel;
    private TextView toneLevel4;
    private TextView grainLabel;
    private TextView faceLiftLevel1;
    private TextView faceLiftLevel2;
    private TextView faceLiftLevel3;
    private TextView faceLiftLevel4;
    private TextView faceLiftLevel5;
    private TextView bigEyesLevel1;
    private TextView bigEyesLevel2;
    private TextView bigEyesLevel3;
    private TextView bigEyesLevel4;
    private TextView bigEyesLevel5;

    public void clickCollageBg(View v) {
        // Needs settingValues to hold at least 13 entries. Index 12 is compared against "night_on"
        // to decide whether the bottom bar comes back.
        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.rl_collage_bg).setVisibility(View.GONE);
        if (isCollageMode) {
            collageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only camera id "0" is checked, and only the FULL hardware level counts as supported.
     * LIMITED, LEGACY and any other level give false. Below API 21, or on any exception or error,
     * the result is false as well.
     */
    private Boolean isCamera2Supported() {
        boolean newAPI = false;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                String rearFacingID = "0";
                CameraCharacteristics c = manager.getCameraCharacteristics(rearFacingID);
                // Unboxes the characteristic. A null here throws, and the catch below turns that
                // into false.
                int deviceLevel = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                newAPI = deviceLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
            } catch (Exception | Error e) {
            }
        }
        return (newAPI);
    }

    /**
     * Reports camera2 support once. After the first report the flag is stored as false, and later
     * calls skip the check.
     */
    private void reportCamera2Support() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstTime = pref.getBoolean(PreferenceKeys.camera2FirstCheckKey(), true);
        if (firstTime) {
            // isCamera2Supported returns a boxed Boolean, which is unboxed here. It is never null
            // on the paths shown.
            boolean mode2 = isCamera2Supported();
            SharedPreferences.Editor editor = pref.edit();
            if (mode2) {
                MobclickAgent.onEvent(this, "is_support_camera2_para", "yes");
            } else {
                MobclickAgent.onEvent(this, "is_support_camera2_para", "no");
            }
            editor.putBoolean(PreferenceKeys.camera2FirstCheckKey(), false);
            editor.apply();
        }
    }

    private void setupColorTemperatureSeekBar() {
        ColorTemperatureSeekBar ctSeekBar = (ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature);

        // The range is 0 to 100, and 50 is the neutral midpoint that the listener maps to strength
        // 0.
        ctSeekBar.setMax(100);
        ctSeekBar.setProgress(50);

        ctSeekBar.setOnProgressChangedListener(new ColorTemperatureSeekBar.OnProgressChangedListener() {
            @Override
            public void onStartTrackingTouch(ColorTemperatureSeekBar view) {
            }

            @Override
            public void onProgressChanged(ColorTemperatureSeekBar view, int progress, boolean fromUser) {
                // 50 is neutral; the lower half maps to a narrower range than the upper half
                if (progress < 50) {
                    // Lower half worked example: progress 0 gives (0 - 50) * 3 / 500 = -0.3, and
                    // progress 25 gives -0.15.
                    float strangth = (progress - 50) * 3f / 500f;
                    glRender.setWhiteBalanceStrength(strangth);
                } else {
                    // Upper half worked example: progress 100 gives 50 * 3 / 250 = 0.6, and
                    // progress 75 gives 0.3, so warm and cool ends are not symmetric.
                    float strangth = (progress - 50) * 3f / 250f;
                    glRender.setWhiteBalanceStrength(strangth);
                }

                // The slider value is persisted only while isProOn() is false. In that mode the
                // strength is applied to the renderer but not saved.
                if (!isProOn()) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(PreferenceKeys.colorTemperatureKey(), progress);
                    editor.apply();
                }
            }

            @Override
            public void onStopTrackingTouch(ColorTemperatureSeekBar view) {
            }
        });
    }

    /**
     * setupViews runs before the flash buttons are toggled. Any saved value other than
     * "default_rear_camera" is treated as the front camera.
     */
    public void updateCameraButtons() {
        setupViews();
        String default_camera =
                PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceKeys.defaultCameraKey(), "default_rear_camera");
        if (default_camera.equals("default_rear_camera")) {
            // Exactly one of the two flash buttons is visible at a time, chosen by the default
            // camera.
            flashButton.setVisibility(View.VISIBLE);
            flashButton2.setVisibility(View.INVISIBLE);
            restoreBeautyLevel(10003);
        } else {
            flashButton.setVisibility(View.INVISIBLE);
            flashButton2.setVisibility(View.VISIBLE);
            restoreBeautyLevel(10002);
        }

        long animDuration = 250;
        // Moves the container down by one full screen height over 250 ms.
        cameraContainer.animate().setDuration(animDuration).translationY(ScreenUtils.getScreenHeight());
    }

}
