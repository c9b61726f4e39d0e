package com.prinono.studio.main.ui;
import android.app.Fragment;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.blankj.utilcode.util.ConvertUtils;
import com.camera.s9.camera.R;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.module.CollageIndicatorView;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.ScreenUtils;
import com.prinono.studio.main.util.ToastCompat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview screen. The helper methods below show and hide its panels: the more panel, the
 * collage background, the settings sheet and the bottom panel. While one of these is open in the
 * pro, food or night states, they keep bottomBar hidden and restore it on close.
 */
public class CameraPreviewActivity extends AppCompatActivity
        implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {
    public static boolean focusLocked;
    public static float screenAspectRatio;
    /**
     * Static fields outlive a single activity instance. A recreated activity starts with the last
     * values set in the same process.
     */
    private static boolean isVideoMode;
    private final Timer uiTimer = new Timer();
    public double zoomLevel2;
    public boolean beautyEnabled;
    public MoreAdapter moreAdapter;
    public boolean isBusy;
    public boolean isCapturing;
    private boolean beautyOn = false;
    /**
     * volatile, so a write from one thread is visible to others without locking.
     */
    private volatile int captureState = 0;
    private HardCodeData.EffectOnLineItem currentOnlineEffect = null;
    private AudioManager audioManager;
    private TextView modeLabel;
    private TextView fhdLabel;
    private TextView durationLabel;
    private ImageView backIcon;
    private ImageView closeIcon;
    private TextView oneToOneText;
    private TextView hdLabel;
    private ImageView hdIcon;
    private ImageView helpIcon;
    private ImageView doneIcon;
    private ImageView exposureIconLeft;
    private ImageView exposureIconRight;
    private LinearLayout bottomBar;
    private LinearLayout oneToOneLayout;
    private ImageButton exposureButton;
    private SeekBar exposureSeekBar2;
    private List<String> settingValues;
    private ImageButton morePanelClose;
    private LinearLayout bottomSheet;
    private LinearLayout fourKOption;
    private ArrayList<String> downloadedFileNames;
    private double lastX = 0;
    private double lastY = 0;
    private ImageButton flashButton2;
    private GLRender glRender;
    private LinearLayout videoSizeLayout;
    private ImageButton moreButton;
    private FrameLayout filterPanel;
    private ImageButton filterButton2;
    private CameraView cameraView;
    private TimerTask timerTask;
    private OrientationEventListener orientationListener;

    private CollageIndicatorView collageIndicator;

    private ImageButton videoSizeButton;
    private long lastActionTime;
    private boolean isCollageMode;

    private void updateRecordOptions() {
        // Does nothing while isPreviewReady() is false, so both rows keep their previous
        // visibility.
        if (isPreviewReady()) {
            // With glRender.k() true, the 4K option is always hidden. The 1:1 row follows
            // "is_support_preview_square_1440" in both branches. Both flags count as false when
            // never written.
            if (glRender.k()) {
                fourKOption.setVisibility(View.GONE);
                if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("is_support_preview_square_1440", false)) {
                    oneToOneLayout.setVisibility(View.VISIBLE);
                } else {
                    oneToOneLayout.setVisibility(View.GONE);
                }

            } else {
                if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("is_support_4k_record", false)) {
                    fourKOption.setVisibility(View.VISIBLE);

                } else {
                    fourKOption.setVisibility(View.GONE);
                }
                if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("is_support_preview_square_1440", false)) {
                    oneToOneLayout.setVisibility(View.VISIBLE);
                } else {
                    oneToOneLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideSettingsPanel() {
        if (bottomSheet != null && bottomSheet.getVisibility() == View.VISIBLE) {

            // settingValues must be non-null and hold a non-null entry at index 12, or this
            // throws. The bottom bar is brought back only in the pro, food or night states. These
            // are the same states in which updateCollageLayout and showMorePanel hide it.
            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            bottomSheet.setVisibility(View.GONE);
        }
    }
    private void updateVideoSizeIcons() {
        if (isPreviewReady()) {
            if (glRender.k()) {
                String videoSize;
                // This branch reads PreferenceKeys.n() rather than m(), and its default is vga at
                // 1024 or less and hd above, never fhd. It never touches doneIcon or modeLabel, so
                // those keep whatever the other branch last set.
                if (CameraApplication.b() <= 1024L) {
                    videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.a()).getString(PreferenceKeys.n(), "video_size_vga");
                } else {
                    videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.a()).getString(PreferenceKeys.n(), "video_size_hd");
                }
                // Exactly one item icon gets its _sel variant and exactly one label turns yellow.
                // A stored string matching none of the cases leaves every icon and colour as it
                // was. Null is shown the same as vga.
                if (videoSize != null) {
                    if (videoSize.equals("video_size_fhd")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_fhd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        fhdLabel.setTextColor(Color.YELLOW);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_1_1")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_1_1);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.YELLOW);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_hd")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_hd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.YELLOW);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_vga")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_vga);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.YELLOW);
                    }
                } else {
                    videoSizeButton.setImageResource(R.drawable.ic_video_vga);
                    backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                    closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                    hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                    helpIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
                    fhdLabel.setTextColor(Color.WHITE);
                    oneToOneText.setTextColor(Color.WHITE);
                    hdLabel.setTextColor(Color.WHITE);
                    durationLabel.setTextColor(Color.YELLOW);
                }
            } else {
                String videoSize;
                // When no size is stored, the default depends on CameraApplication.b(): 1024 or
                // less gives vga, above 1024 up to 2048 gives hd, and above that fhd. For example,
                // 1500 gives hd. A stored value is returned instead of any of these defaults.
                if (CameraApplication.b() <= 1024L) {
                    videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.a()).getString(PreferenceKeys.m(), "video_size_vga");
                } else if (CameraApplication.b() > 1024L && CameraApplication.b() <= 2048L) {
                    videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.a()).getString(PreferenceKeys.m(), "video_size_hd");
                } else {
                    videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.a()).getString(PreferenceKeys.m(), "video_size_fhd");
                }
                if (videoSize != null) {
                    if (videoSize.equals("video_size_uhd")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_uhd);
                        doneIcon.setImageResource(R.drawable.ic_video_item_uhd_sel);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        modeLabel.setTextColor(Color.YELLOW);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_fhd")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_fhd);
                        doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        modeLabel.setTextColor(Color.WHITE);
                        fhdLabel.setTextColor(Color.YELLOW);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_1_1")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_1_1);
                        doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        modeLabel.setTextColor(Color.WHITE);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.YELLOW);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_hd")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_hd);
                        doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        modeLabel.setTextColor(Color.WHITE);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.YELLOW);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_vga")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_vga);
                        doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
                        modeLabel.setTextColor(Color.WHITE);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.YELLOW);
                    }
                } else {
                    videoSizeButton.setImageResource(R.drawable.ic_video_vga);
                    doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                    backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                    closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                    hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                    helpIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
                    modeLabel.setTextColor(Color.WHITE);
                    fhdLabel.setTextColor(Color.WHITE);
                    oneToOneText.setTextColor(Color.WHITE);
                    hdLabel.setTextColor(Color.WHITE);
                    durationLabel.setTextColor(Color.YELLOW);
                }
            }
        }
    }

    private void updateCollageLayout(boolean need3GRID) {
        // The more panel is closed first so it and the collage background are never open at the
        // same time.
        if (moreButton.isSelected()) {
            hideMorePanel();
        }
        if (isProOn() || isFoodOn() || settingValues.get(12).equals
                ("night_on")) {
            // The bottom bar is hidden while the collage background is open, but only in the pro,
            // food or night states. hideCollageBackground shows it again under the same condition.
            bottomBar.setVisibility(View.GONE);
        }
        findViewById(R.id.rl_collage_bg).setVisibility(View.VISIBLE);
        // In collage mode the indicator is hidden while the collage background is open. Nothing
        // here makes it visible again.
        if (isCollageMode) {
            collageIndicator.setVisibility(View.GONE);
        }
        Fragment collageFragment = getFragmentManager().findFragmentById
                (R.id.fragment_collage);
        // When cameraView.c("1x1") is false, the 1x1 button stays on screen with the unusable
        // icon. Its click listener is replaced by one that only shows a toast. Nothing in this
        // method puts a previous listener back.
        if (!cameraView.c("1x1") && collageFragment != null) {
            View collageView = collageFragment.getView();
            if (collageView != null) {
                ImageButton ratio1x1Button = collageView.findViewById(R.id
                        .ib_ratio_1x1);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1_useless);
                ratio1x1Button.setOnClickListener(new View.OnClickListener
                        () {
                    @Override
                    public void onClick(View v) {
                        // Any exception while building or showing the toast is swallowed, so the
                        // click itself never throws.
                        try {
                            Toast tst = ToastCompat.a(CameraPreviewActivity
                                    .this, getResources().getString(R.string
                                    .do_not_support_1x1), Toast.LENGTH_SHORT);
                            // The toast sits ScreenUtils.b() / 4 above the bottom edge. For
                            // example, a value of 1920 gives an offset of 480.
                            tst.setGravity(Gravity.BOTTOM, 0, ScreenUtils.b
                                    () / 4);
                            tst.show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
        // The full set of collage choices appears only in photo mode with beauty off. Video mode
        // or beauty shows collage_layout_1 and the ratio buttons, with every grid hidden.
        if (!isVideoMode && !beautyEnabled) {
            if (collageFragment != null) {
                View collageView = collageFragment.getView();
                // The fragment's view is null before it is created, and then none of the buttons
                // change. Every id looked up below must exist in that view, because the results
                // are used without null checks.
                if (collageView != null) {
                    View ratio2x1 = collageView.findViewById(R.id
                            .collage_layout_1);
                    View ratio4x3 = collageView.findViewById(R.id
                            .collage_layout_2);
                    View ratio1x1 = collageView.findViewById(R.id
                            .collage_layout_3);
                    View ratio3x4 = collageView.findViewById(R.id
                            .ib_ratio_16x9);
                    View ratio1x2 = collageView.findViewById(R.id.ib_ratio_1x1);
                    View ratio1x3 = collageView.findViewById(R.id.ib_ratio_4x3);
                    View collage1x2 = collageView.findViewById(R.id
                            .ib_collage_1x2);
                    View collage2x1 = collageView.findViewById(R.id
                            .ib_collage_2x1);
                    View collage2x2 = collageView.findViewById(R.id
                            .ib_collage_2x2);
                    View collage1x3 = collageView.findViewById(R.id
                            .ib_collage_1x3);
                    View collage3x1 = collageView.findViewById(R.id
                            .ib_collage_3x1);
                    View collage3x3 = collageView.findViewById(R.id
                            .ib_collage_3x3);
                    // need3GRID hides collage_layout_1 and the ratio buttons. collage_layout_2
                    // then drops its top margin, since the view above it is gone.
                    if (need3GRID) {
                        ratio2x1.setVisibility(View.GONE);
                        ratio4x3.setVisibility(View.VISIBLE);
                        ratio1x1.setVisibility(View.VISIBLE);
                        // This cast requires collage_layout_2 to be a direct child of a
                        // LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratio4x3.getLayoutParams();
                        params.topMargin = 0;
                        ratio4x3.setLayoutParams(params);
                        ratio3x4.setVisibility(View.GONE);
                        ratio1x2.setVisibility(View.GONE);
                        ratio1x3.setVisibility(View.GONE);
                        collage1x2.setVisibility(View.VISIBLE);
                        collage2x1.setVisibility(View.VISIBLE);
                        collage2x2.setVisibility(View.VISIBLE);
                        collage1x3.setVisibility(View.VISIBLE);
                        collage3x1.setVisibility(View.VISIBLE);
                        collage3x3.setVisibility(View.VISIBLE);
                    } else {
                        ratio2x1.setVisibility(View.VISIBLE);
                        ratio4x3.setVisibility(View.VISIBLE);
                        ratio1x1.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratio4x3.getLayoutParams();
                        // The margin from ConvertUtils.a(86f) is restored because collage_layout_1
                        // is visible again above it.
                        params.topMargin = ConvertUtils.a(86f);
                        ratio4x3.setLayoutParams(params);
                        ratio3x4.setVisibility(View.VISIBLE);
                        ratio1x2.setVisibility(View.VISIBLE);
                        ratio1x3.setVisibility(View.VISIBLE);
                        collage1x2.setVisibility(View.VISIBLE);
                        collage2x1.setVisibility(View.VISIBLE);
                        collage2x2.setVisibility(View.VISIBLE);
                        collage1x3.setVisibility(View.VISIBLE);
                        collage3x1.setVisibility(View.VISIBLE);
                        collage3x3.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (collageFragment != null) {
                View collageView = collageFragment.getView();
                if (collageView != null) {
                    View ratio2x1 = collageView.findViewById(R.id
                            .collage_layout_1);
                    View ratio4x3 = collageView.findViewById(R.id
                            .collage_layout_2);
                    View ratio1x1 = collageView.findViewById(R.id
                            .collage_layout_3);
                    View ratio3x4 = collageView.findViewById(R.id
                            .ib_ratio_16x9);
                    View ratio1x2 = collageView.findViewById(R.id.ib_ratio_1x1);
                    View ratio1x3 = collageView.findViewById(R.id.ib_ratio_4x3);
                    View collage1x2 = collageView.findViewById(R.id
                            .ib_collage_1x2);
                    View collage2x1 = collageView.findViewById(R.id
                            .ib_collage_2x1);
                    View collage2x2 = collageView.findViewById(R.id
                            .ib_collage_2x2);
                    View collage1x3 = collageView.findViewById(R.id
                            .ib_collage_1x3);
                    View collage3x1 = collageView.findViewById(R.id
                            .ib_collage_3x1);
                    View collage3x3 = collageView.findViewById(R.id
                            .ib_collage_3x3);
                    ratio2x1.setVisibility(View.VISIBLE);
                    ratio4x3.setVisibility(View.GONE);
                    ratio1x1.setVisibility(View.GONE);
                    ratio3x4.setVisibility(View.VISIBLE);
                    ratio1x2.setVisibility(View.VISIBLE);
                    ratio1x3.setVisibility(View.VISIBLE);
                    collage1x2.setVisibility(View.GONE);
                    collage2x1.setVisibility(View.GONE);
                    collage2x2.setVisibility(View.GONE);
                    collage1x3.setVisibility(View.GONE);
                    collage3x1.setVisibility(View.GONE);
                    collage3x3.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideCollageBackground() {
        View collageBg = findViewById(R.id.rl_collage_bg);
        if (collageBg.getVisibility() == View.VISIBLE) {
            if (isProOn() || isFoodOn() || settingValues.get(12).equals
                    ("night_on")) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            collageBg.setVisibility(View.GONE);
        }
        // hideSettingsPanel runs even when the collage background was already hidden.
        hideSettingsPanel();
    }

    private void showMorePanel() {
        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_more");
        hideCollageBackground();
        // This must come after hideCollageBackground, which may have just made the bottom bar
        // visible again.
        if (isProOn() || isFoodOn() || settingValues.get(12).equals
                ("night_on")) {
            bottomBar.setVisibility(View.GONE);
        }
        // Any bottom panel is closed so the more panel is the only one open.
        if (isBottomPanelShown()) {
            hideBottomPanel();
        }
        FrameLayout morePanel = findViewById(R.id.rl_more);
        morePanel.setVisibility(View.VISIBLE);
        moreButton.setSelected(true);
        moreButton.setImageResource(R.drawable.ic_more_slt);
    }

    private void hideMorePanel() {
        if (isProOn() || isFoodOn() || settingValues.get(12).equals
                ("night_on")) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        FrameLayout morePanel = findViewById(R.id.rl_more);
        morePanel.setVisibility(View.GONE);
        // updateCollageLayout and disableMoreButton read this selected state to decide whether the
        // panel needs closing.
        moreButton.setSelected(false);
        moreButton.setImageResource(R.drawable.ic_more);
    }

    private void disableMoreButton() {
        // The panel is closed before the button stops responding to clicks, so it is not left open
        // behind an inert toggle.
        if (moreButton.isSelected()) {
            hideMorePanel();
        }
        hideCollageBackground();
        moreButton.setClickable(false);
        moreButton.setImageResource(R.drawable.ic_more_useless);
    }

    private void enableMoreButton() {
        moreButton.setClickable(true);
        moreButton.setImageResource(R.drawable.ic_more);
    }

    private void turnLedOn() {
        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_led");
        CameraEngine.CameraFeatures ledFeatures = cameraView.j().m();
        if (ledFeatures != null) {
            // Progress is -d plus half of e rounded up. For example, d = -4 and e = 8 gives 4 + 4
            // = 8, and d = -4 with an odd e = 7 gives 4 + ceil(3.5) = 8. turnLedOff sets -d alone,
            // so the on and off positions differ by ceil(e / 2).
            exposureSeekBar2.setProgress(-ledFeatures.d + (int) Math.ceil
                    (ledFeatures.e / 2.0));
            // The stored "front_camera_exposure" value is reset to 0 every time the LED turns on.
            PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity
                    .this).edit().putInt("front_camera_exposure", 0).apply();
        } else {
            // Without camera features the progress stays where it was and an error toast is shown.
            // The LED button and exposure controls still switch to the on state below.
            try {
                ToastCompat.a(CameraPreviewActivity.this, getResources()
                        .getString(R.string.error), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
        flashButton2.setSelected(true);
        flashButton2.setImageResource(R.drawable.ic_led_on);
        exposureSeekBar2.setVisibility(View.VISIBLE);
        exposureButton.setVisibility(View.INVISIBLE);
        exposureIconLeft.setVisibility(View.VISIBLE);
        exposureIconRight.setVisibility(View.VISIBLE);
    }

    private void turnLedOff() {
        // The exposure lock is released before the progress is reset below.
        if (exposureButton.isSelected()) {
            unlockExposure();
        }
        CameraEngine.CameraFeatures ledFeatures = cameraView.j().m();
        if (ledFeatures != null) {
            exposureSeekBar2.setProgress(-ledFeatures.d);
        } else {
            // As in turnLedOn, a missing feature set still leaves the controls switched to the off
            // state. Toast failures are swallowed.
            try {
                ToastCompat.a(CameraPreviewActivity.this, getResources()
                        .getString(R.string.error), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
        flashButton2.setSelected(false);
        flashButton2.setImageResource(R.drawable.ic_flash_off);
        exposureSeekBar2.setVisibility(View.INVISIBLE);
        exposureButton.setVisibility(View.INVISIBLE);
        exposureIconLeft.setVisibility(View.INVISIBLE);
        exposureIconRight.setVisibility(View.INVISIBLE);
    }

    private void updateHdrOption() {
        // Index 1 of settingValues holds the HDR state. Video mode always marks it unusable,
        // whatever isFeatureSupported() returns.
        if (isVideoMode) {
            // A null settingValues skips the update, but the adapter is still refreshed below.
            if (settingValues != null) {
                settingValues.set(1, "hdr_useless");
            }
        } else if (isFeatureSupported()) {
            if (settingValues != null) {
                settingValues.set(1, "hdr_off");
            }
        } else {
            if (settingValues != null) {
                settingValues.set(1, "hdr_useless");
            }
        }
        if (moreAdapter != null) {
            moreAdapter.notifyDataSetChanged();
        }
    }

}
