package com.prinono.studio.main.ui;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.base.common.helper.RecyclerViewHelper;
import com.base.common.utils.SecretUtils;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.callback.GoToMainCallback;
import com.prinono.studio.main.filter.helper.FilterResourceHelper;
import com.prinono.studio.main.filter.helper.FilterType;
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
import com.prinono.studio.main.shader.hardcode.DemoConstants;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.detector.DirectionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.sticker.StickerView;
import com.prinono.studio.main.ui.adapter.FocusAdapter;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.seekbar.BubbleSeekBar;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.NetWorkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Camera preview screen holding the filter, effect and sticker panels wired in setupViews. The
 * static fields are shared by every instance and every caller in the process.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    public static CameraPreviewActivity instance;
    public static float accelX;
    public static float accelY;
    public static float accelZ;
    public static float accelMagnitude;
    public static String currentEffectTag = "";
    public static boolean cameraReady;
    public static boolean cameraSwitching;
    public static boolean firstLaunch = true;
    public static GoToMainCallback goToMainCallback;
    private RecyclerView stickerTab;
    private ScrollView effectScrollView;
    private ImageButton effectsButton;
    private ImageButton settingsButton;
    private FrameLayout filterPanel;
    private FrameLayout aspectButtonFrame;
    private ImageButton applyFilterButton;
    private ImageButton filterButton2;
    public boolean beautyEnabled;
    private OnlineScenesEffectAdapter onlineScenesEffectAdapter;
    private OnlineFrameEffectAdapter onlineFrameEffectAdapter;
    private OnlineNewEffectAdapter onlineNewEffectAdapter;
    private OnlineSummerEffectAdapter onlineSummerEffectAdapter;
    private DownloadEffectAdapter downloadEffectAdapter;
    private CameraStaggeredGridLayoutManager layoutManager7;
    private CameraStaggeredGridLayoutManager staggeredLayoutManager;
    private CameraStaggeredGridLayoutManager stickerLayoutManager;
    private LinearLayoutManager tabLayoutManager;
    private CameraStaggeredGridLayoutManager extraGridLayoutManager;
    private GLRender glRender;
    private ImageButton ratioButton;
    private ImageButton stickerButton;
    private StickerView stickerView;
    private MainUI mainUI;
    private RelativeLayout bottomBar2;
    private FilterAdapter filterAdapter;
    private EffectAdapter effectAdapter;
    private StickerAdapter stickerAdapter;
    private OnlineEffectAdapter onlineEffectAdapter;
    private StickerTabAdapter stickerTabAdapter;
    private OnlineGlassesEffectAdapter onlineGlassesAdapter;
    public boolean isBusy;
    private RecyclerView optionList;
    private BubbleSeekBar exposureSeekBar;
    private FocusAdapter focusAdapter;
    private AudioManager audioManager;
    private File stickerFolder;
    private ImageButton raysButton;
    public MoreAdapter moreAdapter;
    private boolean isCollageMode;
    private String currentEffectName;
    private FilterType currentFilterType2;
    public boolean isTakeVideo;
    public int currentTab;
    public double zoomLevel;
    public double zoomLevel2;
    protected DirectionDetector directionDetector;
    protected GPUImageFilterGroupBase filterGroup;
    private CameraView cameraView;
    private FrameLayout cameraContainer;
    private RecyclerView filterList;
    private RecyclerView effectListView2;
    private RecyclerView beautyListView;
    private RecyclerView stickerListView;
    private HardCodeData.EffectItem selectedEffect = null;
    private HardCodeData.EffectOnLineItem selectedOnlineEffect = null;
    private HardCodeData.EffectItem currentEffect = null;
    private boolean beautyPanelShown = false;
    private boolean filterActive = false;
    private boolean beautyOn = false;
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private final Timer autoTimer = new Timer();
    private volatile int clickCount = 0;
    private ArrayList<String> deleteEffectNames = new ArrayList<>();

    /**
     * Sets up the filter list, the local and online effect lists, the sticker list and the sticker
     * tab bar. Listeners registered early call adapters that are created further down in this
     * method, so every adapter must exist before any item can be picked.
     */
    private void setupViews() {
        cameraContainer = (FrameLayout) findViewById(R.id.rl_effect);

        initViews3();

        filterList = (RecyclerView) findViewById(R.id.filter_list);
        filterList.setHasFixedSize(true);
        // Orientation 0 is horizontal, giving two rows that scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, 0, false);
        filterList.setLayoutManager(gridLayoutManager);

        List<FilterType> normalFilters = new ArrayList<>();
        int listLen = FilterType.values().length;
        // Only the first 95 FilterType constants, in declaration order, feed this list, so
        // reordering the enum changes what appears. FilterType needs at least 95 constants, or
        // values()[i] throws.
        for (int i = 0; i < 95; i++) {
            normalFilters.add(FilterType.values()[i]);
        }
        filterAdapter = new FilterAdapter(this, normalFilters);
        filterList.setAdapter(filterAdapter);
        filterAdapter.setOnFilterChangeListener(new FilterAdapter.OnFilterChangeListener() {
            @Override
            public void onFilterChanged(int pos, FilterType filter) {
                // The store entry opens the shop and returns before anything reaches the renderer
                // or the panels.
                if (filter == FilterType.STORE) {
                    openFilterShop();
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_live_store");
                    return;
                }
                // Matched by display name, so renaming this filter stops the event.
                if (FilterResourceHelper.getFilterName(filter).equals("Oslo")) {
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_firstfilter");
                }
                MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_filters_para", FilterResourceHelper.getFilterName(filter));
                showMessage(FilterResourceHelper.getFilterName(filter), 18);
                if (FilterResourceHelper.isLutFilter(filter)) {
                    // Lookup filters are indexed after the first 95 built-in ones
                    glRender.setLutFilter(filterAdapter.getLutPath(pos - 95), filter);
                    // Example: pos 97 reads LUT path 2, the same path just sent to the renderer.
                    currentEffectName = filterAdapter.getLutPath(pos - 95);
                    currentFilterType2 = filter;
                } else {
                    glRender.setFilterType(filter);
                    currentEffectName = null;
                    currentFilterType2 = null;
                }
                // NONE has already gone through the renderer call above; this block only resets
                // the panels and the saved LUT state.
                if (filter.equals(FilterType.NONE)) {
                    filterActive = false;
                    // 4 is View.INVISIBLE, which keeps the view's layout space. The apply button
                    // is hidden only when no effect has been picked and beauty is off.
                    if (!beautyPanelShown && !beautyOn) {
                        applyFilterButton.setVisibility(4);
                    }
                    filterPanel.setVisibility(4);
                    aspectButtonFrame.setVisibility(4);
                    filterButton2.setImageResource(R.drawable.selector_filter);
                    currentEffectName = null;
                    currentFilterType2 = null;
                } else {
                    filterActive = true;
                    filterPanel.setVisibility(View.VISIBLE);
                    // The aspect frame is hidden in both outcomes.
                    aspectButtonFrame.setVisibility(4);
                    filterButton2.setImageResource(R.drawable.selector_filter_slt);
                    applyFilterButton.setVisibility(View.VISIBLE);
                    updateHdrOption();
                }
            }

            @Override
            public void onScrollToPosition(int pos) {
                RecyclerViewHelper.scrollToPosition(CameraPreviewActivity.this.filterList, pos);
            }
        });

        effectScrollView = (ScrollView) findViewById(R.id.effect_scrollview);

        effectListView2 = (RecyclerView) findViewById(R.id.effect_list);
        effectListView2.setHasFixedSize(true);
        // With vertical scrolling off, the list does not consume vertical drags. The online list
        // below is set up the same way.
        layoutManager7 = new CameraStaggeredGridLayoutManager(5, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        effectListView2.setLayoutManager(layoutManager7);
        effectAdapter = new EffectAdapter(this, HardCodeData.effectItems);
        effectListView2.setAdapter(effectAdapter);
        effectAdapter.setOnEffectChangeListener(new EffectAdapter.OnEffectChangeListener() {
            @Override
            public void onEffectSelected(HardCodeData.EffectItem effectItem) {
                // Picking a different item applies it; tapping the item already applied removes
                // all effects. Local items are compared with equals, not by name as in the online
                // lists.
                if (selectedEffect == null || !selectedEffect.equals(effectItem)) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_local_effect_para", String.valueOf(HardCodeData.effectItems.indexOf(effectItem)));
                    beautyPanelShown = true;
                    cancelStickerPending();
                    aspectButtonFrame.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(4);
                    applyFilterButton.setVisibility(View.VISIBLE);
                    stickerButton.setImageResource(R.drawable.selector_sticker_slt);
                    updateHdrOption();
                    clearEffectState();
                    // currentEffect survives only when the first local item is picked; any other
                    // item clears it.
                    if (!effectItem.equals(HardCodeData.effectItems.get(0))) {
                        currentEffect = null;
                    }
                    resetShapeParams();
                    // Here clearEffectState() and resetShapeParams() run before applyEffect(). The
                    // online listeners apply the effect first and reset afterwards.
                    applyEffect(effectItem);
                    // Every other effect adapter drops its highlight, so only one item is marked
                    // across all tabs.
                    onlineEffectAdapter.clearSelection();
                    onlineGlassesAdapter.clearSelection();
                    onlineScenesEffectAdapter.clearSelection();
                    onlineFrameEffectAdapter.clearSelection();
                    onlineNewEffectAdapter.clearSelection();
                    onlineSummerEffectAdapter.clearSelection();
                    downloadEffectAdapter.clearSelection();
                    CameraApplication.fullScreenEffect = false;
                    if (effectItem.name.equals("10012_2")) {
                        MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_firststicker");
                    }
                    return;
                }
                // The item already applied was tapped again.
                resetAllEffects();
                aspectButtonFrame.setVisibility(4);
                applyFilterButton.setVisibility(4);
                // The apply button stays visible only while a filter or beauty mode is still
                // active.
                if (filterActive || beautyOn) {
                    applyFilterButton.setVisibility(View.VISIBLE);
                }
            }
        });

        beautyListView = (RecyclerView) findViewById(R.id.online_effect_list);
        beautyListView.setHasFixedSize(true);
        staggeredLayoutManager = new CameraStaggeredGridLayoutManager(5, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        beautyListView.setLayoutManager(staggeredLayoutManager);
        onlineEffectAdapter = new OnlineEffectAdapter(this);
        beautyListView.setAdapter(onlineEffectAdapter);
        onlineEffectAdapter.setOnEffectChangeListener(new OnlineEffectAdapter.OnEffectChangeListener() {
            @Override
            public void onEffectItemSelected(HardCodeData.EffectOnLineItem effectItem) {
                // Online items are compared by name, so two item objects with the same name count
                // as the same effect.
                if (selectedOnlineEffect == null || !selectedOnlineEffect.name.equals(effectItem.name)) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_online_effect_para", effectItem.name);
                    beautyPanelShown = true;
                    cancelStickerPending();
                    aspectButtonFrame.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(4);
                    applyOnlineEffect(effectItem);
                    applyFilterButton.setVisibility(View.VISIBLE);
                    updateHdrOption();
                    clearEffectState();
                    stickerButton.setImageResource(R.drawable.selector_sticker_slt);
                    effectAdapter.clearSelection();
                    onlineGlassesAdapter.clearSelection();
                    onlineScenesEffectAdapter.clearSelection();
                    onlineFrameEffectAdapter.clearSelection();
                    onlineNewEffectAdapter.clearSelection();
                    onlineSummerEffectAdapter.clearSelection();
                    downloadEffectAdapter.clearSelection();
                    resetShapeParams();
                    CameraApplication.fullScreenEffect = false;
                    return;
                }
                resetAllEffects();
                aspectButtonFrame.setVisibility(4);
                applyFilterButton.setVisibility(4);
                if (filterActive || beautyOn) {
                    applyFilterButton.setVisibility(View.VISIBLE);
                }
            }
        });

        onlineGlassesAdapter = new OnlineGlassesEffectAdapter(this);
        onlineGlassesAdapter.setOnEffectChangeListener(new OnlineGlassesEffectAdapter.OnEffectChangeListener() {
            @Override
            public void onEffectSelected(HardCodeData.EffectOnLineItem effectItem) {
                if (selectedOnlineEffect == null || !selectedOnlineEffect.name.equals(effectItem.name)) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_glasses_effect_para", effectItem.name);
                    beautyPanelShown = true;
                    cancelStickerPending();
                    aspectButtonFrame.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(4);
                    applyOnlineEffect(effectItem);
                    applyFilterButton.setVisibility(View.VISIBLE);
                    updateHdrOption();
                    clearEffectState();
                    stickerButton.setImageResource(R.drawable.selector_sticker_slt);
                    effectAdapter.clearSelection();
                    onlineEffectAdapter.clearSelection();
                    onlineScenesEffectAdapter.clearSelection();
                    onlineFrameEffectAdapter.clearSelection();
                    onlineNewEffectAdapter.clearSelection();
                    onlineSummerEffectAdapter.clearSelection();
                    downloadEffectAdapter.clearSelection();
                    resetShapeParams();
                    CameraApplication.fullScreenEffect = false;
                    return;
                }
                resetAllEffects();
                aspectButtonFrame.setVisibility(4);
                applyFilterButton.setVisibility(4);
                if (filterActive || beautyOn) {
                    applyFilterButton.setVisibility(View.VISIBLE);
                }
            }
        });
        onlineScenesEffectAdapter = new OnlineScenesEffectAdapter(this);
        onlineScenesEffectAdapter.setOnEffectChangeListener(new OnlineScenesEffectAdapter.OnEffectChangeListener() {
            @Override
            public void onEffectSelected(HardCodeData.EffectOnLineItem effectItem) {
                // This null check must stay first, because both later branches read
                // effectItem.name. A null item clears every effect and online selection and hides
                // the panels.
                if (effectItem == null) {
                    resetAllEffects();
                    clearOnlineSelection();
                    updateHdrOption();
                    aspectButtonFrame.setVisibility(4);
                    filterPanel.setVisibility(4);
                    applyFilterButton.setVisibility(4);
                    // While tilt-shift or tilt-line is on, position 0 stays highlighted instead of
                    // the list being cleared.
                    if (!isTiltShiftOn() && !isTiltLineShift()) {
                        onlineScenesEffectAdapter.clearSelection();
                    } else {
                        onlineScenesEffectAdapter.setSelectedPosition(0);
                    }
                    hideBottomPanel();
                } else if (selectedOnlineEffect == null || !selectedOnlineEffect.name.equals(effectItem.name)) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_scenes_effect_para", effectItem.name);
                    beautyPanelShown = true;
                    cancelStickerPending();
                    aspectButtonFrame.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(4);
                    applyOnlineEffect(effectItem);
                    applyFilterButton.setVisibility(View.VISIBLE);
                    updateHdrOption();
                    clearEffectState();
                    moreAdapter.notifyDataSetChanged();
                    stickerButton.setImageResource(R.drawable.selector_sticker_slt);
                    effectAdapter.clearSelection();
                    onlineEffectAdapter.clearSelection();
                    onlineGlassesAdapter.clearSelection();
                    onlineFrameEffectAdapter.clearSelection();
                    onlineNewEffectAdapter.clearSelection();
                    onlineSummerEffectAdapter.clearSelection();
                    downloadEffectAdapter.clearSelection();
                    resetShapeParams();
                    // Scenes and frame effects always switch to the full-screen ("fs") ratio and
                    // announce it through the "update_fs_btn_state" broadcast.
                    CameraApplication.fullScreenEffect = true;
                    // Both branches set the same ratio and icon. Collage mode also hides the ratio
                    // button and calls exitFullScreen().
                    if (isCollageMode) {
                        setAspectRatio("fs", 0);
                        settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                        sendBroadcast(new Intent("update_fs_btn_state"));
                        ratioButton.setVisibility(4);
                        exitFullScreen();
                    } else {
                        setAspectRatio("fs", 0);
                        settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                        sendBroadcast(new Intent("update_fs_btn_state"));
                    }
                } else {
                    // The item already applied was tapped again.
                    resetAllEffects();
                    aspectButtonFrame.setVisibility(4);
                    applyFilterButton.setVisibility(4);
                    if (filterActive || beautyOn) {
                        applyFilterButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        onlineFrameEffectAdapter = new OnlineFrameEffectAdapter(this);
        onlineFrameEffectAdapter.setEffectChangeListener(new OnlineFrameEffectAdapter.OnEffectChangeListener() {
            @Override
            public void onEffectSelected(HardCodeData.EffectOnLineItem effectItem) {
                if (selectedOnlineEffect == null || !selectedOnlineEffect.name.equals(effectItem.name)) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_frame_effect_para", effectItem.name);
                    beautyPanelShown = true;
                    cancelStickerPending();
                    aspectButtonFrame.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(4);
                    applyOnlineEffect(effectItem);
                    applyFilterButton.setVisibility(View.VISIBLE);
                    updateHdrOption();
                    clearEffectState();
                    stickerButton.setImageResource(R.drawable.selector_sticker_slt);
                    effectAdapter.clearSelection();
                    onlineEffectAdapter.clearSelection();
                    onlineGlassesAdapter.clearSelection();
                    onlineScenesEffectAdapter.clearSelection();
                    onlineNewEffectAdapter.clearSelection();
                    onlineSummerEffectAdapter.clearSelection();
                    downloadEffectAdapter.clearSelection();
                    resetShapeParams();
                    // Same full-screen handling as the scenes listener.
                    CameraApplication.fullScreenEffect = true;
                    if (isCollageMode) {
                        setAspectRatio("fs", 0);
                        settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                        sendBroadcast(new Intent("update_fs_btn_state"));
                        ratioButton.setVisibility(4);
                        exitFullScreen();
                    } else {
                        setAspectRatio("fs", 0);
                        settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                        sendBroadcast(new Intent("update_fs_btn_state"));
                    }
                } else {
                    resetAllEffects();
                    aspectButtonFrame.setVisibility(4);
                    applyFilterButton.setVisibility(4);
                    if (filterActive || beautyOn) {
                        applyFilterButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        onlineNewEffectAdapter = new OnlineNewEffectAdapter(this);
        onlineNewEffectAdapter.setEffectChangeListener(new OnlineNewEffectAdapter.OnEffectChangeListener() {
            @Override
            public void onEffectSelected(HardCodeData.EffectOnLineItem effectItem) {
                if (selectedOnlineEffect == null || !selectedOnlineEffect.name.equals(effectItem.name)) {
                    // Set only when a different item is picked. A second tap on the same item
                    // leaves the old tag in place.
                    currentEffectTag = effectItem.name;
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_new_effect_para", effectItem.name);
                    beautyPanelShown = true;
                    cancelStickerPending();
                    aspectButtonFrame.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(4);
                    applyOnlineEffect(effectItem);
                    applyFilterButton.setVisibility(View.VISIBLE);
                    updateHdrOption();
                    clearEffectState();
                    stickerButton.setImageResource(R.drawable.selector_sticker_slt);
                    effectAdapter.clearSelection();
                    onlineEffectAdapter.clearSelection();
                    onlineGlassesAdapter.clearSelection();
                    onlineScenesEffectAdapter.clearSelection();
                    onlineFrameEffectAdapter.clearSelection();
                    onlineSummerEffectAdapter.clearSelection();
                    downloadEffectAdapter.clearSelection();
                    resetShapeParams();
                    // New and summer effects return without touching
                    // CameraApplication.fullScreenEffect, so it keeps the value set by the
                    // previous pick.
                    return;
                }
                resetAllEffects();
                aspectButtonFrame.setVisibility(4);
                applyFilterButton.setVisibility(4);
                if (filterActive || beautyOn) {
                    applyFilterButton.setVisibility(View.VISIBLE);
                }
            }
        });

        onlineSummerEffectAdapter = new OnlineSummerEffectAdapter(this);
        onlineSummerEffectAdapter.setEffectChangeListener(new OnlineSummerEffectAdapter.OnEffectChangeListener() {
            @Override
            public void onEffectChanged(HardCodeData.EffectOnLineItem effectItem) {
                if (selectedOnlineEffect == null || !selectedOnlineEffect.name.equals(effectItem.name)) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_summer_effect_para", effectItem.name);
                    beautyPanelShown = true;
                    cancelStickerPending();
                    aspectButtonFrame.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(4);
                    applyOnlineEffect(effectItem);
                    applyFilterButton.setVisibility(View.VISIBLE);
                    updateHdrOption();
                    clearEffectState();
                    stickerButton.setImageResource(R.drawable.selector_sticker_slt);
                    effectAdapter.clearSelection();
                    onlineEffectAdapter.clearSelection();
                    onlineGlassesAdapter.clearSelection();
                    onlineScenesEffectAdapter.clearSelection();
                    onlineFrameEffectAdapter.clearSelection();
                    onlineNewEffectAdapter.clearSelection();
                    downloadEffectAdapter.clearSelection();
                    resetShapeParams();
                    return;
                }
                resetAllEffects();
                aspectButtonFrame.setVisibility(4);
                applyFilterButton.setVisibility(4);
                if (filterActive || beautyOn) {
                    applyFilterButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // The adapter starts with deleteEffectNames, which stays empty until the downloads tab
        // (position 0) fills it and calls setData.
        downloadEffectAdapter = new DownloadEffectAdapter(this, deleteEffectNames);
        downloadEffectAdapter.setOnEffectChangeListener(new DownloadEffectAdapter.OnEffectChangeListener() {
            @Override
            public void onEffectSelected(HardCodeData.EffectOnLineItem effectItem) {
                if (selectedOnlineEffect == null || !selectedOnlineEffect.name.equals(effectItem.name)) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_download_effect_para", effectItem.name);
                    beautyPanelShown = true;
                    cancelStickerPending();
                    aspectButtonFrame.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(4);
                    applyOnlineEffect(effectItem);
                    applyFilterButton.setVisibility(View.VISIBLE);
                    updateHdrOption();
                    clearEffectState();
                    stickerButton.setImageResource(R.drawable.selector_sticker_slt);
                    effectAdapter.clearSelection();
                    onlineEffectAdapter.clearSelection();
                    onlineGlassesAdapter.clearSelection();
                    onlineScenesEffectAdapter.clearSelection();
                    onlineFrameEffectAdapter.clearSelection();
                    onlineNewEffectAdapter.clearSelection();
                    onlineSummerEffectAdapter.clearSelection();
                    resetShapeParams();
                    // Whether a downloaded effect goes full screen depends only on its name
                    // containing "scenes" or "frame". For any other download, fullScreenEffect
                    // keeps its previous value.
                    if (effectItem.name.contains("scenes") || effectItem.name.contains("frame")) {
                        CameraApplication.fullScreenEffect = true;
                        if (isCollageMode) {
                            setAspectRatio("fs", 0);
                            settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                            sendBroadcast(new Intent("update_fs_btn_state"));
                            ratioButton.setVisibility(4);
                            exitFullScreen();
                            // In collage mode the method returns here after the same steps as the
                            // path below, plus hiding the ratio button and calling
                            // exitFullScreen().
                            return;
                        }
                        setAspectRatio("fs", 0);
                        settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                        sendBroadcast(new Intent("update_fs_btn_state"));
                    }
                    return;
                }
                resetAllEffects();
                aspectButtonFrame.setVisibility(4);
                applyFilterButton.setVisibility(4);
                if (filterActive || beautyOn) {
                    applyFilterButton.setVisibility(View.VISIBLE);
                }
            }
        });

        stickerListView = (RecyclerView) findViewById(R.id.sticker_list);
        stickerListView.setHasFixedSize(true);
        stickerLayoutManager = new CameraStaggeredGridLayoutManager(5, 1);
        final ArrayList<String> watermarkPaths = new ArrayList<>();
        // Asset paths are relative to the assets folder. If listing fails, watermarkPaths stays
        // empty and the watermark tab shows nothing.
        String watermarkDir = "stickers" + File.separator + "watermark";
        try {
            for (String fileName : getAssets().list(watermarkDir)) {
                watermarkPaths.add(watermarkDir + File.separator + fileName);
            }
        } catch (IOException e) {
        }
        stickerAdapter = new StickerAdapter(this, watermarkPaths);
        // Starts in watermark mode, the same state tab 7 sets.
        stickerAdapter.setWatermarkMode(true);
        stickerListView.setAdapter(stickerAdapter);
        stickerListView.setLayoutManager(stickerLayoutManager);
        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (stickerAdapter.isWatermarkMode()) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_stamp_effect_para", String.valueOf(pos));
                    StickerView stickerCanvas = (StickerView) findViewById(R.id.sticker_view);
                    stickerCanvas.setVisibility(View.VISIBLE);
                    AssetManager assets = getAssets();
                    Bitmap bitmap = null;
                    try {
                        // pos indexes watermarkPaths, which does not change after setup.
                        InputStream stream = assets.open(watermarkPaths.get(pos));
                        bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                    } catch (IOException e) {
                    }
                    // An asset that cannot be decoded is skipped without notice.
                    if (bitmap != null) {
                        stickerCanvas.addSticker(bitmap);
                    }
                } else {
                    // Only the analytics event depends on the tab adapter; the sticker is added
                    // either way.
                    if (stickerTabAdapter != null) {
                        if (stickerTabAdapter.isEmojiTab) {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_emoji_effect_para", String.valueOf(pos));
                        } else {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_heart_effect_para", String.valueOf(pos));
                        }
                    }
                    StickerView stickerCanvas = (StickerView) findViewById(R.id.sticker_view);
                    stickerCanvas.setVisibility(View.VISIBLE);
                    ArrayList<String> paths = stickerAdapter.getStickerPaths();
                    // Positions at or past the end of the current path list add nothing; for
                    // example, pos 5 in a five-item folder.
                    if (paths.size() > 0 && paths.size() > pos) {
                        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(pos));
                        if (bitmap != null) {
                            stickerCanvas.addSticker(bitmap);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int pos) {
                // A long press on any item removes every sticker, not just one.
                stickerView.clearStickers();
            }
        });

        stickerTab = (RecyclerView) findViewById(R.id.sticker_tab_list);
        stickerTab.setHasFixedSize(true);
        stickerTabAdapter = new StickerTabAdapter(this);
        tabLayoutManager = new LinearLayoutManager(this);
        // Orientation 0 lays the tabs out in a single horizontal row.
        tabLayoutManager.setOrientation(0);
        stickerTab.setLayoutManager(tabLayoutManager);
        stickerTab.setHasFixedSize(true);
        stickerTab.setAdapter(stickerTabAdapter);
        stickerTabAdapter.setOnItemClickListener(new StickerTabAdapter.OnItemClickListener() {
            @Override
            public void onTabClick(View view, int pos, String folderPath) {
                // Cleared on every tab click; only the sticker-folder branch at the end refills
                // it.
                stickerPaths.clear();
                // One counter serves whichever branch searches for the current selection. It
                // starts at 0 on every click.
                int index = 0;
                if (pos == 0) {
                    // The list is rebuilt on every visit to this tab. "delete" is always at index
                    // 0, followed by one entry per file name in the download directory. It is the
                    // same list object passed to downloadEffectAdapter's constructor.
                    deleteEffectNames.clear();
                    deleteEffectNames.add("delete");
                    File downloadDir = new File(DemoConstants.getDownloadDir());
                    if (downloadDir.exists() && downloadDir.isDirectory()) {
                        File[] files = downloadDir.listFiles();
                        if (files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                deleteEffectNames.add(files[i].getName());
                            }
                        }
                    }
                    // Pad the list with empty slots up to 20 entries
                    if (deleteEffectNames.size() < 20) {
                        // Example: three downloaded files give "delete" plus three names, so 16
                        // "null" entries are added, for 20 in all. With 25 files the list holds 26
                        // entries and nothing is added.
                        int missing = 20 - deleteEffectNames.size();
                        for (int i = 0; i < missing; i++) {
                            deleteEffectNames.add("null");
                        }
                    }
                    // The adapter receives the rebuilt list on every visit, including the "null"
                    // padding.
                    downloadEffectAdapter.setData(deleteEffectNames);
                    effectScrollView.setVisibility(View.VISIBLE);
                    effectListView2.setVisibility(View.GONE);
                    beautyListView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(4);
                    stickerListView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    // The downloads tab and the online category tabs all reuse beautyListView and
                    // swap its adapter.
                    beautyListView.setAdapter(downloadEffectAdapter);
                    // Reselection runs only after an effect has been picked from one of the effect
                    // lists.
                    if (beautyPanelShown) {
                        try {
                            for (; index < deleteEffectNames.size(); index++) {
                                // Matching is by substring, so the first entry whose file name
                                // contains the selected effect's name wins, even if later entries
                                // contain it too.
                                if (selectedOnlineEffect != null
                                        && deleteEffectNames.get(index).contains(selectedOnlineEffect.name)) {
                                    downloadEffectAdapter.setSelectedPosition(index);
                                    // Returning here skips stickerAdapter.clearSelection() at the
                                    // end of this handler, so the sticker selection is kept when a
                                    // downloaded effect is matched. The same is true of every
                                    // early return in the tab branches below.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == 1) {
                    // Tab 1 is the only tab that shows effectListView2 together with the online
                    // list, and it refreshes no data.
                    effectScrollView.setVisibility(View.VISIBLE);
                    effectListView2.setVisibility(View.VISIBLE);
                    beautyListView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(4);
                    stickerListView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineEffectAdapter);
                } else if (pos == 2) {
                    effectScrollView.setVisibility(View.VISIBLE);
                    effectListView2.setVisibility(View.GONE);
                    beautyListView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(4);
                    stickerListView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineNewEffectAdapter);
                    // Data is pushed only when all four lists hold exactly newEffectCount entries.
                    // Otherwise the adapter keeps whatever data it had and no item is reselected.
                    if (NetWorkUtils.newEffectKeys.size() == NetWorkUtils.newEffectCount
                            && NetWorkUtils.newEffectIcons.size() == NetWorkUtils.newEffectCount
                            && NetWorkUtils.newEffectFiles.size() == NetWorkUtils.newEffectCount
                            && NetWorkUtils.newEffectSizes.size() == NetWorkUtils.newEffectCount) {
                        onlineNewEffectAdapter.setData(NetWorkUtils.newEffectKeys, NetWorkUtils.newEffectIcons,
                                NetWorkUtils.newEffectFiles, NetWorkUtils.newEffectSizes);
                        if (beautyPanelShown) {
                            try {
                                for (; index < NetWorkUtils.newEffectKeys.size(); index++) {
                                    // The stored keys are encrypted, so each one is decrypted
                                    // before it is compared with the plain effect name. A null
                                    // result is skipped, and any exception ends the search with
                                    // nothing selected.
                                    String effectKey = SecretUtils.decrypt(NetWorkUtils.newEffectKeys.get(index));
                                    if (effectKey != null && selectedOnlineEffect != null
                                            && effectKey.contains(selectedOnlineEffect.name)) {
                                        onlineNewEffectAdapter.setSelectedPosition(index);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (pos == 3) {
                    effectScrollView.setVisibility(View.VISIBLE);
                    effectListView2.setVisibility(View.GONE);
                    beautyListView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(4);
                    stickerListView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineSummerEffectAdapter);
                    // Same rule as the new-effect tab, but here only the keys and icons must match
                    // summerEffectCount.
                    if (NetWorkUtils.summerEffectKeys.size() == NetWorkUtils.summerEffectCount
                            && NetWorkUtils.summerEffectIcons.size() == NetWorkUtils.summerEffectCount) {
                        onlineSummerEffectAdapter.setData(NetWorkUtils.summerEffectKeys, NetWorkUtils.summerEffectIcons);
                        if (beautyPanelShown) {
                            try {
                                for (; index < NetWorkUtils.summerEffectKeys.size(); index++) {
                                    String effectKey = SecretUtils.decrypt(NetWorkUtils.summerEffectKeys.get(index));
                                    if (effectKey != null && selectedOnlineEffect != null
                                            && effectKey.contains(selectedOnlineEffect.name)) {
                                        onlineSummerEffectAdapter.setSelectedPosition(index);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (pos == 4) {
                    effectScrollView.setVisibility(View.VISIBLE);
                    effectListView2.setVisibility(View.GONE);
                    beautyListView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(4);
                    stickerListView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineGlassesAdapter);
                    if (NetWorkUtils.glassesEffectKeys.size() == NetWorkUtils.glassesEffectCount
                            && NetWorkUtils.glassesEffectIcons.size() == NetWorkUtils.glassesEffectCount) {
                        onlineGlassesAdapter.setData(NetWorkUtils.glassesEffectKeys, NetWorkUtils.glassesEffectIcons);
                        if (beautyPanelShown) {
                            try {
                                for (; index < NetWorkUtils.glassesEffectKeys.size(); index++) {
                                    String effectKey = SecretUtils.decrypt(NetWorkUtils.glassesEffectKeys.get(index));
                                    if (effectKey != null && selectedOnlineEffect != null
                                            && effectKey.contains(selectedOnlineEffect.name)) {
                                        onlineGlassesAdapter.setSelectedPosition(index);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (pos == 5) {
                    effectScrollView.setVisibility(View.VISIBLE);
                    effectListView2.setVisibility(View.GONE);
                    beautyListView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(4);
                    stickerListView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineScenesEffectAdapter);
                    if (NetWorkUtils.scenesEffectKeys.size() == NetWorkUtils.scenesEffectCount
                            && NetWorkUtils.scenesEffectIcons.size() == NetWorkUtils.scenesEffectCount) {
                        onlineScenesEffectAdapter.setData(NetWorkUtils.scenesEffectKeys, NetWorkUtils.scenesEffectIcons);
                        if (beautyPanelShown) {
                            try {
                                for (; index < NetWorkUtils.scenesEffectKeys.size(); index++) {
                                    String effectKey = SecretUtils.decrypt(NetWorkUtils.scenesEffectKeys.get(index));
                                    if (effectKey != null && selectedOnlineEffect != null
                                            && effectKey.contains(selectedOnlineEffect.name)) {
                                        // The scenes list starts with an extra "none" item
                                        onlineScenesEffectAdapter.setSelectedPosition(index + 1);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (pos == 6) {
                    effectScrollView.setVisibility(View.VISIBLE);
                    effectListView2.setVisibility(View.GONE);
                    beautyListView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(4);
                    stickerListView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineFrameEffectAdapter);
                    if (NetWorkUtils.frameEffectKeys.size() == NetWorkUtils.frameEffectCount
                            && NetWorkUtils.frameEffectIcons.size() == NetWorkUtils.frameEffectCount) {
                        onlineFrameEffectAdapter.setData(NetWorkUtils.frameEffectKeys, NetWorkUtils.frameEffectIcons);
                        if (beautyPanelShown) {
                            try {
                                for (; index < NetWorkUtils.frameEffectKeys.size(); index++) {
                                    String effectKey = SecretUtils.decrypt(NetWorkUtils.frameEffectKeys.get(index));
                                    if (effectKey != null && selectedOnlineEffect != null
                                            && effectKey.contains(selectedOnlineEffect.name)) {
                                        onlineFrameEffectAdapter.setSelectedPosition(index);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (pos == 7) {
                    // Tab 7 switches the shared sticker list back to the bundled watermark assets.
                    // Those paths come from watermarkPaths, not stickerPaths.
                    stickerAdapter.setWatermarkMode(true);
                    stickerAdapter.notifyDataSetChanged();
                    stickerListView.setVisibility(View.VISIBLE);
                    effectScrollView.setVisibility(4);
                    effectListView2.setVisibility(4);
                    beautyListView.setVisibility(4);
                } else {
                    // Every tab from 8 on is a sticker folder on disk, given by folderPath.
                    stickerListView.setVisibility(View.VISIBLE);
                    effectScrollView.setVisibility(4);
                    effectListView2.setVisibility(4);
                    beautyListView.setVisibility(4);
                    stickerFolder = new File(folderPath);
                    if (stickerFolder != null && stickerFolder.exists() && stickerFolder.isDirectory()) {
                        // File.listFiles gives no guaranteed order, so sticker positions follow
                        // whatever order the file system returns. A missing folder, or a path that
                        // is not a directory, leaves stickerPaths empty and the list shows
                        // nothing.
                        File[] files = stickerFolder.listFiles();
                        if (files.length > 0) {
                            for (File stickerFile : files) {
                                // Absolute paths are stored because the click handler above
                                // decodes them with BitmapFactory.decodeFile.
                                String absolutePath = stickerFile.getAbsolutePath();
                                stickerPaths.add(absolutePath);
                            }
                        }
                    }
                    stickerAdapter.setWatermarkMode(false);
                    stickerAdapter.setStickerPaths(stickerPaths);
                    stickerAdapter.notifyDataSetChanged();
                }
                // Reached only when no branch above returned early.
                stickerAdapter.clearSelection();
            }
        });
    }

}
