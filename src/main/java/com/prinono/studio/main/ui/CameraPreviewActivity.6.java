package com.prinono.studio.main.ui;
import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.blankj.utilcode.util.PermissionUtils;
import com.camera.s9.camera.R;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.entry.DataHolder;
import com.image.singleselector.entry.Image;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.live.AliveJobService;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.util.ButtonUtils;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.NetWorkUtils;
import com.prinono.studio.main.util.ScreenUtils;
import com.prinono.studio.main.util.StorageUtils;
import com.prinono.studio.main.util.ToastCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener,
        GPUImageFilterGroupBase.IGroupStateChanged {

    public boolean isBusy;
    private GLRender glRender;
    private TakePhotoButton takePhotoButton;

    private CircleImageView galleryThumbnail;
    private CircleImageView galleryThumbnail2;
    private RelativeLayout bottomBar2;
    private FrameLayout aspectButtonFrame;
    private ImageButton settingsButton;
    private LinearLayout bottomLayout;
    private LinearLayout bottomBar;
    private MarqueeTextView marqueeTextView;
    private RecyclerView stickerRecycler;
    private SeekBar zoomSeekBar;
    private ImageView exposureIconLeft;
    private ImageView exposureIconRight;
    private SeekBar exposureSeekBar2;
    private RecyclerView isoList;

    private boolean capturing = false;
    private File outputFile;
    private StorageUtils storageUtils;
    private LinearLayoutManager galleryLayoutManager;
    private LinearLayoutManager downloadLayoutManager;
    private ArrayList<String> downloadedFileNames;

    public double zoomLevel2;

    public static float focusRectBottom;
    private TimerTask focusResetTask;
    private boolean isAutoExposure = true;

    private long lastActionTime;

    public static float accelZ;

    private static int enterProductionCount;

    private boolean isCollageMode;
    private boolean beautyPanelShown = false;
    private volatile int frameCount = 0;
    private boolean stateChanged = false;

    private final Timer uiTimer = new Timer();

    private String appName;

    private void openGallery() {
        cancelToast();
        hideRecordTimeText();
        try {
            // An early return here also skips the capture cleanup at the end of the method.
            if (ButtonUtils.shouldBlock(CameraApplication.appState)) {
                return;
            }
            // Cleared first so that repeated taps do not pile paths from earlier calls onto the
            // list.
            downloadedFileNames.clear();
            // Collect images and videos from the media store, newest first
            ArrayList<Image> imageList = new ArrayList<>();
            // Only the file path and DATE_ADDED are read. Each row becomes an Image with null and
            // 0L for its other two fields.
            Cursor cursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            android.provider.MediaStore.Images.Media.DATA,
                            android.provider.MediaStore.Images.Media.DATE_ADDED
                    }, null, null,
                    android.provider.MediaStore.Images.Media.DATE_ADDED + " DESC"
            );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATE_ADDED));
                    Image image = new Image(path, dateAdded, null, 0L);
                    imageList.add(image);
                }
                cursor.close();
            }
            Cursor videoCursor = getContentResolver().query(
                    android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            android.provider.MediaStore.Video.Media.DATA,
                            android.provider.MediaStore.Video.Media.DATE_ADDED
                    },
                    null, null,
                    android.provider.MediaStore.Video.Media.DATE_ADDED + " DESC"
            );
            if (videoCursor != null) {
                while (videoCursor.moveToNext()) {
                    String path = videoCursor.getString(videoCursor.getColumnIndex(android.provider.MediaStore.Video.Media.DATA));
                    long dateAdded = videoCursor.getLong(videoCursor.getColumnIndex(android.provider.MediaStore.Video.Media.DATE_ADDED));
                    Image video = new Image(path, dateAdded, null, 0L);
                    imageList.add(video);
                }
                videoCursor.close();
            }
            // Both queries come back newest first, but videos are appended after all images. This
            // sort, using Image's own comparator, merges the two into one order before the paths
            // are taken.
            Collections.sort(imageList, new Image());
            for (Image image : imageList) {
                String path = image.getPath();
                // Rows with a null path are dropped, so DataHolder only receives real paths.
                if (path != null) {
                    downloadedFileNames.add(path);
                }
            }
            // With at least one path, the viewer opens at position 0, the first entry after
            // sorting. With none, ImageProductionActivity opens instead.
            if (downloadedFileNames != null && downloadedFileNames.size() > 0) {
                try {
                    // The counter is static, so it restarts from zero in a new process. Its
                    // current value is written to preferences on every gallery open that finds
                    // media.
                    enterProductionCount++;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("enter_production_activity_count", enterProductionCount).apply();
                    // Paths are handed over through DataHolder rather than Intent extras, so they
                    // are set before the activity is started.
                    DataHolder.setPaths(downloadedFileNames);
                    Intent intent = new Intent(CameraPreviewActivity.this, ShowProductionImageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("select_image_from_where", "select_image_from_main");
                    intent.putExtra("select_position", 0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, 0);
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_gallery");
                } catch (Exception e) {
                    ToastCompat.makeText(CameraPreviewActivity.this, "Internal error, please reopen the app", Toast.LENGTH_SHORT).show(); // 内部错误 请重新打开应用
                }
            } else {
                try {
                    Intent intent = new Intent(CameraPreviewActivity.this, ImageProductionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, 0);
                } catch (Exception e) {
                    ToastCompat.makeText(CameraPreviewActivity.this, "Internal error, please reopen the app", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (SQLiteException e) {
            try {
                Intent intent = new Intent(CameraPreviewActivity.this, ImageProductionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, 0);
            } catch (Exception e1) {
                ToastCompat.makeText(CameraPreviewActivity.this, "Internal error, please reopen the app", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            try {
                Intent intent = new Intent(CameraPreviewActivity.this, ImageProductionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, 0);
            } catch (Exception e2) {
                ToastCompat.makeText(CameraPreviewActivity.this, "Internal error, please reopen the app", Toast.LENGTH_SHORT).show();
            }
        }

        // Runs after any of the launch paths above. While capturing, the pending focus reset task
        // is cancelled and cleared, and the second thumbnail is hidden.
        if (capturing) {
            if (focusResetTask != null) {
                focusResetTask.cancel();
                focusResetTask = null;
            }

            if (galleryThumbnail2 != null)
                galleryThumbnail2.setVisibility(View.INVISIBLE);
        }

    }

    public void openSettings() {
        // The countdown and any recording are stopped before leaving. The settings event is logged
        // even when the check below cancels the launch.
        if (isCountdownRunning()) {
            stopCountdown();
        }
        stopRecordingVideo();
        MobClickUtil.onEvent(this, "main_click_setting");
        if (ScreenUtils.shouldBlock(appName)) return;
        Intent intentSettings = new Intent(CameraPreviewActivity.this, SettingsActivity.class);
        // Settings receives the current camera facing and collage mode.
        intentSettings.putExtra("isCameraFacingFront", glRender.isFrontCamera());
        intentSettings.putExtra("isCollageMode", isCollageMode);
        intentSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentSettings);
        overridePendingTransition(R.anim.activity_in, 0);
    }

    private void initExposureControls() {
        exposureSeekBar2 = (SeekBar) findViewById(R.id.sb_exposure);
        exposureIconLeft = (ImageView) findViewById(R.id.exposure_plus);
        exposureIconRight = (ImageView) findViewById(R.id.exposure_less);
        zoomSeekBar = (SeekBar) findViewById(R.id.sb_vignette);
        // Progress 0..10 maps to vignette strength (i+1)/10. For example, 0 gives 0.1, the start
        // value 5 gives 0.6, and 10 gives 1.1.
        zoomSeekBar.setMax(10);
        // Set before the listener is attached, so this start value does not push a strength to
        // glRender.
        zoomSeekBar.setProgress(5);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                glRender.setVignetteStrength((i+1) / 10.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        setupColorTemperatureSeekBar();
    }

    private void initBars() {
        initAnimators();

        bottomLayout = (LinearLayout) findViewById(R.id.top_bar);
        if (bottomLayout != null) {
            // Consuming every touch keeps taps on this bar from reaching the views beneath it.
            bottomLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        bottomBar2 = (RelativeLayout) findViewById(R.id.bottom_bar);
        bottomBar2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the bottom bar closes the settings and collage background panels.
                // The more panel closes only while metering is selected. The touch is always
                // consumed.
                if (isMeteringSelected()) {
                    hideMorePanel();
                }
                hideSettingsPanel();
                hideCollageBackground();
                return true;
            }
        });

        // The capture button, thumbnails and bottom bar are revealed 200 ms after setup. Each view
        // is null-checked, so a missing view does not stop the rest from showing.
        bottomBar2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (takePhotoButton != null)
                    takePhotoButton.setVisibility(View.VISIBLE);
                if (galleryThumbnail2 != null)
                    galleryThumbnail2.setVisibility(View.VISIBLE);
                if (galleryThumbnail != null)
                    galleryThumbnail.setVisibility(View.VISIBLE);
                if (bottomBar2 != null)
                    bottomBar2.setVisibility(View.VISIBLE);
            }
        }, 200);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            // A missing camera permission or a missing storage permission triggers the same
            // request. If the check itself throws, the denied-forever message is shown instead,
            // and any failure to show it is ignored.
            if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
                requestCameraPermissions();
            } else if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestCameraPermissions();
            }
        } catch (Exception e) {
            try {
                ToastCompat.makeText(CameraPreviewActivity.this, R.string.camera_permission_denied_forever_message, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The "notification" preference is reset to false every time the activity starts.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", false).apply();
        // The alive job is scheduled 3 s after start, and only on Lollipop and later. Any failure
        // while scheduling is ignored.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        AliveJobService.scheduleAliveJob(CameraPreviewActivity.this);
                    }
                } catch (Exception ignored) {

                }
            }
        }, 3000);

        // storageUtils is rebuilt on every start.
        storageUtils = new StorageUtils(this);
    }

    private void trackUserCountry() {

        try {
            // The default locale's country code becomes serverMessage. forceRefresh is set true
            // only for "CN".
            String country = Locale.getDefault().getCountry();
            if (country != null) {
                NetWorkUtils.serverMessage = country;
                if (country.equals("CN")) {
                    NetWorkUtils.forceRefresh = true;
                } else {
                    NetWorkUtils.forceRefresh = false;
                }
            } else {
                // A null country is recorded as "CN" and leaves forceRefresh unchanged.
                NetWorkUtils.serverMessage = "CN";
            }
            // Only these six country codes send an analytics event; every other code sends none.
            if (NetWorkUtils.serverMessage.equals("RU")) {
                MobclickAgent.onEvent(this, "user_country_rus");
            } else if (NetWorkUtils.serverMessage.equals("BR")) {
                MobclickAgent.onEvent(this, "user_country_br");
            } else if (NetWorkUtils.serverMessage.equals("MX")) {
                MobclickAgent.onEvent(this, "user_country_mex");
            } else if (NetWorkUtils.serverMessage.equals("ID")) {
                MobclickAgent.onEvent(this, "user_country_idn");
            } else if (NetWorkUtils.serverMessage.equals("IN")) {
                MobclickAgent.onEvent(this, "user_country_id");
            } else if (NetWorkUtils.serverMessage.equals("US")) {
                MobclickAgent.onEvent(this, "user_country_usa");
            }
        } catch (Exception ignored) {

        }
    }

}
