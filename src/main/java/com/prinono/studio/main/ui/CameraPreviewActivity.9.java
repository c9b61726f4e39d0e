package com.prinono.studio.main.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.camera.s9.camera.R;
import com.image.singleselector.utils.DensityUtil;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.filter.helper.FilterType;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.glessential.GLRootView;
import com.prinono.studio.main.shader.OnlineEffectAdapter;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.adapter.ISOAdapter;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.adapter.SceneAdapter;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview screen. It handles clicks, sensor events and filter group changes, and switches
 * between front and rear camera with a blurred transition.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {
    public static float accelX;
    public static float accelY;
    public static float accelZ;
    public static float lastAccel;
    public static String currentTag = "";
    public static boolean sensorEnabled;
    public static boolean sensorChanged;
    public static boolean canSwitchCamera = true;

    private ScrollView scrollView;
    private ImageButton switchCameraBtn;
    private CircleImageView circleImageView;
    private ImageButton flashButton2;
    private ImageButton exposureButton;
    private FrameLayout cameraContainer;
    private int beautyLevel;
    private int effectCounter;
    private CircleImageView ivThumb;
    private ImageButton filterTypeBtn;
    public boolean isBusy;
    private CameraStaggeredGridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private GLRender glRender;
    private long lastClickTime;
    private ImageButton filterTypeBtn2;
    private ImageButton dongtai;
    private GLRootView glRootView;
    private MainUI mainUi;
    private RelativeLayout bottomBar;
    private LinearLayout exposureControlLayout;
    private OnlineEffectAdapter onlineEffectAdapter;
    public boolean isCapturing;
    private SceneAdapter sceneAdapter;
    private List<String> sceneValues;
    private ISOAdapter isoAdapter;
    private TimerTask timerTask;
    private File outputFile;
    private boolean previewReady;
    private ImageButton beautyButton;
    private ImageButton jingdianImage;
    private ImageButton jingxiangImage;
    private LinearLayout effectRoot2;
    private LinearLayout lucyRoot;
    private LinearLayout glodRoot;
    private LinearLayout proSettingsLayout;
    private MarqueeTextView marqueeTextView;
    public MoreAdapter adapter;
    private AnimationDrawable animationDrawable;
    private ObjectAnimator animators;
    private SeekBar sb2;
    private ImageView iv1;
    private ImageView iv2;
    private List<String> settingValues;
    private boolean isCollageMode;
    private boolean restoreFood;
    private boolean restoreNight;
    private FrameLayout frameBlur;
    private String lutFilterName;
    private FilterType lutFilterType;
    public boolean effectPanelShown;
    public int selectedIndex;
    public double currentLivePhotoSpeed;
    private CameraView cameraView;
    private FrameLayout previewFrame;
    private RecyclerView filterList;
    private RecyclerView beautyRootView;
    private RecyclerView effectListView;
    private FilterType savedFilterType = FilterType.NONE;
    private HardCodeData.EffectItem selectedEffect = null;
    private HardCodeData.EffectOnLineItem selectedEffectOnLine = null;
    private HardCodeData.BeautyEffectItem selectedBeauty = null;
    private HardCodeData.EffectItem juanxiangeffect = null;
    private boolean bottomPanelShown = false;
    private boolean effectApplied = false;
    private boolean beautyEnabled = false;
    private volatile int lightState = 0;
    private final Timer timer = new Timer();
    private double zoomValue = 0.0;
    private final Timer delayTimer = new Timer();
    private volatile int captureState = 0;
    private boolean timerRunning = false;
    private int burstCount = 0;
    /**
     * Indices 1, 10 and 12 of settingValues are read and written by fixed position below, so the
     * list must hold at least 13 entries.
     */
    private ArrayList<String> birthpath = new ArrayList<>();
    private boolean switchIconSelected = false;
    /**
     * Used to hold the post-switch refresh until at least one second after this time.
     */
    private long lastCaptureTime = 0L;
    private boolean cameraIdle = true;

    private void hdr() {
        // HDR first resets the mode, closes the pro panel, tilt-shift, effect panel and food mode,
        // and clears beauty and tone. Only then is it marked on.
        resetToDefaultMode();
        if (isProPanelOpen()) {
            closeProPanel();
        }
        if (isTiltShiftOn()) {
            exitTiltShift();
        }
        if (isTiltLineShift()) {
            exitTiltShift();
        }
        if (effectPanelShown) {
            hideEffectPanel();
        }
        if (isFoodOn()){
            disableFoodMode();
        }
        resetModeButtons();
        if (beautyEnabled) {
            setBeautyLevel(0);
        }
        // The tone counter is reset along with the renderer level, so restoreEffects will not
        // apply it again.
        if (effectCounter != 0) {
            glRender.setToneLevel(0);
            effectCounter = 0;
        }
        if (bottomPanelShown) {
            hideBottomPanel();
        }
        SharedPreferences mySp = PreferenceManager.getDefaultSharedPreferences(this);
        // The tip is shown only while the first-use flag is missing or true. The flag is cleared
        // after the try block, so a failed show still counts as shown.
        if (mySp.getBoolean(PreferenceKeys.firstUseHdrKey(), true)) {
            View view = View.inflate(this, R.layout.dialog_tip, null);
            TextView tip_title = (TextView) view.findViewById(R.id.tip_title);
            TextView tip_msg = (TextView) view.findViewById(R.id.tip_msg);
            LinearLayout tip_ok = (LinearLayout) view.findViewById(R.id.tip_ok);
            tip_title.setText(R.string.hdr_dialog_title);
            tip_msg.setText(R.string.hdr_dialog_message);

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(view);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The title divider is looked up by name. The id may not resolve, so the view can be
            // null, hence the check.
            int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }

            tip_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            try {
                dialog.show();
                Window window = dialog.getWindow();
                // The dialog is 330 dp wide and centred vertically. Back dismisses it, but a touch
                // outside does not.
                WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) window.getAttributes();
                windowParams.width = Math.round(DensityUtil.dpToPx(this, 330));
                windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                windowParams.gravity = Gravity.CENTER_VERTICAL;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                window.setAttributes((android.view.WindowManager.LayoutParams) windowParams);
            } catch (Exception e) {

            }

            SharedPreferences.Editor spEdit = mySp.edit();
            spEdit.putBoolean(PreferenceKeys.firstUseHdrKey(), false);
            spEdit.apply();
        }

        // Entry 1 of settingValues holds the HDR state shown by the settings adapter.
        settingValues.set(1, "hdr_on");
        adapter.notifyDataSetChanged();
        MobClickUtil.onEvent(this, "main_click_hdr");
    }

    public void lockExposure() {
        exposureButton.setImageResource(R.drawable.exposure_locked);
        exposureButton.setSelected(true);
        // Both branches hide the exposure slider and its two icons. On the rear camera an open
        // exposure bar is closed first.
        if (!glRender.isFrontCamera()) {
            if (isExposureBarShown()) {
                hideExposureBar();
            }
            sb2.setVisibility(View.INVISIBLE);
            iv1.setVisibility(View.INVISIBLE);
            iv2.setVisibility(View.INVISIBLE);
        } else {
            sb2.setVisibility(View.INVISIBLE);
            iv1.setVisibility(View.INVISIBLE);
            iv2.setVisibility(View.INVISIBLE);
        }

        cameraView.toggleMirror();
        showMessage(getResources().getString(R.string.exposure_lock), 18);
    }

    public void unlockExposure() {
        exposureButton.setImageResource(R.drawable.exposure_unlocked);
        exposureButton.setSelected(false);
        // On the rear camera, unlocking also hides the exposure button while the slider comes
        // back.
        if (!glRender.isFrontCamera()) {
            exposureButton.setVisibility(View.INVISIBLE);
            sb2.setVisibility(View.VISIBLE);
            iv1.setVisibility(View.VISIBLE);
            iv2.setVisibility(View.VISIBLE);
        } else {
            sb2.setVisibility(View.VISIBLE);
            iv1.setVisibility(View.VISIBLE);
            iv2.setVisibility(View.VISIBLE);
        }
        cameraView.toggleMirror();
    }

    private void restoreEffects() {
        TextView showMessage = (TextView) CameraPreviewActivity.this.findViewById(R.id.show_message);
        if (showMessage != null) {
            showMessage.setVisibility(View.GONE);
        }

        // A LUT filter needs both its name and type. Otherwise the plain filter saved by
        // resetToOriginal is put back.
        if (lutFilterName != null && lutFilterType != null) {
            glRender.setLutFilter(lutFilterName, lutFilterType);
        } else {
            glRender.setFilterType(savedFilterType);
        }

        // The parked effect takes priority over the selected one. Online and beauty items only set
        // the flag here and are not applied again.
        if (selectedEffect != null) {
            if (juanxiangeffect != null) {
                applyEffect(juanxiangeffect);
                effectApplied = true;
            } else {
                applyEffect(selectedEffect);
                effectApplied = true;
            }
        } else if (selectedEffectOnLine != null) {
            effectApplied = true;
        } else if (selectedBeauty != null) {
            effectApplied = true;
        } else {
            effectApplied = false;
        }
        // Zero levels are skipped because resetToOriginal already set both levels to zero in the
        // renderer.
        if (beautyLevel != 0) {
            glRender.setBeautifyLevel(this, beautyLevel);
        }
        if (effectCounter != 0) {
            glRender.setToneLevel(effectCounter);
        }
    }

    private void resetToOriginal() {
        // The current filter type is saved before it is cleared, so restoreEffects can put it
        // back. beautyLevel and effectCounter are left as they are, so only the renderer levels
        // drop to zero.
        savedFilterType = glRender.getFilterType();
        glRender.setFilterType(FilterType.NONE);
        glRender.setBeautifyLevel(this, 0);
        glRender.setToneLevel(0);
        applyPassthroughFilter();
        effectApplied = false;
        showMessage(getResources().getString(R.string.original), 18);
    }

    public void showMessage(String text, int textSize) {
        // The layout must contain show_message. Here, unlike restoreEffects, a missing view is not
        // checked for.
        TextView tv = (TextView) this.findViewById(R.id.show_message);
        // The single-argument setTextSize takes scaled pixels, so 18 means 18 sp.
        tv.setTextSize(textSize);
        tv.setText(text);
        // Cancelling runs the old listener's end callback, which sets the view to GONE. The view
        // is therefore made visible only after the cancel, or a new message would stay hidden.
        if (animators != null) {
            animators.cancel();
        }

        tv.setVisibility(View.VISIBLE);

        // The keyframes 1, 1, 0 spread over 3000 ms keep the text fully opaque for about the first
        // half, then fade it out. The end callback then removes it from layout.
        animators = ObjectAnimator.ofFloat(tv, "alpha", 1f, 1f, 0f);
        animators.setDuration(3000);
        animators.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animators.start();
    }

    private void showStickerPanel() {
        MobClickUtil.onEvent(this, "main_click_sticker");
        beautyRootView.setVisibility(View.VISIBLE);
        effectListView.setVisibility(View.VISIBLE);
        // The shared effect list is pointed at the online effect adapter, while the filter list
        // stays in layout but is hidden.
        effectListView.setAdapter(onlineEffectAdapter);
        filterList.setVisibility(View.INVISIBLE);
        findViewById(R.id.effect_top_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.effect_bottom_divider).setVisibility(View.VISIBLE);
        mainUi.layoutPreview();
        showBottomPanel();

        // Stops the looping icon animation when the sticker panel opens. If animationDrawable is
        // unset, the button's drawable is cast to AnimationDrawable, and a failed cast is ignored.
        try{
            if (animationDrawable != null){
                animationDrawable.stop();
            }else if (dongtai != null){
                ((AnimationDrawable)dongtai.getDrawable()).stop();
            }
        }catch (Exception e){

        }
    }

    private void switchCamera(int orientation) {
        // While the app reports busy, the whole switch is skipped and no state below changes.
        if (ScreenUtils.isBusy(CameraApplication.instance)) {
            return;
        }

        // Cleared before any switch work starts. It is set back to true only at the end of the
        // UI-thread step after the switch, not when the delayed refresh ends. The busy check above
        // returns without touching it.
        canSwitchCamera = false;
        if (isMeteringSelected()) {
            hideMorePanel();
        }
        hideCollageBackground();

        if (flashButton2.isSelected()) {
            turnLedOff();

        }
        if (exposureButton.isSelected()) {
            unlockExposure();
        }

        // This tests the camera still in use before the switch, so this branch runs when leaving
        // the front camera for the rear one.
        if (glRender.isFrontCamera()) {
            // Only the first built-in effect is parked in juanxiangeffect and swapped for a
            // passthrough item while the rear camera is used. The front branch below applies it
            // again on the way back.
            if (selectedEffect != null) {
                if (selectedEffect == HardCodeData.effectItems.get(0)) {
                    juanxiangeffect = selectedEffect;
                    // A passthrough item with id -1 stands in while the parked effect is kept
                    // aside.
                    HardCodeData.EffectItem temp = new HardCodeData.EffectItem("none", -1, "none", "passthrough");
                    applyEffect(temp);
                }

            }

            MobClickUtil.onEvent(this, "main_click_rear_camera");
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Leaving the front camera always resets the stored front flash setting to off.
            preferences.edit().putString(PreferenceKeys.frontFlashKey(), "front_flash_off").apply();
        } else {

            // Applies the effect parked when the front camera was last left. The field is not
            // cleared here, so it is applied again on every switch while it is set.
            if (juanxiangeffect != null) {
                applyEffect(juanxiangeffect);
            }

            MobClickUtil.onEvent(this, "main_click_front_camera");
        }
        // The icon alternates with switchIconSelected on each call, apart from which camera is
        // actually in use.
        if (!switchIconSelected) {
            switchIconSelected = true;
            if (switchCameraBtn != null) {
                switchCameraBtn.setImageResource(R.drawable.ic_switch_camera_sel);
            }
        } else {
            switchIconSelected = false;
            if (switchCameraBtn != null) {
                switchCameraBtn.setImageResource(R.drawable.ic_switch_camera);
            }
        }

        // Any recording in progress is stopped before the camera changes.
        stopRecordingVideo();
        dismissPopup();

        // The button's selected state also flips on every call that gets past the busy check.
        switchCameraBtn.setSelected(!switchCameraBtn.isSelected());

        // The snapshot is taken on the render thread before the camera changes, so the blur
        // overlay shows the last frame from the old camera. Only the view work is moved to the UI
        // thread.
        glRender.postRunnable(new Runnable() {
            @Override
            public void run() {
                glRender.allocateSnapshot();
                final Bitmap snapshot = glRender.captureSnapshot();
                final Bitmap flipped = glRender.flipBitmap(snapshot);
                CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frameBlur.setVisibility(View.VISIBLE);
                        // Orientations 0 and 1 turn the transition by 180 degrees and 2 by -180.
                        // Any other value gets no transition, but the blur frame above is still
                        // made visible.
                        switch (orientation) {
                            case 1:
                                showBlurTransition(flipped, 180F);
                                break;
                            case 0:
                                showBlurTransition(flipped, 180F);
                                break;
                            case 2:
                                showBlurTransition(flipped, -180F);
                                break;
                            default:
                                break;
                        }
                        // The switch itself starts 500 ms after the transition begins.
                        CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                glRender.switchCamera();
                                cameraView.cancelFocus();

                                glRender.runOnFilterThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isCollageMode) {
                                                    refreshCollageLayout();
                                                }

                                                updateControlState();
                                                setupExposureSeekBar();

                                                if (isProMode()) {
                                                    initExposureSlider();
                                                    refreshProControls();
                                                    if (glRender.isFrontCamera()){
                                                        proSettingsLayout.setVisibility(View.GONE);
                                                    }else {
                                                        proSettingsLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                                if (!isProMode()) {
                                                    showCameraModeHint();
                                                }

                                                glRender.postRunnableLater(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Time since the last capture. Under one second, the
                                                        // refresh below waits out the rest of that second: a
                                                        // capture 300 ms ago gives a 700 ms delay. Otherwise
                                                        // it runs at once. Both branches do the same work,
                                                        // so a change to one has to be made to the other
                                                        // too.
                                                        final long interval = System.currentTimeMillis() - lastCaptureTime;
                                                        if (interval < 1000L) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            final CameraEngine cameraEngine = cameraView.getCameraEngine();
                                                                            if (cameraEngine != null) {
                                                                                cameraEngine.notifyPreviewSize();
                                                                            }
                                                                            mainUi.refreshLayout();
                                                                            if (!isCollageMode) {
                                                                                updateRatioButton();
                                                                            }
                                                                            frameBlur.setVisibility(View.GONE);
                                                                            if (!isProMode()) {
                                                                                updateTakePhotoMode();
                                                                            }
                                                                            // On the front camera, food and night mode are
                                                                            // turned off and their entries 10 and 12 are marked
                                                                            // unusable. restoreFood and restoreNight record
                                                                            // whether each was on, so the rear branch can turn
                                                                            // it back on.
                                                                            if (glRender.isFrontCamera()) {
                                                                                if (isFoodOn()) {
                                                                                    disableFoodMode();
                                                                                    restoreFood = true;
                                                                                } else {
                                                                                    restoreFood = false;
                                                                                }
                                                                                // toggleNightMode flips the mode. It is called here
                                                                                // only when night is on, to turn it off, and in the
                                                                                // rear branch only when restoreNight is set, to turn
                                                                                // it on again.
                                                                                if (settingValues.get(12).equals("night_on")) {
                                                                                    toggleNightMode();
                                                                                    restoreNight = true;
                                                                                } else {
                                                                                    restoreNight = false;
                                                                                }
                                                                                cameraIdle = false;
                                                                                // Entries 10 and 12 of settingValues hold the food
                                                                                // and night states drawn by the settings adapter.
                                                                                settingValues.set(10, "food_useless");//自拍状态下拍照食物不可用
                                                                                settingValues.set(12, "night_useless");
                                                                                adapter.notifyDataSetChanged();
                                                                            } else {
                                                                                cameraIdle = true;
                                                                                if (restoreFood) {
                                                                                    enableFoodMode();
                                                                                } else {
                                                                                    // Rear camera with nothing to restore: the unusable
                                                                                    // marks set on the front camera are replaced with
                                                                                    // plain off values.
                                                                                    settingValues.set(10, "food_off");
                                                                                    adapter.notifyDataSetChanged();
                                                                                }
                                                                                if (restoreNight) {
                                                                                    toggleNightMode();
                                                                                } else {
                                                                                    settingValues.set(12, "night_off");
                                                                                    adapter.notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                            // The round blur is turned off and turned on again
                                                                            // 200 ms later, after the camera has changed. The
                                                                            // null check is repeated inside because the view is
                                                                            // read again when the delayed runnable fires.
                                                                            if (isTiltShiftOn()) {
                                                                                if (cameraView != null) {
                                                                                    cameraView.setRoundBlurEnabled(false);
                                                                                    CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (cameraView != null) {
                                                                                                cameraView.setRoundBlurEnabled(true);
                                                                                            }
                                                                                        }
                                                                                    }, 200L);

                                                                                }
                                                                            }
                                                                            if (isTiltLineShift()) {
                                                                                if (cameraView != null) {
                                                                                    cameraView.setLineBlurEnabled(false);
                                                                                    CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (cameraView != null) {
                                                                                                cameraView.setLineBlurEnabled(true);
                                                                                            }
                                                                                        }
                                                                                    }, 200L);

                                                                                }
                                                                            }
                                                                            applyExposureCompensation();
                                                                        }
                                                                    }, 1000L - interval);
                                                                }
                                                            });
                                                        } else {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    final CameraEngine cameraEngine = cameraView.getCameraEngine();
                                                                    if (cameraEngine != null) {
                                                                        cameraEngine.notifyPreviewSize();
                                                                    }
                                                                    mainUi.refreshLayout();
                                                                    if (!isCollageMode) {
                                                                        updateRatioButton();
                                                                    }
                                                                    frameBlur.setVisibility(View.GONE);
                                                                    if (!isProMode()) {
                                                                        updateTakePhotoMode();
                                                                    }
                                                                    if (glRender!=null){
                                                                        if (glRender.isFrontCamera()){
                                                                            if (isFoodOn()){
                                                                                disableFoodMode();
                                                                                restoreFood = true;
                                                                            }else {
                                                                                restoreFood = false;
                                                                            }
                                                                            if (settingValues.get(12).equals("night_on")){
                                                                                toggleNightMode();
                                                                                restoreNight = true;
                                                                            }else {
                                                                                restoreNight = false;
                                                                            }
                                                                            cameraIdle = false;
                                                                            settingValues.set(10,"food_useless");
                                                                            settingValues.set(12,"night_useless");
                                                                            adapter.notifyDataSetChanged();
                                                                        }else {
                                                                            cameraIdle = true;
                                                                            if (restoreFood){
                                                                                enableFoodMode();
                                                                            }else {
                                                                                settingValues.set(10,"food_off");
                                                                                adapter.notifyDataSetChanged();
                                                                            }
                                                                            if (restoreNight){
                                                                                toggleNightMode();
                                                                            }else {
                                                                                settingValues.set(12,"night_off");
                                                                                adapter.notifyDataSetChanged();
                                                                            }
                                                                        }
                                                                    }
                                                                    if (isTiltShiftOn()){
                                                                        if (cameraView!=null){
                                                                            cameraView.setRoundBlurEnabled(false);
                                                                            CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (cameraView!=null){
                                                                                        cameraView.setRoundBlurEnabled(true);
                                                                                    }
                                                                                }
                                                                            },200L);

                                                                        }
                                                                    }
                                                                    if (isTiltLineShift()){
                                                                        if (cameraView!=null){
                                                                            cameraView.setLineBlurEnabled(false);
                                                                            CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (cameraView!=null){
                                                                                        cameraView.setLineBlurEnabled(true);
                                                                                    }
                                                                                }
                                                                            },200L);

                                                                        }
                                                                    }
                                                                    applyExposureCompensation();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                                // These calls run right after the delayed refresh is
                                                // queued, not after it finishes. So canSwitchCamera
                                                // becomes true again while the blur overlay may
                                                // still be shown.
                                                adjustFilterLayoutOffset();
                                                updateRecordOptions();
                                                updateVideoSizeIcons();
                                                updateFlashLayoutVisibility();
                                                canSwitchCamera = true;
                                            }
                                        });
                                    }
                                });
                            }
                        }, 500L);
                    }
                });
            }
        });
    }
}
