package com.prinono.studio.main.ui;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.base.common.utils.SecretUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.FilterShop.FilterShopActivity;
import com.prinono.studio.main.filter.helper.FilterType;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.DownloadEffectAdapter;
import com.prinono.studio.main.shader.OnlineEffectAdapter;
import com.prinono.studio.main.shader.OnlineFrameEffectAdapter;
import com.prinono.studio.main.shader.OnlineGlassesEffectAdapter;
import com.prinono.studio.main.shader.OnlineNewEffectAdapter;
import com.prinono.studio.main.shader.OnlineScenesEffectAdapter;
import com.prinono.studio.main.shader.OnlineSummerEffectAdapter;
import com.prinono.studio.main.shader.hardcode.DemoConstants;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.module.CircleProgressBar;
import com.prinono.studio.main.util.DialogHelper;
import com.prinono.studio.main.util.NetWorkUtils;
import com.prinono.studio.main.util.ToastCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {
    public static float screenScale;
    private GLRender glRender;
    public boolean beautyEnabled;
    private RecyclerView effectListView, effectListView2;
    private RecyclerView beautyListView;
    private HardCodeData.EffectOnLineItem selectedOnlineEffect = null;
    private boolean beautyPanelShown = false;
    private boolean filterActive = false;
    private RecyclerView filterRecyclerView;
    private OnlineEffectAdapter onlineEffectAdapter;
    private OnlineNewEffectAdapter onlineNewAdapter;
    private OnlineSummerEffectAdapter onlineSummerAdapter;
    private OnlineGlassesEffectAdapter onlineGlassesAdapter;
    private OnlineScenesEffectAdapter onlineScenesAdapter;
    private OnlineFrameEffectAdapter onlineFrameAdapter;
    private DownloadEffectAdapter downloadAdapter;
    private ImageButton applyFilterButton;
    private StickerTabAdapter stickerTabAdapter;
    private StickerAdapter stickerAdapter;
    private RecyclerView stickerRecycler;
    private ArrayList<String> stickerPaths = new ArrayList<String>();
    private AudioManager audioManager;
    private volatile int clickCount = 0;
    private TextView hintText;
    private boolean isCountingDown = false;
    private Timer recordTimer;
    private RecordVideoTimerTask recordTimerTask;
    private CircleProgressBar recordProgressBar;
    private int recordProgress;
    private long lastActivityTime;
    private Timer sleepTimer;
    private SleepTimerTask sleepTimerTask;
    private boolean isAutoFocus = true;
    public boolean isCapturing;
    private ObjectAnimator progressAnimator;
    private FrameLayout filterPanel;
    private FrameLayout aspectButtonFrame;
    private String currentEffectName;
    private FilterType currentFilterType2;
    private RecyclerView filterList;
    private ImageButton filterButton2;
    private FilterAdapter filterAdapter;
    private SeekBar zoomSeekBar;
    private SeekBar exposureSeekBar2;
    public double zoomLevel2;
    public int currentTab;
    private ImageView exposureIconLeft;
    private ImageView exposureIconRight;
    private boolean frontCamera = false;
    public boolean isBusy;
    private TimerTask delayedTask;
    private File outputFile;

    private long elapsedTime;
    protected GPUImageFilterGroupBase filterGroup;
    private ScrollView effectScrollView;
    private ArrayList<String> deleteEffectNames = new ArrayList<String>();

    private void loadStickerTab() {
        // Any exception while switching tabs is swallowed, which can leave the panel half updated.
        try {
            // With no stored tab the method behaves as if tab 1 was clicked. Values outside 0 to 9
            // change no visibility and only clear the sticker selection.
            int clickIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("sticker_tab_click_index", 1);
            stickerTabAdapter.setSelectedTab(clickIndex);
            // The list is cleared on every call, so switching between tabs 8 and 9 never mixes
            // their files.
            stickerPaths.clear();

            if (clickIndex == 0) {
                deleteEffectNames.clear();
                // "delete" always occupies position 0, so downloaded effect folders start at
                // position 1.
                deleteEffectNames.add("delete");
                File downlloadPath = new File(DemoConstants.getDownloadEffectPath());
                if (downlloadPath.exists() && downlloadPath.isDirectory()) {
                    File[] stickerFolders = downlloadPath.listFiles();
                    if (stickerFolders.length > 0) {
                        for (int i = 0; i < stickerFolders.length; i++) {
                            deleteEffectNames.add(stickerFolders[i].getName());
                        }
                    }
                }
                // Fill the grid up to 20 cells with empty placeholders
                if (deleteEffectNames.size() < 20) {
                    // Placeholders are the string "null". For example, "delete" plus 5 folders
                    // gives 6 entries, so 14 placeholders are added. With 20 or more entries
                    // nothing is added.
                    int i = 20 - deleteEffectNames.size();
                    for (int j = 0; j < i; j++) {
                        deleteEffectNames.add("null");
                    }
                }

                downloadAdapter.setItems(deleteEffectNames);
                effectScrollView.setVisibility(View.VISIBLE);
                effectListView2.setVisibility(View.GONE);
                beautyListView.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                effectListView.setVisibility(View.VISIBLE);
                beautyListView.setAdapter(downloadAdapter);
                if (beautyPanelShown) {
                    try {
                        for (int i = 0; i < deleteEffectNames.size(); i++) {
                            // Matching is by substring of the folder name against the selected
                            // effect's name; the first hit wins.
                            if (selectedOnlineEffect != null &&
                                    deleteEffectNames.get(i).contains(selectedOnlineEffect.name)) {
                                downloadAdapter.setSelectedPosition(i);
                                // Returning here also skips stickerAdapter.clearSelection() at the
                                // end of the method. The matched selection is kept only because of
                                // this early return. The same holds for the returns in tabs 2 to
                                // 6.
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (clickIndex == 1) {
                effectScrollView.setVisibility(View.VISIBLE);
                effectListView2.setVisibility(View.VISIBLE);
                beautyListView.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                effectListView.setVisibility(View.VISIBLE);
                beautyListView.setAdapter(onlineEffectAdapter);
            } else if (clickIndex == 2) {
                effectScrollView.setVisibility(View.VISIBLE);
                effectListView2.setVisibility(View.GONE);
                beautyListView.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                effectListView.setVisibility(View.VISIBLE);
                beautyListView.setAdapter(onlineNewAdapter);
                // The adapter is fed only once all four lists have reached newSize. Until then it
                // is attached but keeps whatever list it already had.
                if (NetWorkUtils.newCnUrls.size() == NetWorkUtils.newSize &&
                        NetWorkUtils.newUsUrls.size() == NetWorkUtils.newSize &&
                        NetWorkUtils.newCnThumbnails.size() == NetWorkUtils.newSize &&
                        NetWorkUtils.newUsThumbnails.size() == NetWorkUtils.newSize) {
                    onlineNewAdapter.setEffectList(NetWorkUtils.newCnUrls, NetWorkUtils.newUsUrls,
                            NetWorkUtils.newCnThumbnails, NetWorkUtils.newUsThumbnails);
                    if (beautyPanelShown) {
                        try {
                            for (int i = 0; i < NetWorkUtils.newCnUrls.size(); i++) {
                                // A URL that fails to decrypt yields null and is skipped. The
                                // first URL containing the selected effect's name is chosen, by
                                // substring rather than equality.
                                String decryptedUrl = SecretUtils.decrypt(NetWorkUtils.newCnUrls.get(i));
                                if (null != decryptedUrl) {
                                    if (selectedOnlineEffect != null &&
                                            decryptedUrl.contains(selectedOnlineEffect.name)) {
                                        onlineNewAdapter.setSelectedPosition(i);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (clickIndex == 3) {
                effectScrollView.setVisibility(View.VISIBLE);
                effectListView2.setVisibility(View.GONE);
                beautyListView.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                effectListView.setVisibility(View.VISIBLE);
                beautyListView.setAdapter(onlineSummerAdapter);
                // Both URL lists must be complete before the adapter gets them, otherwise the
                // previous contents stay.
                if (NetWorkUtils.summerCnUrls.size() == NetWorkUtils.summerSize &&
                        NetWorkUtils.summerUsUrls.size() == NetWorkUtils.summerSize) {
                    onlineSummerAdapter.setEffectUrls(NetWorkUtils.summerCnUrls, NetWorkUtils.summerUsUrls);
                    if (beautyPanelShown) {
                        try {
                            for (int i = 0; i < NetWorkUtils.summerCnUrls.size(); i++) {
                                String decryptedUrl = SecretUtils.decrypt(NetWorkUtils.summerCnUrls.get(i));
                                if (null != decryptedUrl) {
                                    if (selectedOnlineEffect != null &&
                                            decryptedUrl.contains(selectedOnlineEffect.name)) {
                                        onlineSummerAdapter.setSelectedIndex(i);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (clickIndex == 4) {
                effectScrollView.setVisibility(View.VISIBLE);
                effectListView2.setVisibility(View.GONE);
                beautyListView.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                effectListView.setVisibility(View.VISIBLE);
                beautyListView.setAdapter(onlineGlassesAdapter);
                if (NetWorkUtils.glassesCnUrls.size() == NetWorkUtils.glassesSize &&
                        NetWorkUtils.glassesUsUrls.size() == NetWorkUtils.glassesSize) {
                    onlineGlassesAdapter.setEffectUrls(NetWorkUtils.glassesCnUrls, NetWorkUtils.glassesUsUrls);
                    if (beautyPanelShown) {
                        try {
                            for (int i = 0; i < NetWorkUtils.glassesCnUrls.size(); i++) {
                                String decryptedUrl = SecretUtils.decrypt(NetWorkUtils.glassesCnUrls.get(i));
                                if (null != decryptedUrl) {
                                    if (selectedOnlineEffect != null &&
                                            decryptedUrl.contains(selectedOnlineEffect.name)) {
                                        onlineGlassesAdapter.setSelectedPosition(i);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (clickIndex == 5) {
                effectScrollView.setVisibility(View.VISIBLE);
                effectListView2.setVisibility(View.GONE);
                beautyListView.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                effectListView.setVisibility(View.VISIBLE);
                beautyListView.setAdapter(onlineScenesAdapter);
                if (NetWorkUtils.scenesCnUrls.size() == NetWorkUtils.scenesSize &&
                        NetWorkUtils.scenesUsUrls.size() == NetWorkUtils.scenesSize) {
                    onlineScenesAdapter.setDownloadUrls(NetWorkUtils.scenesCnUrls, NetWorkUtils.scenesUsUrls);
                    if (beautyPanelShown) {
                        try {
                            for (int i = 0; i < NetWorkUtils.scenesCnUrls.size(); i++) {
                                String decryptedUrl = SecretUtils.decrypt(NetWorkUtils.scenesCnUrls.get(i));
                                if (null != decryptedUrl) {
                                    if (selectedOnlineEffect != null &&
                                            decryptedUrl.contains(selectedOnlineEffect.name)) {
                                        // Scenes adapter positions run one ahead of the URL list,
                                        // so URL index i is selected as position i + 1. The other
                                        // online tabs select index i unchanged.
                                        onlineScenesAdapter.setSelectedPosition(i + 1);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (clickIndex == 6) {
                effectScrollView.setVisibility(View.VISIBLE);
                effectListView2.setVisibility(View.GONE);
                beautyListView.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                effectListView.setVisibility(View.VISIBLE);
                beautyListView.setAdapter(onlineFrameAdapter);
                if (NetWorkUtils.frameCnUrls.size() == NetWorkUtils.frameSize &&
                        NetWorkUtils.frameUsUrls.size() == NetWorkUtils.frameSize) {
                    onlineFrameAdapter.setFrameUrls(NetWorkUtils.frameCnUrls, NetWorkUtils.frameUsUrls);
                    if (beautyPanelShown) {
                        try {
                            for (int i = 0; i < NetWorkUtils.frameCnUrls.size(); i++) {
                                String decryptedUrl = SecretUtils.decrypt(NetWorkUtils.frameCnUrls.get(i));
                                if (null != decryptedUrl) {
                                    if (selectedOnlineEffect != null &&
                                            decryptedUrl.contains(selectedOnlineEffect.name)) {
                                        onlineFrameAdapter.setSelectedPosition(i);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (clickIndex == 7) {
                // Tab 7 uses asset mode and sets no file paths, unlike tabs 8 and 9.
                stickerAdapter.setAssetMode(true);
                stickerAdapter.notifyDataSetChanged();
                filterRecyclerView.setVisibility(View.VISIBLE);
                effectScrollView.setVisibility(View.INVISIBLE);
                effectListView2.setVisibility(View.INVISIBLE);
                beautyListView.setVisibility(View.INVISIBLE);
            } else if (clickIndex == 8) {
                filterRecyclerView.setVisibility(View.VISIBLE);
                effectScrollView.setVisibility(View.INVISIBLE);
                effectListView2.setVisibility(View.INVISIBLE);
                beautyListView.setVisibility(View.INVISIBLE);
                outputFile = new File(DemoConstants.getStickerPath() + File.separator + "emojis");
                if (outputFile != null && outputFile.exists() && outputFile.isDirectory()) {
                    File[] fileArr = outputFile.listFiles();
                    if (fileArr.length > 0) {
                        for (File file : fileArr) {
                            String filePath = file.getAbsolutePath();
                            stickerPaths.add(filePath);
                        }
                    }
                }
                stickerAdapter.setAssetMode(false);
                stickerAdapter.setUrls(stickerPaths);
                stickerAdapter.notifyDataSetChanged();
            } else if (clickIndex == 9) {
                filterRecyclerView.setVisibility(View.VISIBLE);
                effectScrollView.setVisibility(View.INVISIBLE);
                effectListView2.setVisibility(View.INVISIBLE);
                beautyListView.setVisibility(View.INVISIBLE);
                outputFile = new File(DemoConstants.getStickerPath() + File.separator + "other");
                if (outputFile != null && outputFile.exists() && outputFile.isDirectory()) {
                    File[] fileArr = outputFile.listFiles();
                    if (fileArr.length > 0) {
                        for (File file : fileArr) {
                            String filePath = file.getAbsolutePath();
                            stickerPaths.add(filePath);
                        }
                    }
                }
                stickerAdapter.setAssetMode(false);
                stickerAdapter.setUrls(stickerPaths);
                stickerAdapter.notifyDataSetChanged();
            }
            stickerAdapter.clearSelection();
        } catch (Exception e) {
        }
    }

    private void openFilterShop() {
        Intent intent = new Intent(this, FilterShopActivity.class);
        startActivityForResult(intent, 3);
        this.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 1 is acted on. A shop result sent with RESULT_OK (-1) or
        // RESULT_CANCELED (0) is ignored here.
        if (resultCode == 1) {
            // Request code 3 matches the one passed to startActivityForResult in openFilterShop().
            if (3 == requestCode) {
                String selectedFilterName = data.getStringExtra("apply_filter");

                // The offset is read before reloadFilters() and then applied to the reloaded list.
                // The selection, scroll, LUT path and filter type all depend on that one value.
                int index = filterAdapter.getCategoryOffset(selectedFilterName);
                filterAdapter.reloadFilters();
                filterAdapter.setSelectedPosition(index);
                filterAdapter.notifyDataSetChanged();
                filterList.scrollToPosition(index);
                // The LUT path is looked up at index - 95 while the filter type is looked up at
                // index itself. The two getters use different index bases, so the offset must stay
                // in step in both this call and the next line.
                glRender.setFilter(filterAdapter.getLutPath(index - 95), filterAdapter.getFilterType(index));
                currentEffectName = filterAdapter.getLutPath(index - 95);
                currentFilterType2 = filterAdapter.getFilterType(index);
                filterActive = true;
                filterPanel.setVisibility(View.VISIBLE);
                aspectButtonFrame.setVisibility(View.INVISIBLE);
                filterButton2.setImageResource(R.drawable.selector_filter_slt);
                applyFilterButton.setVisibility(View.VISIBLE);
                updateHdrOption();
            }
        }
    }

    private void requestCameraPermissions() {
        try {
            PermissionUtils.permission("android.permission-group.CAMERA", "android.permission-group.STORAGE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            // Re-requests the permissions after the rationale without showing any
                            // custom explanation.
                            shouldRequest.again(true);
                        }
                    })
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            // When any permission is denied forever, a dialog is shown and the
                            // activity stays open. An ordinary denial closes the activity instead.
                            if (!permissionsDeniedForever.isEmpty()) {
                                DialogHelper.showCameraPermissionDialog();
                            } else {
                                try {
                                    CameraPreviewActivity.this.finish();
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                        }
                    })
                    .theme(new PermissionUtils.ThemeCallback() {
                        @Override
                        public void onActivityCreate(Activity activity) {
                            com.blankj.utilcode.util.ScreenUtils.a(activity);
                        }
                    })
                    .request();
        } catch (Exception e) {
            // If building or issuing the request throws, the user sees the denied-forever message
            // even though no denial happened.
            try {
                ToastCompat.makeText(this, getResources().getString(R.string.camera_permission_denied_forever_message), Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
            }
        }
    }

    private void requestMicrophonePermission() {
        try {
            // The save folder is created once per install. The flag is cleared even if mkdirs()
            // fails, so creation is not retried on later calls.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_create_folder", true)) {
                File appDir = new File(getStorageUtils().getSaveFolder().getAbsolutePath());
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("first_create_folder", false).apply();
            }
            PermissionUtils.permission("android.permission-group.MICROPHONE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            shouldRequest.again(true);
                        }
                    })
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            // Unlike the camera request, a microphone denial never closes the
                            // activity. Only a permanent denial shows a dialog.
                            if (!permissionsDeniedForever.isEmpty()) {
                                DialogHelper.showMicrophonePermissionDialog();
                            }
                        }

                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                        }
                    })
                    .theme(new PermissionUtils.ThemeCallback() {
                        @Override
                        public void onActivityCreate(Activity activity) {
                            com.blankj.utilcode.util.ScreenUtils.a(activity);
                        }
                    })
                    .request();
        } catch (Exception e) {
            try {
                ToastCompat.makeText(this, getResources().getString(R.string.microphone_permission_denied_forever_message), Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the low and critical running levels trigger a collection. Moderate and background
        // levels just reach the superclass.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            System.gc();
        } else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            System.gc();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key drops a pending 273 message from the sleep timer, and lastActivityTime
        // restarts from now.
        if (sleepHandler != null) {
            sleepHandler.removeMessages(273);
        }
        lastActivityTime = System.currentTimeMillis();
    }

    private class SleepTimerTask extends TimerTask {
        @Override
        public void run() {
            if (CameraPreviewActivity.this.sleepHandler != null) {
                CameraPreviewActivity.this.sleepHandler.sendEmptyMessage(273);
            }
        }
    }

    private void startSleepTimer() {
        boolean sleepEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PreferenceKeys.getSleepTimerPreferenceKey(), false);
        // When the preference is off, no timer is created and lastActivityTime is left unchanged.
        if (!sleepEnabled) {
            return;
        }

        if (sleepTimer == null) {
            sleepTimer = new Timer();
        }

        // The previous task is cancelled before a new one is scheduled, so a repeated start never
        // leaves two tasks posting to the same handler.
        if (sleepTimerTask != null) {
            sleepTimerTask.cancel();
        }

        if (sleepTimer != null) {
            sleepTimerTask = new SleepTimerTask();
            // First tick after 1 s, then every 30 s. Each tick only posts message 273 to
            // sleepHandler.
            sleepTimer.schedule(sleepTimerTask, 1000L, 30000L);
        }

        lastActivityTime = System.currentTimeMillis();
    }

    private void stopSleepTimer() {
        // This checks the same preference as the start method. If the preference is off here, the
        // timer and any pending 273 messages are left in place.
        boolean sleepEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PreferenceKeys.getSleepTimerPreferenceKey(), false);
        if (!sleepEnabled) {
            return;
        }

        if (sleepTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and
            // startSleepTimer() builds a fresh Timer next time.
            sleepTimer.cancel();
            sleepTimer = null;
        }

        if (sleepHandler != null) {
            sleepHandler.removeMessages(273);
        }

        lastActivityTime = System.currentTimeMillis();
    }

    private class RecordVideoTimerTask extends TimerTask {
        @Override
        public void run() {
            if (CameraPreviewActivity.this.recordHandler != null) {
                CameraPreviewActivity.this.recordHandler.sendEmptyMessage(274);
            }
        }
    }

    private void startRecordTimer() {
        if (recordTimer == null) {
            recordTimer = new Timer();
        }

        // Cancelling the old task first keeps a single periodic task on the record timer.
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
        }

        if (recordTimer != null) {
            recordTimerTask = new RecordVideoTimerTask();
            // First tick after 0.5 s, then every 100 ms, which is 10 messages of 274 per second.
            recordTimer.schedule(recordTimerTask, 500L, 100L);
        }
    }

    private void stopRecordTimer() {
        if (recordTimer != null) {
            // As with the sleep timer, the cancelled Timer is dropped so startRecordTimer()
            // creates a new one.
            recordTimer.cancel();
            recordTimer = null;
        }

        if (recordHandler != null) {
            // Messages already queued by the timer are removed, so none arrive after recording
            // stops.
            recordHandler.removeMessages(274);
        }
    }

    private void incrementRecordProgress() {
        recordProgress++;

        // The progress counter still advances when the bar is absent, so it stays in step if the
        // bar appears later.
        if (recordProgressBar != null) {
            recordProgressBar.setProgress(recordProgress);
        }
    }

    private void resetRecordProgress() {
        // The counter and the bar are reset together so the next recording starts from 0.
        recordProgress = 0;

        if (recordProgressBar != null) {
            // A zero duration snaps the bar back to normal scale at once, before it is hidden.
            recordProgressBar.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0L).start();
            recordProgressBar.setProgress(0);
            recordProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void openVideoPreview(final String savedFilePath) {
        // Posting to the decor view delays the launch by 150 ms and runs it on the UI thread.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Duration is measured when the delayed runnable runs, so it includes the 150 ms
                // posting delay.
                long videoDuration = System.currentTimeMillis() - elapsedTime;

                Intent previewIntent = new Intent(CameraPreviewActivity.this, ShowVideoActivity.class);
                // Math.round has no long overload, so videoDuration / 1000L is already truncated
                // before rounding. The extra is stored as an int: 4900 ms gives 4, not 5. The
                // receiver must read it as an int extra.
                previewIntent.putExtra("video_time", Math.round(videoDuration / 1000L));
                previewIntent.putExtra("saved_media_file", savedFilePath);
                // Clears any activities above an existing ShowVideoActivity instead of stacking a
                // second one.
                previewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CameraPreviewActivity.this.startActivity(previewIntent);
                CameraPreviewActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_shortvideo");
            }
        }, 150L);
    }

    private void hideRecordTimeText() {
        if (hintText != null) {
            hintText.setVisibility(View.GONE);
        }
    }
}
