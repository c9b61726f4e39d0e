package com.prinono.studio.main.ui;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.camera.s9.camera.R;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.shader.openglfilter.detector.DirectionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.sticker.StickerView;
import com.prinono.studio.main.ui.adapter.ColorAdapter;
import com.prinono.studio.main.ui.adapter.FocusAdapter;
import com.prinono.studio.main.ui.adapter.ISOAdapter;
import com.prinono.studio.main.ui.adapter.SceneAdapter;
import com.prinono.studio.main.ui.adapter.WhiteBalanceAdapter;
import com.prinono.studio.main.ui.seekbar.BubbleSeekBar;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.StringUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Camera preview screen. It also acts as sensor listener, click listener and filter-group state
 * callback.
 */
public class CameraPreviewActivity extends AppCompatActivity
        implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    private CameraView cameraView;
    /**
     * Static, so the flag is shared by every instance of this activity and survives recreation
     * within the process.
     */
    public static boolean cameraReady = true;

    /**
     * Static lock flags for focus and exposure, shared across instances in the same way as
     * cameraReady.
     */
    public static boolean focusLocked;
    public static boolean exposureLocked;

    protected DirectionDetector directionDetector;
    protected GPUImageFilterGroupBase filterGroup;

    private StickerView stickerView;//贴纸控件
    private boolean codecSupported;

    private ImageButton beautyButton;
    private ImageButton recordButton;
    private ImageButton stickerButton;
    private ImageButton delStickerButton;

    public double zoomLevel2;
    private MarqueeTextView beautyNameView;

    private LinearLayout colorBar;
    private LinearLayout filterLayout;
    private LinearLayout colorLayout;
    private LinearLayout effectLayout;

    private LinearLayout glassesLayout;
    private LinearLayout exposureLayout;

    private RecyclerView sceneList;//场景列表
    private List<String> sceneNames;//场景name
    private SceneAdapter sceneAdapter;
    private RecyclerView whiteBalanceList;//色温列表
    private List<String> filterNames;//色温name
    private WhiteBalanceAdapter whiteBalanceAdapter;
    private RecyclerView colorList;//颜色列表
    private List<String> colorItems;//颜色name
    private ColorAdapter colorAdapter;
    private RecyclerView isoList;//iso列表
    private List<String> isoNames;//iso name
    private ISOAdapter isoAdapter;
    private BubbleSeekBar exposureSeekBar;//曝光调节
    private RecyclerView focusList;//对焦列表
    private List<String> filterNames2;//对焦name
    private FocusAdapter focusAdapter;

    private TextView countdownText;

    private MarqueeTextView marqueeTextView;
    private MarqueeTextView effectNameText;
    private MarqueeTextView firstLabel;
    private MarqueeTextView modeTextTwo;
    private MarqueeTextView focusLabel;
    private ImageButton sceneButton;
    private ImageButton whiteBalanceButton;
    private ImageButton colorButton;
    private ImageButton isoButton;
    private ImageButton exposureButton2;
    private ImageButton focusButton;
    private TextView countdownText2;
    /**
     * Binds the six pro-mode rows: scene, white balance, color, ISO, exposure and focus. Each row
     * has a layout, an icon button, a label and a horizontal list; exposure uses a seek bar
     * instead of a list. A choice is saved to the default SharedPreferences under its
     * PreferenceKeys key, logged through MobClickUtil, and echoed in the row label and in
     * countdownText2.
     */
    private void bindProModeViews() {

        effectLayout = (LinearLayout) this.findViewById(R.id.ll_scene);
        // colorBar holds the white balance row, not the color row. glassesLayout holds ISO,
        // filterLayout holds focus and effectLayout holds scene. The click handlers below follow
        // these bindings.
        colorBar = (LinearLayout) this.findViewById(R.id.ll_white_balance);
        colorLayout = (LinearLayout) this.findViewById(R.id.ll_color);
        glassesLayout = (LinearLayout) this.findViewById(R.id.ll_iso);
        exposureLayout = (LinearLayout) this.findViewById(R.id.ll_exposure);
        filterLayout = (LinearLayout) this.findViewById(R.id.ll_focus);

        // effectNameText is the ISO label and beautyNameView the exposure label. countdownText2 is
        // the shared pro_mode_name caption that every row writes into.
        effectNameText = (MarqueeTextView) this.findViewById(R.id.tv_iso);
        firstLabel = (MarqueeTextView) this.findViewById(R.id.tv_scene);
        marqueeTextView = (MarqueeTextView) this.findViewById(R.id.tv_color);
        modeTextTwo = (MarqueeTextView) this.findViewById(R.id.tv_white_balance);
        beautyNameView = (MarqueeTextView) this.findViewById(R.id.tv_exposure);
        focusLabel = (MarqueeTextView) this.findViewById(R.id.tv_focus);
        countdownText2 = (TextView) this.findViewById(R.id.pro_mode_name);

        sceneButton = (ImageButton) this.findViewById(R.id.ib_scene);
        whiteBalanceButton = (ImageButton) this.findViewById(R.id.ib_white_balance);
        colorButton = (ImageButton) this.findViewById(R.id.ib_color);
        isoButton = (ImageButton) this.findViewById(R.id.ib_iso);
        exposureButton2 = (ImageButton) this.findViewById(R.id.ib_exposure);
        focusButton = (ImageButton) this.findViewById(R.id.ib_focus);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is shared by all six item handlers. Each apply() writes every put still
        // pending on it, not just the one made by that handler.
        final SharedPreferences.Editor editor2 = sharedPref.edit();
        sceneList = (RecyclerView) this.findViewById(R.id.rv_scene);
        // The lists start empty. get(position) in the item handlers expects each list to hold the
        // entries the matching adapter displays.
        sceneNames = new ArrayList<>();
        sceneAdapter = new SceneAdapter(this, sceneNames);
        filterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        sceneList.setAdapter(sceneAdapter);
        sceneList.setLayoutManager(filterLayoutManager);
        sceneAdapter.setOnItemClickListener(new SceneAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String event = sceneNames.get(position);
                editor2.putString(PreferenceKeys.sceneKey(), event);
                editor2.apply();
                MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_scn_para", event);
                String event2 = StringUtils.toDisplayName(event);
                firstLabel.setText(event2);
                countdownText2.setText(event2);
                scheduleDelayedTask(new ShowProSceneTimerTask());
                // Changing a scene, white balance, color or ISO value cancels any focus in
                // progress on the preview. The focus handler calls setFocusMode instead.
                cameraView.cancelCameraFocus();
            }
        });
        // Returning false leaves the touch unconsumed, so the list still scrolls and delivers item
        // clicks. Each touch only hands a fresh hide task to scheduleDelayedTask.
        sceneList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scheduleDelayedTask(new ShowProSceneTimerTask());
                return false;
            }
        });
        whiteBalanceList = (RecyclerView) this.findViewById(R.id.rv_white_balance);
        filterNames = new ArrayList<>();
        whiteBalanceAdapter = new WhiteBalanceAdapter(this, filterNames);
        glassesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        whiteBalanceList.setAdapter(whiteBalanceAdapter);
        whiteBalanceList.setLayoutManager(glassesLayoutManager);
        whiteBalanceAdapter.setOnItemClickListener(new WhiteBalanceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String event = filterNames.get(position);
                editor2.putString(PreferenceKeys.whiteBalanceKey(), event);
                editor2.apply();
                MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_wb_para", event);
                String event2 = StringUtils.toDisplayName(event);
                modeTextTwo.setText(event2);
                countdownText2.setText(event2);
                scheduleDelayedTask(new ShowProWhiteBalanceTimerTask());
                cameraView.cancelCameraFocus();
            }
        });
        whiteBalanceList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scheduleDelayedTask(new ShowProWhiteBalanceTimerTask());
                return false;
            }
        });
        colorList = (RecyclerView) this.findViewById(R.id.rv_color);
        colorItems = new ArrayList<>();
        colorAdapter = new ColorAdapter(this, colorItems);
        colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setAdapter(colorAdapter);
        colorList.setLayoutManager(colorLayoutManager);
        colorAdapter.setOnItemClickListener(new ColorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String event = colorItems.get(position);
                editor2.putString(PreferenceKeys.colorKey(), event);
                editor2.apply();
                // "none" is what gets stored. It is shown and reported as "standard" only after
                // the preference has been written.
                if (event.equals("none")) {
                    event = "standard";
                }
                MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_color_para", event);
                String event2 = StringUtils.toDisplayName(event);
                marqueeTextView.setText(event2);
                // Only the color handler forces the caption visible before setting its text. The
                // other item handlers just update the text.
                countdownText2.setVisibility(View.VISIBLE);
                countdownText2.setText(event2);
                scheduleDelayedTask(new ShowProColorTimerTask());
                cameraView.cancelCameraFocus();
            }
        });
        colorList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scheduleDelayedTask(new ShowProColorTimerTask());
                return false;
            }
        });
        isoList = (RecyclerView) this.findViewById(R.id.rv_iso);
        isoNames = new ArrayList<>();
        isoAdapter = new ISOAdapter(this, isoNames);
        galleryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        isoList.setAdapter(isoAdapter);
        isoList.setLayoutManager(galleryLayoutManager);
        isoAdapter.setOnItemClickListener(new ISOAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String event = isoNames.get(position);
                editor2.putString(PreferenceKeys.isoKey(), event);
                editor2.apply();
                MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_iso_para", event);
                String event2 = StringUtils.toDisplayName(event);
                effectNameText.setText(event2);
                countdownText2.setText(event2);
                scheduleDelayedTask(new ShowProISOTimerTask());
                cameraView.cancelCameraFocus();
            }
        });
        isoList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scheduleDelayedTask(new ShowProISOTimerTask());
                return false;
            }
        });
        // Exposure has no list or item handler here. Its row only shows the seek bar and the
        // current progress.
        exposureSeekBar = (BubbleSeekBar) this.findViewById(R.id.bsb_exposure);
        focusList = (RecyclerView) this.findViewById(R.id.rv_focus);
        filterNames2 = new ArrayList<>();
        focusAdapter = new FocusAdapter(this, filterNames2);
        downloadLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        focusList.setAdapter(focusAdapter);
        focusList.setLayoutManager(downloadLayoutManager);
        focusAdapter.setOnItemClickListener(new FocusAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Unlike the other lists, the focus mode is pushed straight to the camera with
                // setFocusMode. The preference put is only applied at the end of this handler,
                // after the camera call and the label updates.
                String event = filterNames2.get(position);
                editor2.putString(PreferenceKeys.focusModeKey(), event);
                cameraView.setFocusMode(event, false, true);
                // strip the "focus_mode_" prefix
                String event2 = event.substring(11, event.length());
                MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_focus_para", event2);
                event2 = StringUtils.toDisplayName(event2);
                focusLabel.setText(event2);
                countdownText2.setText(event2);
                scheduleDelayedTask(new ShowProFocusTimerTask());
                editor2.apply();
            }
        });
        focusList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scheduleDelayedTask(new ShowProFocusTimerTask());
                return false;
            }
        });
        effectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout's selected state marks the open panel. Tapping an open row closes it,
                // and tapping a closed row opens it and hides the other five, so at most one pro
                // panel is open after a tap.
                if (effectLayout.isSelected()) {
                    hideScenePanel();
                    countdownText2.setVisibility(View.INVISIBLE);
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_scn");
                    effectLayout.setSelected(true);
                    sceneButton.setImageResource(R.drawable.ic_scene_slt);
                    sceneList.setVisibility(View.VISIBLE);
                    firstLabel.setTextColor(getResources().getColor(R.color.primary_color));
                    countdownText2.setVisibility(View.VISIBLE);
                    // "auto" is shown when no scene has been saved yet. The white balance and ISO
                    // panels use the same default.
                    String currentScene = sharedPref.getString(PreferenceKeys.sceneKey(), "auto");
                    String renamed = StringUtils.toDisplayName(currentScene);
                    countdownText2.setText(renamed);
                    hideIsoPanel();
                    hideColorPanel();
                    hideWhiteBalancePanel();
                    hideExposurePanel();
                    hideFocusPanel();
                    scheduleDelayedTask(new ShowProSceneTimerTask());
                }
            }
        });
        colorBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (colorBar.isSelected()) {
                    hideWhiteBalancePanel();
                    countdownText2.setVisibility(View.INVISIBLE);
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_wb");
                    colorBar.setSelected(true);
                    whiteBalanceButton.setImageResource(R.drawable.ic_white_balance_slt);
                    whiteBalanceList.setVisibility(View.VISIBLE);
                    modeTextTwo.setTextColor(getResources().getColor(R.color.primary_color));
                    countdownText2.setVisibility(View.VISIBLE);
                    String currentScene = sharedPref.getString(PreferenceKeys.whiteBalanceKey(), "auto");
                    String renamed = StringUtils.toDisplayName(currentScene);
                    countdownText2.setText(renamed);
                    hideIsoPanel();
                    hideScenePanel();
                    hideColorPanel();
                    hideExposurePanel();
                    hideFocusPanel();
                    scheduleDelayedTask(new ShowProWhiteBalanceTimerTask());
                }
            }
        });
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (colorLayout.isSelected()) {
                    hideColorPanel();
                    countdownText2.setVisibility(View.INVISIBLE);
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_color");
                    colorLayout.setSelected(true);
                    colorButton.setImageResource(R.drawable.ic_color_slt);
                    colorList.setVisibility(View.VISIBLE);
                    marqueeTextView.setTextColor(getResources().getColor(R.color.primary_color));
                    countdownText2.setVisibility(View.VISIBLE);
                    String currentScene = sharedPref.getString(PreferenceKeys.colorKey(), "none");
                    // The stored default "none" is displayed as "standard", matching the color
                    // item handler.
                    if (currentScene.equals("none")) {
                        currentScene = "standard";
                    }
                    String renamed = StringUtils.toDisplayName(currentScene);
                    countdownText2.setText(renamed);
                    hideIsoPanel();
                    hideScenePanel();
                    hideWhiteBalancePanel();
                    hideExposurePanel();
                    hideFocusPanel();
                    scheduleDelayedTask(new ShowProColorTimerTask());
                }
            }
        });
        glassesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (glassesLayout.isSelected()) {
                    hideIsoPanel();
                    countdownText2.setVisibility(View.INVISIBLE);
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_iso");
                    glassesLayout.setSelected(true);
                    isoButton.setImageResource(R.drawable.ic_iso_slt);
                    isoList.setVisibility(View.VISIBLE);
                    effectNameText.setTextColor(getResources().getColor(R.color.primary_color));
                    countdownText2.setVisibility(View.VISIBLE);
                    String currentScene = sharedPref.getString(PreferenceKeys.isoKey(), "auto");
                    String renamed = StringUtils.toDisplayName(currentScene);
                    countdownText2.setText(renamed);
                    hideScenePanel();
                    hideColorPanel();
                    hideWhiteBalancePanel();
                    hideExposurePanel();
                    hideFocusPanel();
                    scheduleDelayedTask(new ShowProISOTimerTask());
                }
            }
        });
        exposureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exposureLayout.isSelected()) {
                    hideExposurePanel();
                    countdownText2.setVisibility(View.INVISIBLE);
                } else {
                    // Unlike the other panels, no preference is read here. The caption shows the
                    // seek bar's current progress instead.
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_exposure");

                    exposureLayout.setSelected(true);
                    exposureButton2.setImageResource(R.drawable.ic_exposure_btn_slt);
                    exposureSeekBar.setVisibility(View.VISIBLE);
                    beautyNameView.setTextColor(getResources().getColor(R.color.primary_color));
                    countdownText2.setVisibility(View.VISIBLE);
                    // String.valueOf of a float zero gives "0.0", which is shown as "0". Any other
                    // value, including "-0.0", is shown as returned.
                    String currentScene = String.valueOf(exposureSeekBar.getProgressFloat());
                    if (currentScene.equals("0.0")) {
                        currentScene = "0";
                    }
                    countdownText2.setText(currentScene);
                    hideIsoPanel();
                    hideScenePanel();
                    hideColorPanel();
                    hideWhiteBalancePanel();
                    hideFocusPanel();
                    scheduleDelayedTask(new ShowProExposureTimerTask());
                }
            }
        });
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterLayout.isSelected()) {
                    hideFocusPanel();
                    countdownText2.setVisibility(View.INVISIBLE);
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_focus");
                    filterLayout.setSelected(true);
                    focusButton.setImageResource(R.drawable.ic_focus_slt);
                    focusList.setVisibility(View.VISIBLE);
                    focusLabel.setTextColor(getResources().getColor(R.color.primary_color));
                    countdownText2.setVisibility(View.VISIBLE);
                    String currentScene = sharedPref.getString(PreferenceKeys.focusModeKey(), "focus_mode_auto");
                    // Same 11-character cut as in the focus item handler. The default
                    // "focus_mode_auto" shows as the display form of "auto". A stored value
                    // shorter than 11 characters would throw here.
                    String renamed = StringUtils.toDisplayName(currentScene.substring(11, currentScene.length()));
                    countdownText2.setText(renamed);
                    hideIsoPanel();
                    hideScenePanel();
                    hideColorPanel();
                    hideWhiteBalancePanel();
                    hideExposurePanel();
                    scheduleDelayedTask(new ShowProFocusTimerTask());
                }
            }
        });
    }

    /**
     * Auto-hides the scene panel when the delay expires. A TimerTask can be scheduled only once,
     * so every caller passes a new instance to scheduleDelayedTask.
     */
    private class ShowProSceneTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask.run executes on the Timer's background thread, so hiding views has to be
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check happens when the posted runnable runs, not when the timer fires.
                    // If delayedTask has been cleared in between, the panel stays as it is and
                    // clickCount is left untouched.
                    if (CameraPreviewActivity.this.delayedTask != null) {
                        // Resets clickCount to 0 whenever the panel is hidden by timeout. All six
                        // hide tasks do the same.
                        CameraPreviewActivity.this.clickCount = 0;
                        CameraPreviewActivity.this.hideScenePanel();
                        CameraPreviewActivity.this.countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * White balance counterpart of the scene hide task: it closes the white balance panel and
     * hides the caption.
     */
    private class ShowProWhiteBalanceTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CameraPreviewActivity.this.delayedTask != null) {
                        CameraPreviewActivity.this.clickCount = 0;
                        CameraPreviewActivity.this.hideWhiteBalancePanel();
                        CameraPreviewActivity.this.countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Color counterpart of the scene hide task.
     */
    private class ShowProColorTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CameraPreviewActivity.this.delayedTask != null) {
                        CameraPreviewActivity.this.clickCount = 0;
                        CameraPreviewActivity.this.hideColorPanel();
                        CameraPreviewActivity.this.countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
    /**
     * ISO counterpart of the scene hide task.
     */
    private class ShowProISOTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CameraPreviewActivity.this.delayedTask != null) {
                        CameraPreviewActivity.this.clickCount = 0;
                        CameraPreviewActivity.this.hideIsoPanel();
                        CameraPreviewActivity.this.countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }


    /**
     * Exposure counterpart: it hides the seek bar panel and the caption.
     */
    private class ShowProExposureTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CameraPreviewActivity.this.delayedTask != null) {
                        CameraPreviewActivity.this.clickCount = 0;
                        CameraPreviewActivity.this.hideExposurePanel();
                        CameraPreviewActivity.this.countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
    /**
     * Focus counterpart of the scene hide task.
     */
    private class ShowProFocusTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CameraPreviewActivity.this.delayedTask != null) {
                        CameraPreviewActivity.this.clickCount = 0;
                        CameraPreviewActivity.this.hideFocusPanel();
                        CameraPreviewActivity.this.countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
    public boolean isBusy;
    private LinearLayoutManager filterLayoutManager;
    private LinearLayoutManager glassesLayoutManager;
    private LinearLayoutManager colorLayoutManager;
    private LinearLayoutManager galleryLayoutManager;
    private LinearLayoutManager downloadLayoutManager;
}
