package com.prinono.studio.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.filter.base.PassThroughFilter;
import com.prinono.studio.main.filter.ext.BlurredFrameEffect;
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
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.adapter.WhiteBalanceAdapter;
import com.prinono.studio.main.ui.module.ColorTemperatureSeekBar;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.ScreenUtils;
import com.prinono.studio.main.util.ToastCompat;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Camera 相机预览界面。
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    public static float a_x;
    public static float a_y;
    public static float a_z;
    public static float ratio;

    public static CameraPreviewActivity instance;
    protected GPUImageFilterGroupBase selectedFilterGroup;
    public int currentTab;
    public double zoom;
    public double zoom2;
    /**
     * Each index holds one toggle's state as a string: 1 HDR, 2 pro, 3 grid, 4 touch, 5 timer, 6
     * sound, 7 vignette, 8 tilt shift, 9 reduction, 10 food, 12 night. The list must already have
     * at least 13 entries before any of these setters run.
     */
    private List<String> settings;
    public boolean locked;
    private static boolean isVideoShoot;
    private CameraView mCameraView;
    private final Timer timer = new Timer();
    private FrameLayout ratioButtonLayout;
    private ImageButton setRatioButton;
    private SeekBar seekBar;
    private FrameLayout bottomLayout;
    private GLRender mRenderer;
    private LinearLayout ll_more_layout;

    private StickerTabAdapter stickerTabAdapter;
    private CameraStaggeredGridLayoutManager staggeredGridLayoutManager;
    private CameraStaggeredGridLayoutManager stickersStaggeredGridLayoutManager;
    private StickerAdapter stickersAdapter;
    public MoreAdapter moreAdapter;
    private LinearLayout bottomBar;
    private CircleImageView mPic2;
    private ArrayList<String> path = new ArrayList<>();
    private ImageButton mImageButton;
    private ImageButton stickerButton;
    private boolean locked2 = false;
    private ImageButton ratioButton;
    private RelativeLayout flrl_bottom;
    private long currtime;
    private OnlineNewEffectAdapter onlineNewEffectAdapter;
    private DownloadEffectAdapter downloadEffectAdapter;
    private LinearLayoutManager linearLayoutManager;
    private AudioManager audioManager;
    private OnlineScenesEffectAdapter onlineScenesEffectAdapter;
    private OnlineSummerEffectAdapter onlineSummerEffectAdapter;
    private OnlineFrameEffectAdapter onlineFrameEffectAdapter;
    private LinearLayoutManager stickerManager;
    private LinearLayoutManager stickersManager;
    private OnlineGlassesEffectAdapter onlineGlassesEffectAdapter;
    private WhiteBalanceAdapter whiteBalanceAdapter;
    private RecyclerView whiteBalanceList;
    private LinearLayout wbColorLayout;
    private HardCodeData.EffectOnLineItem currItem2 = null;
    private HardCodeData.EffectItem currItem = null;
    private String flashMode = "flash_off";

    private boolean isIdle = true;
    private OnlineEffectAdapter onlineEffectAdapter;
    private EffectAdapter mEffectAdapter;

    public boolean isBusy;

    private boolean isCollageLayout;

    private boolean beautyEnabled = false;
    private FrameLayout effectLayout;
    private CameraStaggeredGridLayoutManager fullScreenGridLayoutManager;
    private RecyclerView colorList;
    private CameraStaggeredGridLayoutManager effectGridLayoutManager;
    private ImageButton switchBeauty;
    public boolean isBeautyOn;
    private ImageButton proButton;
    private ImageButton aspectRatioButton;
    private ImageButton colorTemperatureButton;
    private ImageButton collageLayoutButton;
    private TextView hintTextView;
    private MainUI mainUi;
    private boolean isHas2GOrMoreMem;
    // 美食模式闪光灯样式是否生效
    private boolean isFoodFlash;

    private void setHdr() {
        if (!isVideoShoot && isHasHDRFunction()) {
            // updateHdrOption is also what other modes call to leave HDR while it is on.
            if (settings.get(1).equals("hdr_off")) {
                enableHdr();
            } else {
                updateHdrOption();
            }
        } else if (!isVideoShoot){
            try {
                ToastCompat.makeText(CameraPreviewActivity.this, getResources().getString(R.string.not_support_hdr), ToastCompat.LENGTH_SHORT).show();
            } catch (Exception e) {
                // 忽略 Toast 显示失败
            }

            if (mCameraView != null){
                // The event value is the SDK level, the memory flag and touch-AF support joined by
                // commas, e.g. "28,true,false".
                MobclickAgent.onEvent(this,"hdr_error_para",Build.VERSION.SDK_INT+","+isHas2GOrMoreMem+","+ mCameraView.isTouchAFSupported());
            }
        }
    }

    private void setProButton() {
        if (settings.get(2).equals("pro_off")) {
            closeMore();
            enterProMode();
        } else {
            exitProMode();
        }
    }

    private void setStaggeredGridLayoutManager() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String currGridLine = sharedPreferences.getString(PreferenceKeys.getGridKey(), "preference_grid_none");

        // Only "none" and "3x3" swap with each other. Any other stored value is written back
        // unchanged.
        if (currGridLine.equals("preference_grid_none")) {
            MobClickUtil.onEvent(this, "main_click_grid_9");

            currGridLine = "preference_grid_3x3";
        } else if (currGridLine.equals("preference_grid_3x3")) {
            MobClickUtil.onEvent(this, "main_click_grid_none");

            currGridLine = "preference_grid_none";
        }
        editor.putString(PreferenceKeys.getGridKey(), currGridLine);
        editor.apply();
        // Drops the 11-character "preference_" prefix, so "preference_grid_3x3" is stored in the
        // list as "grid_3x3".
        settings.set(3, currGridLine.substring(11, currGridLine.length()));
        moreAdapter.notifyDataSetChanged();
    }

    private void setReadyTouch() {
        // This toggle lives only in the settings list and is never written to preferences.
        if (settings.get(4).equals("touch_off")) {
            MobClickUtil.onEvent(this, "main_click_touch_on");
            settings.set(4, "touch_on");
        } else {
            settings.set(4, "touch_off");
            MobClickUtil.onEvent(this, "main_click_touch_off");
        }
        moreAdapter.notifyDataSetChanged();
    }

    private void timerButton() {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPreferences.edit();
        String key = mPreferences.getString(PreferenceKeys.getTimerKey(), "0");
        // Cycles the delay in seconds through 0, 3, 5, 10, 15 and back to 0. An unknown stored
        // value restarts at 0.
        switch (key) {
            case "0":
                key = "3";
                break;
            case "3":
                key = "5";
                break;
            case "5":
                key = "10";
                break;
            case "10":
                key = "15";
                break;
            case "15":
                key = "0";
                break;
            default:
                key = "0";
                break;
        }
        // Turning the timer off also cancels a delayed shot that is already counting down.
        if (key.equals("0")) {
            if (isDelayTakePhoto()) {
                stopDelayTakePhoto();
            }
        }

        editor.putString(PreferenceKeys.getTimerKey(), key);
        editor.apply();
        MobClickUtil.onEvent(this, "main_click_timer_" + key + "s");
        // The list entry uses the same number as the stored key, so "10" becomes "timer_10s".
        settings.set(5, "timer_" + key + "s");
        moreAdapter.notifyDataSetChanged();
    }

    private void soundButton() {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPreferences.edit();
        boolean currStatus = mPreferences.getBoolean(PreferenceKeys.getShutterSoundKey(), false);
        // The list entry is set to the new state, the opposite of the stored value, and then the
        // negated value is persisted. The list and the preference end up agreeing.
        if (currStatus) {
            settings.set(6, "sound_off");
            MobClickUtil.onEvent(this, "main_click_sound_off");
        } else {
            settings.set(6, "sound_on");
            MobClickUtil.onEvent(this, "main_click_sound_on");
        }
        moreAdapter.notifyDataSetChanged();
        editor.putBoolean(PreferenceKeys.getShutterSoundKey(), !currStatus);
        editor.apply();
    }

    private void vignetteButton() {
        if (settings.get(7).equals("vignette_off")) {
            MobClickUtil.onEvent(this, "main_click_vignette");
            enableVignette();
        } else {
            disableVignette();
        }
    }

    private void tiltShiftButton() {
        // Tilt shift is a three-state cycle: off, then radial ("tilt_shift_on"), then line
        // ("tilt_line_shift"), then off again. The last branch handles the line state.
        if (settings.get(8).equals("tilt_shift_off")) {
            MobClickUtil.onEvent(this, "main_click_tiltshift");
            enableTiltShift();
            SharedPreferences mPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            boolean isFirst = mPreferences.getBoolean(PreferenceKeys.getTiltShiftTipKey(), true);//第一次开启显示，以后就不显示了
            if (isFirst) {
                try {
                    int height = ScreenUtils.getScreenHeight();

                    ToastCompat toast = ToastCompat.makeText(this, "", Toast.LENGTH_SHORT);
                    View view_toast = View.inflate(this, R.layout.toast_view, null);
                    toast.setView(view_toast);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    // Lifts the tip a quarter of the screen height above the bottom, e.g. 480 px
                    // on a 1920 px screen.
                    toast.setGravity(Gravity.BOTTOM, 0, height / 4);
                    toast.show();
                } catch (Exception ignored){}

                // Written after showing, even if showing failed, so the tip is attempted at most
                // once.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(PreferenceKeys.getTiltShiftTipKey(), false);
                editor.apply();
            }
            resetAllEffects();
            ratioButtonLayout.setVisibility(View.INVISIBLE);
            effectLayout.setVisibility(View.INVISIBLE);
            setRatioButton.setVisibility(View.INVISIBLE);
        } else if (settings.get(8).equals("tilt_shift_on")) {
            MobClickUtil.onEvent(this, "main_click_landscape_blur");
            // Radial blur is switched off before line blur is switched on, so the two are never
            // enabled together.
            resetTiltShift();
            enableTiltLineShift();
            resetAllEffects();
            ratioButtonLayout.setVisibility(View.INVISIBLE);
            effectLayout.setVisibility(View.INVISIBLE);
            setRatioButton.setVisibility(View.INVISIBLE);

        } else {
            disableTiltShift();
            // Position 0 of the scenes list is re-selected so its highlight matches tilt shift
            // being off.
            if (onlineScenesEffectAdapter != null && onlineScenesEffectAdapter.getSelectedPosition() == 0) {
                onlineScenesEffectAdapter.refreshSelection();
            }
        }
        moreAdapter.notifyDataSetChanged();
    }

    public void enableTiltShift() {
        // While food mode is on, the tilt-shift state is also kept in preferences.
        if (isFoodOn()) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(PreferenceKeys.getFoodTiltShiftKey(), true);
            editor.apply();
        }

        if (isHdrOn()) {
            updateHdrOption();
        }
        // Tilt shift and reduction exclude each other. Enabling either one turns the other off.
        if (isBeautyOn) {
            disableReduction();
        }

        settings.set(8, "tilt_shift_on");
        mCameraView.setTiltShiftEnabled(true);
        closeMore();
    }

    public void enableTiltLineShift() {
        //美食模式开关标识
        if (isFoodOn()) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(PreferenceKeys.getFoodTiltShiftKey(), true);
            editor.apply();
        }

        if (isHdrOn()) {
            updateHdrOption();
        }
        if (isBeautyOn) {
            disableReduction();
        }
        settings.set(8, "tilt_line_shift");
        mCameraView.setTiltLineShiftEnabled(true);
        closeMore();
    }

    private void resetTiltShift() {
        mCameraView.setTiltShiftEnabled(false);
    }

    public void disableTiltShift() {
        //美食模式开关标识
        if (isFoodOn()) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(PreferenceKeys.getFoodTiltShiftKey(), false);
            editor.apply();
        }
        // Clears both the radial and the line flag, so either tilt state can be left through this
        // one call.
        settings.set(8, "tilt_shift_off");
        mCameraView.setTiltShiftEnabled(false);
        mCameraView.setTiltLineShiftEnabled(false);
    }

    public void enableVignette() {
        if (isHdrOn()) {
            updateHdrOption();
        }
        settings.set(7, "vignette_on");

        mRenderer.setVignetteEnabled(true);
        seekBar.setVisibility(View.VISIBLE);
        // The vignette strength restarts at 5 every time it is enabled.
        seekBar.setProgress(5);
        moreAdapter.notifyDataSetChanged();
        closeMore();


    }

    public void disableVignette() {
        settings.set(7, "vignette_off");

        mRenderer.setVignetteEnabled(false);
        seekBar.setVisibility(View.GONE);
        moreAdapter.notifyDataSetChanged();

    }

    private void reductionButton() {
        if (settings.get(9).equals("reduction_off")) {
            enableReduction();
        } else {
            disableReduction();
        }
        moreAdapter.notifyDataSetChanged();
    }

    public void enableReduction() {
        isBeautyOn = true;
        // This has an effect only in collage layout, where it forces a 4:3 ratio.
        applyRatio4x3();
        if (isHdrOn()) {
            updateHdrOption();
        }
        if (isTiltShiftOn()) {
            disableTiltShift();
        }
        if (isTiltLineShift()) {
            disableTiltShift();
        }
        settings.set(9, "reduction_on");
        // Slot 0 of the filter group holds the reduction effect. Turning it off puts a
        // pass-through filter in the same slot rather than removing it, so the other slots keep
        // their positions.
        mCameraView.getFilterGroup().setFilter(new BlurredFrameEffect(CameraApplication.getContext()), 0);
        closeMore();
        if (ratioButton != null){
            ratioButton.setVisibility(View.INVISIBLE);
        }

        resetAllEffects();
        ratioButtonLayout.setVisibility(View.INVISIBLE);
    }

    public void disableReduction() {
        isBeautyOn = false;
        settings.set(9, "reduction_off");
        mCameraView.getFilterGroup().setFilter(new PassThroughFilter(CameraApplication.getContext()), 0);
        if (!isProOn()){
            if (ratioButton != null){
                ratioButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void toggleFood() {
        if (mRenderer != null){
            // Ignored while there is no renderer or a capture is in progress.
            if (!mRenderer.isCapturing()) {
                if (settings.get(10).equals("food_off")) {
                    MobClickUtil.onEvent(this, "main_click_food");
                    enableFood();

                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    boolean isFirst = preferences.getBoolean(PreferenceKeys.getFoodModeTipKey(), true);
                    if (isFirst){
                        try {
                            int height = ScreenUtils.getScreenHeight() ;
                            Toast toast = ToastCompat.makeText(this, getResources().getString(R.string.first_open_food_mode_tip), Toast.LENGTH_SHORT);
                            // Raises the tip by screen height divided by 3.5, rounded, e.g. 1920 /
                            // 3.5 = 548.57, so 549 px.
                            toast.setGravity(Gravity.BOTTOM, 0, Math.round(height/3.5f));
                            toast.show();
                        } catch (Exception ignored){}
                        // Cleared even if the toast failed, so the tip is tried only on the first
                        // enable.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(PreferenceKeys.getFoodModeTipKey(),false);
                        editor.apply();
                    }
                } else {
                    disableFood();
                }
            }
        }

    }

    /**
     * 美食模式
     */
    public void enableFood() {
        if (ratioButton != null){
            ratioButton.setVisibility(View.INVISIBLE);
        }
        closeMore();

        //美食模式开启，修改flash样式
        applyFoodFlash();
        //美食模式开启，自动关闭专业模式
        if (isProOn()) {
            exitProMode();
        }
        //美食模式开启，自动关闭HDR
        if (isHdrOn()) {
            updateHdrOption();
        }
        // The beauty level is reset to 0 while food mode is active.
        if (beautyEnabled) {
            setBeautyLevel(0);
        }
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            hideRecordTimeText();
        }

        colorTemperatureButton.setVisibility(View.VISIBLE);
        proButton.setVisibility(View.INVISIBLE);
        TextView proTextView = (TextView) findViewById(R.id.tv_pro_mode);
        proTextView.setText(getResources().getString(R.string.food_mode));
        bottomBar.setVisibility(View.VISIBLE);
        // Must be set before enableTiltShift runs at the end of this method.
        settings.set(10, "food_on");
        moreAdapter.notifyDataSetChanged();

        mRenderer.setFoodMode(true);
        ColorTemperatureSeekBar colorTemperatureSeekBar = (ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature);
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // A value of 75 is used when no color temperature has been saved yet.
        int progress = preferences.getInt(PreferenceKeys.getColorTemperatureKey(), 75);
        colorTemperatureSeekBar.setProgress(progress);
        // Food mode always starts with radial tilt shift on.
        enableTiltShift();

    }

    public void disableFood() {
        if (ratioButton != null){
            ratioButton.setVisibility(View.INVISIBLE);
        }
        //美食模式关闭，修改flash样式
        disableFoodFlash();
        //美食模式关闭，自动还原闪光灯默认值
        restoreFlashMode();
        colorTemperatureButton.setVisibility(View.INVISIBLE);
        proButton.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        disableColorTemperature();
        settings.set(10, "food_off");
        moreAdapter.notifyDataSetChanged();

        mRenderer.setFoodMode(false);

        // Both tilt states are closed through disableTiltShift, which clears radial and line
        // together.
        if (isTiltShiftOn()) {
            disableTiltShift();
        } else if (isTiltLineShift()) {
            disableTiltShift();
        }
    }

    public void enableColorTemperature() {
        if (isExposureBarShown()){
            hideExposureBar();
        }
        colorTemperatureButton.setSelected(true);
        colorTemperatureButton.setImageResource(R.drawable.selector_color_temperature_slt);
        ColorTemperatureSeekBar colorTemperatureSeekBar = (ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature);
        colorTemperatureSeekBar.setVisibility(View.VISIBLE);
    }

    public void disableColorTemperature() {
        colorTemperatureButton.setSelected(false);
        colorTemperatureButton.setImageResource(R.drawable.selector_color_temperature);
        ColorTemperatureSeekBar colorTemperatureSeekBar = (ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature);
        colorTemperatureSeekBar.setVisibility(View.INVISIBLE);
    }

    private void collageButton() {
        // Collage is not offered in pro mode or in video mode.
        if (!isProOn() && !isVideoShoot) {
            MobClickUtil.onEvent(this, "more_click_collage");

            prepareCollageMode();
            disableReduction();
            updateCollageLayout(true);
        }
    }


    private void toggleNight() {
        // Night mode cannot be toggled while the camera is not idle.
        if (!isIdle){
            return;
        }
        try {
            if (mCameraView != null){
                List<String> modes = mCameraView.getSceneModes();
                if (modes != null){
                    for (String mode : modes) {
                        // Scene modes are appended on every call and never cleared here. Only the
                        // first and the last entries are read below.
                        path.add(mode);
                    }
                }
            }
        } catch (Exception ignored){}
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPreferences.edit();
        // The current night state is read from preferences, not from the settings list.
        if (mPreferences.getBoolean(PreferenceKeys.getNightModeKey(), false)) {
            settings.set(12, "night_off");
            MobClickUtil.onEvent(this, "main_click_night_off");
            if (path.size() > 0){
                // Leaving night mode selects the first scene mode, and entering it selects the
                // last one. With no reported modes, both fall back to "auto".
                editor.putString(PreferenceKeys.getSceneModeKey(), path.get(0));
                editor.putBoolean(PreferenceKeys.getNightModeKey(), false);
                editor.apply();
                mCameraView.cancelCameraFocus();
            }else {
                editor.putString(PreferenceKeys.getSceneModeKey(), "auto");
                editor.putBoolean(PreferenceKeys.getNightModeKey(), false);
                editor.apply();
            }
            bottomBar.setVisibility(View.GONE);
        } else {
            closeMore();
            settings.set(12, "night_on");
            MobClickUtil.onEvent(this, "main_click_night_on");
            if (path.size() > 0){
                editor.putString(PreferenceKeys.getSceneModeKey(), path.get(path.size() - 1));
                editor.putBoolean(PreferenceKeys.getNightModeKey(), true);
                editor.apply();
                mCameraView.cancelCameraFocus();
            }else {
                editor.putString(PreferenceKeys.getSceneModeKey(), "auto");
                editor.putBoolean(PreferenceKeys.getNightModeKey(), true);
                editor.apply();
            }
            TextView proTextView = (TextView) findViewById(R.id.tv_pro_mode);
            proTextView.setText(getResources().getString(R.string.more_night_scene));
            bottomBar.setVisibility(View.VISIBLE);
            // Records whether food mode was already on when night mode started.
            if (isFoodOn()){
                locked2 = true;
            }else {
                locked2 = false;
            }
        }
        moreAdapter.notifyDataSetChanged();
    }


    /**
     * 美食模式开启，修改flash样式
     */
    private void applyFoodFlash() {
        isFoodFlash = true;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean torchOn = preferences.getBoolean(PreferenceKeys.getFoodTorchKey(), false);

        CameraEngine cameraEngine = mCameraView.getCameraEngine();
        // The icon always changes, but the flash mode is only sent, and flashMode only updated,
        // when a camera engine exists.
        if (torchOn) {
            mImageButton.setImageResource(R.drawable.ic_food_flash_torch);
            if (cameraEngine != null) {
                flashMode = "flash_torch";
                cameraEngine.setFlashMode(flashMode);
            }
        } else {
            mImageButton.setImageResource(R.drawable.ic_food_flash_off);
            if (cameraEngine != null) {
                flashMode = "flash_off";
                cameraEngine.setFlashMode(flashMode);
            }
        }
    }

    /**
     * 美食模式关闭，还原flash样式
     */
    private void disableFoodFlash() {
        isFoodFlash = false;
        restoreFlashMode();
    }

    /**
     * 禁止flash点击和样式
     */
    private void disableFlashButton() {
        // Without a flash button there is nothing to disable, and the delayed flash-off is skipped
        // too.
        if (mImageButton == null) {
            return;
        }
        mImageButton.setImageResource(R.drawable.ic_flash_useless);
        mImageButton.setClickable(false);

        // Runs 700 ms later on the UI thread. By then the camera view may be gone, and flash-off
        // is only applied where the camera reports support for it.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mCameraView == null) {
                    return;
                }
                if (mCameraView.isFlashModeSupported("flash_off")) {
                    CameraEngine cameraEngine = mCameraView.getCameraEngine();
                    if (cameraEngine != null) {
                        cameraEngine.setFlashMode("flash_off");
                    }
                }
            }
        }, 700L);
    }

    /**
     * 恢复flash点击和样式
     */
    private void enableFlashButton() {
        if (mImageButton != null) {
            mImageButton.setClickable(true);
        }

        //恢复flash样式为默认值
        restoreFlashMode();
    }

    private void applyRatio4x3(){
        if (isCollageLayout) {
            setAspectRatio("4x3", 0);
            aspectRatioButton.setImageResource(R.drawable.ic_ratio_4x3);
            Intent it = new Intent("update_4x3_btn_state");
            // Lets receivers of "update_4x3_btn_state" update their ratio button to 4:3.
            sendBroadcast(it);
            collageLayoutButton.setVisibility(View.INVISIBLE);

            // 设置flash恢复可点击
            enableFlashButton();
        }
    }
}
