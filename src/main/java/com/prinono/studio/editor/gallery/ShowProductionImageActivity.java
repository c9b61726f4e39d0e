/*
 * Shows the captured photos and videos as a horizontally scrolling strip of cards, and acts on
 * whichever card is centered. The path list comes from DataHolder. It is handed to CardAdapter as
 * the same list object, and CardScaleHelper keeps the index of the centered card that every
 * toolbar action reads. Favorites live in the static list ImageSingleSelectorUtils.favoriteImages:
 * clicks toggle entries, and onStop writes the whole list back to SQLite. Broadcast actions let
 * other screens close this one, toggle double-tap, play the centered video or add a new file.
 * Launch counters and flags kept in the default SharedPreferences decide when the rate dialog
 * opens by itself.
 */
package com.prinono.studio.editor.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.AppInfo;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.ConfigUtils;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.gallery.adapter.CardAdapter;
import com.prinono.studio.editor.gallery.database.DataBaseHelper;
import com.prinono.studio.editor.gallery.entry.DataHolder;
import com.prinono.studio.editor.gallery.entry.Image;
import com.prinono.studio.editor.gallery.utils.DensityUtil;
import com.prinono.studio.editor.gallery.utils.ImageSingleSelectorUtils;
import com.prinono.studio.editor.gallery.view.CardScaleHelper;
import com.prinono.studio.editor.gallery.view.PhotoLinearLayoutManager;
import com.prinono.studio.editor.gallery.view.SpeedRecyclerView;
import com.prinono.studio.editor.util.CameraDialogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class ShowProductionImageActivity extends AppCompatActivity {

    /**
     * Static, so one value is shared by every instance. initCountry fills it from the network ISO
     * code, falling back to the locale, and shareToApp sends it as an analytics parameter.
     */
    public static String countryCode;
    /**
     * Read from the "enter_production_activity_count" preference in onCreate and compared with 2
     * or 20 to decide on the rate dialog. This class never increments it; it only broadcasts
     * "reset_enter_production_activity_count" when a reset is due.
     */
    private int enterCount;
    private Calendar calendar;
    /**
     * One debounce clock shared by every toolbar listener. A click is acted on only if more than
     * 500 ms have passed since the last accepted click on any button. For example, share at t=1000
     * and delete at t=1300 means the delete is ignored, but at t=1600 it runs.
     */
    private long lastClickTime;

    /**
     * Screen height divided by width, worked out once in onCreate, e.g. 2340 / 1080 ≈ 2.17 for a
     * tall portrait screen.
     */
    private float screenRatio;
    private SpeedRecyclerView recyclerView;
    private CardAdapter adapter;
    //将Activity传递过来的图片路径保存到数组中
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ProgressDialog progressDialog;

    private RelativeLayout backGalleryLayout;
    private LinearLayout favoriteLayout;
    private LinearLayout albumLayout;
    private LinearLayout shareLayout;
    private LinearLayout deleteLayout;
    private LinearLayout editLayout;
    private LinearLayout detailLayout;
    private LinearLayout rateLayout;
    private LinearLayout downButton;
    private LinearLayout backToMainLayout;
    private ImageView backToMainIcon;
    private ImageView favoriteIcon;
    private ImageView editIcon;
    private FrameLayout editIconBg;

    /**
     * Scratch File used by the delete task and by addEditedImage/addNewImage to test whether a
     * path exists before it is added or removed.
     */
    private File currentFile;
    /**
     * Comes from the "select_image_from_where" extra. It decides whether the list is reversed and
     * what the "is_select_image_from_gallery" preference holds, which later picks how the back and
     * album exits behave. A missing extra counts as "select_image_from_main".
     */
    private String selectFrom = null;
    private String selectFolderPath;
    /**
     * Path being added by addEditedImage or addNewImage. It can be rewritten from ".jpg" to ".png"
     * when the first name does not exist on disk.
     */
    private String pendingPath;
    /**
     * Start index from the "select_position" extra, defaulting to 0. It is given to scaleHelper
     * before it is attached, so the strip opens on that card.
     */
    private int selectPosition = 0;
    /**
     * Path of the centered card. Scroll-stop handling, onResume and most click handlers set it
     * from the scaleHelper index. shareToApp reads it as it stands, so it relies on one of those
     * having run since the last scroll.
     */
    private String currentPath;
    private String displayName;
    private String dateTaken;
    /**
     * Set to true after a successful delete. The back, album and gallery exits send
     * "reload_image_from_sdcard" only when this or favoriteChanged is true, and onPause clears
     * both, so only changes made since the last resume count.
     */
    private boolean needReload = false;
    /**
     * Set whenever a favorite is added or removed. It works with needReload to decide whether the
     * exits ask the gallery to reload.
     */
    private boolean favoriteChanged;
    // Set when a favorite is removed, so onStop writes the table even when it is left empty.
    private boolean favoritesRemoved;

    /**
     * Tracks which card is centered. getCurrentItemPos is the single source of the "current" index
     * for every action, and setCurrentItemPos followed by attachToRecyclerView is how this class
     * jumps to a given card.
     */
    private CardScaleHelper scaleHelper = null;
    //图片的宽度
    private String imageWidth;
    //图片的高度
    private String imageHeight;
    /**
     * fileSize, filePath and videoDuration are filled from MediaStore rows by the detail dialog.
     * They are reset to null or 0 before each lookup, so a file with no matching row shows
     * "failure" or "null" rather than the previous file's values.
     */
    private String fileSize;
    private String filePath;
    private long videoDuration;
    private Intent intent;

    // snackbar相关
    private LinearLayout snackbarLayout;
    //分享到Facebook
    private LinearLayout shareFacebookLayout;
    //分享到Instagram
    private LinearLayout shareInstagramLayout;
    //分享到Twitter
    private LinearLayout shareTwitterLayout;
    //分享到Whatsapp
    private LinearLayout shareWhatsappLayout;
    //分享到Linkedin
    private LinearLayout shareLinkedinLayout;
    //分享到更多
    private LinearLayout shareMoreLayout;

    /**
     * The five installed flags are written on the background thread started in onCreate and read
     * by the share buttons. Until that thread finishes they stay false, so a tap that early shows
     * the "not installed" toast.
     */
    private boolean facebookInstalled;
    private boolean instagramInstalled;
    private boolean twitterInstalled;
    private boolean whatsappInstalled;
    private boolean linkedinInstalled;

    /**
     * Formats DATE_TAKEN milliseconds for the detail dialog, e.g. 0 formats as the epoch in the
     * device time zone.
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat durationFormat;
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Created with inJustDecodeBounds set, so BitmapFactory.decodeFile only fills
     * outWidth/outHeight for the detail dialog and allocates no pixels. One instance is reused for
     * every lookup.
     */
    private BitmapFactory.Options decodeOptions;

    private ObjectAnimator rotateAnimator;//rate旋转动画
    //控制线性布局管理器
    private PhotoLinearLayoutManager layoutManager;

    /**
     * Sets up the screen, starts the installed-app check and registers the receiver, then decides
     * whether to open the rate dialog on its own. The statements run in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup finishes the activity and shows an "open error" toast, so a
        // half-built screen is never left open.
        try {
            super.onCreate(savedInstanceState);
            float width = getResources().getDisplayMetrics().widthPixels * 1.0f;
            float height = getResources().getDisplayMetrics().heightPixels * 1.0f;
            // For a 1080×1920 screen this gives 1920 / 1080 ≈ 1.78; the 1.0f multiplications force
            // floating-point division.
            screenRatio = (height / width);

            setContentView(2131361845);

            // 多线程获取手机装的与本应用有关的一些第三方应用
            Thread checkInstalledAppThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread because listing the installed packages can be slow.
                    // The results land in the installed flags used by the share buttons.
                    checkInstalledApps();
                }
            });
            checkInstalledAppThread.start();

            initViews();
            initListeners();
            // Removes the window background drawable, so only the layout's own content is drawn
            // behind the cards.
            getWindow().setBackgroundDrawable(null);

            // 广播接收器
            IntentFilter filter = new IntentFilter();
            // Each action added here has a branch in receiver.onReceive. The receiver is
            // registered for the whole life of the activity and unregistered in onDestroy.
            filter.addAction("finish_production_activity");
            filter.addAction("image_double_tab_enable");
            filter.addAction("image_double_tab_disable");
            filter.addAction("play_video");
            filter.addAction("receiver_finish");
            filter.addAction("dismiss_share_anima");
            filter.addAction("refresh_video_shoot_image");
            registerReceiver(receiver, filter);

            calendar = Calendar.getInstance();
            // The stored day and year default to today's values when absent, so on the first run
            // the day difference is 0 and no reset branch fires.
            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
            int currentYear = calendar.get(Calendar.YEAR);
            int oldDay = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_day", currentDay);
            int oldYear = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_year", currentYear);
            boolean isShowRateDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_show_rate_dialog", false);
            boolean isGoToGooglePlayRate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_goto_google_play_rate", false);
            // When the stored year is older, all rate flags are cleared and today is stored. The
            // local oldDay keeps its old value, though, so the day check below still uses it; for
            // example, oldDay 360 and currentDay 5 give -355, which takes the else branch.
            if (currentYear > oldYear) {
                sendBroadcast(new Intent("reset_enter_production_activity_count"));
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_goto_google_play_rate", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
            }
            // Once the went-to-rate flag is stored as true, the automatic dialog is never shown
            // again, unless the year branch above clears that flag first.
            if (!isGoToGooglePlayRate) {
                enterCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("enter_production_activity_count", 0);
                // At least two days since the stored day: the counter reset is broadcast and the
                // shown flag cleared. The dialog then opens only if the counter is exactly 20 and
                // isShowRateDialog, read before it was cleared, was false. For example, stored day
                // 100 and today 103 gives 3, so this branch runs.
                if (currentDay - oldDay >= 2) {
                    sendBroadcast(new Intent("reset_enter_production_activity_count"));
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                    if (enterCount == 20) {
                        if (!isShowRateDialog) {
                            showLikeDialog(true);
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                        }
                    }
                } else {
                    // Fewer than two days since the stored day: the dialog opens only when the
                    // counter is exactly 2 and it has not been shown yet. Opening it also stores
                    // today as the new reference day.
                    if (enterCount == 2) {
                        if (!isShowRateDialog) {
                            showLikeDialog(true);
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                        }
                    }
                }
            }

            // 初始化国家代码
            initCountry();
        } catch (Exception e) {
            finish();
            ToastCompat.makeText(ShowProductionImageActivity.this, "open error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        progressDialog = new ProgressDialog(ShowProductionImageActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        durationFormat = new SimpleDateFormat("mm:ss");
        // Reads the three extras that shape this screen: where the user came from, the starting
        // index, and the folder to reopen in the selector on exit.
        intent = getIntent();
        selectFrom = intent.getStringExtra("select_image_from_where");
        selectPosition = intent.getIntExtra("select_position", 0);
        selectFolderPath = intent.getStringExtra("select_image_folder_path");//选择图片所在文件夹路径
        imagePaths = DataHolder.getData();
        recyclerView = (SpeedRecyclerView) findViewById(com.camera.s9.camera.R.id.recyclerview);
        backGalleryLayout = (RelativeLayout) findViewById(R.id.back_up_gallery);
        backToMainLayout = (LinearLayout) findViewById(R.id.back_to_main);
        backToMainIcon = (ImageView) findViewById(R.id.back_to_main_icon);
        //favoriteLayout收藏相关布局
        favoriteLayout = (LinearLayout) findViewById(R.id.favorite);
        albumLayout = (LinearLayout) findViewById(R.id.album);
        shareLayout = (LinearLayout) findViewById(R.id.share);
        deleteLayout = (LinearLayout) findViewById(R.id.delete);
        editLayout = (LinearLayout) findViewById(R.id.edit);
        detailLayout = (LinearLayout) findViewById(R.id.detail);
        rateLayout = (LinearLayout) findViewById(R.id.rate);
        rateImage = (ImageView) findViewById(R.id.rate_image);
        favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
        editIcon = (ImageView) findViewById(R.id.edit_icon);
        editIconBg = (FrameLayout) findViewById(R.id.edit_icon_bg);
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;

        if (selectFrom == null) {
            selectFrom = "select_image_from_main";
        }

        // When opened from the main screen, the list is reversed in place before it reaches the
        // adapter, so the select_position extra indexes the reversed order. The preference written
        // here is what the exit handlers read later.
        if (selectFrom.equals("select_image_from_main")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", false).apply();
            Collections.reverse(imagePaths);
        } else if (selectFrom.equals("select_image_from_gallery")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", true).apply();
        }

        //创建线性布局管理器对象
        layoutManager = new PhotoLinearLayoutManager(this);
        //设置排列方向
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Guards against the first lookup returning null by running the same lookup again before
        // the layout manager is set.
        if (recyclerView == null)
            //获取UI控件
            recyclerView = (SpeedRecyclerView) findViewById(com.camera.s9.camera.R.id.recyclerview);
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardAdapter(ShowProductionImageActivity.this, imagePaths);
        recyclerView.setAdapter(adapter);

        // The start position must be set before attachToRecyclerView so the helper scrolls to that
        // card when it binds.
        scaleHelper = new CardScaleHelper();
        scaleHelper.setCurrentItemPos(selectPosition);//选中了第几张图片
        scaleHelper.attachToRecyclerView(recyclerView);//绑定到recyclerview
        // For a start index other than 0 the strip is hidden while the helper scrolls to it. The
        // scroll listener restores alpha at the first idle state, so the user never sees the jump.
        if (selectPosition != 0) {
            recyclerView.setAlpha(0f);
        }

        // 滑动停止后更新当前选中项
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // State 0 is RecyclerView.SCROLL_STATE_IDLE. The centered index is only recomputed
                // once the strip has stopped moving.
                switch (newState) {
                    case 0: {
                        if (ShowProductionImageActivity.this.recyclerView != null) {
                            ShowProductionImageActivity.this.recyclerView.setAlpha(1f);
                        }

                        //获取到显示的第一个子组件的索引
                        int firstPosition = layoutManager.findFirstVisibleItemPosition();

                        //获取到显示的最后一个子组件的索引
                        int lastPosition = layoutManager.findLastVisibleItemPosition();
                        // The centered card is picked from the visible range. For example, first 0
                        // and last 0 gives 0; first 0 and last 1 gives 1; first 4 and last 4 gives
                        // 4; first 3 and last 5 gives 4.
                        if (firstPosition == 0 && lastPosition == 0) {
                            //只有一个子组件
                            scaleHelper.setCurrentItemPos(0);
                        } else if (firstPosition == 0 && lastPosition == 1) {
                            //只有两个子组件
                            scaleHelper.setCurrentItemPos(1);
                        } else if (firstPosition == lastPosition) {
                            //只有一个子组件了
                            scaleHelper.setCurrentItemPos(lastPosition);
                        } else {
                            //多个子组件可见，取中间一个
                            scaleHelper.setCurrentItemPos(firstPosition + 1);
                        }

                        // Both refreshes read the index just set, so the heart and edit icons
                        // follow the card now centered.
                        updateFavoriteIcon();
                        updateEditIcon();

                        break;
                    }
                }
            }
        });

        // snackbar相关
        snackbarLayout = (LinearLayout) findViewById(R.id.my_snackbar);
        shareInstagramLayout = (LinearLayout) findViewById(R.id.share_instagram);
        shareTwitterLayout = (LinearLayout) findViewById(R.id.share_twitter);
        shareWhatsappLayout = (LinearLayout) findViewById(R.id.share_whatsapp);
        shareFacebookLayout = (LinearLayout) findViewById(R.id.share_facebook);
        shareLinkedinLayout = (LinearLayout) findViewById(R.id.share_linkedin);
        shareMoreLayout = (LinearLayout) findViewById(R.id.share_more);
        downButton = (LinearLayout) findViewById(R.id.down_btn);
        // Starts the share panel hidden. It is made INVISIBLE at once, slid by its height over 20
        // ms, and set GONE when that animation ends, so the share button can later slide it up
        // from below.
        snackbarLayout.setVisibility(View.INVISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0.0f, snackbarLayout.getHeight());
        anim.setDuration(20);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                snackbarLayout.setVisibility(View.GONE);
            }
        });
        backToMainIcon.setImageResource(2131165775);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {

        // Leaves toward the gallery. When the user came from the gallery, this sets the reload
        // preference and broadcasts a reload only if something was deleted or favorited since the
        // last resume. Otherwise it opens the single-image selector on selectFolderPath, then
        // finishes.
        backGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_album");
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                        if (needReload || favoriteChanged) {
                            sendBroadcast(new Intent("reload_image_from_sdcard"));
                        }
                        finish();
                        overridePendingTransition(0, 2130771984);//直接从当前的Activity跳转到其它的Activity
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
                        ImageSingleSelectorUtils.startImageSelector(ShowProductionImageActivity.this, 1, true, 0, selectFolderPath);
                        finish();
                        overridePendingTransition(com.base.common.R.anim.activity_in, 0);
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Finishes this screen and broadcasts "finish_activity". When the "notification"
        // preference is true it also broadcasts "start_main_activity" after finishing.
        backToMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("notification", false)) {
                        sendBroadcast(new Intent("finish_activity"));
                        finish();
                        overridePendingTransition(0, 2130771984);//直接从当前的Activity跳转到其它的Activity
                        sendBroadcast(new Intent("start_main_activity"));
                    } else {
                        sendBroadcast(new Intent("finish_activity"));
                        finish();
                        overridePendingTransition(0, 2130771984);//直接从当前的Activity跳转到其它的Activity
                    }


                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Same exit as the back-to-gallery layout, including the same analytics event and the same
        // reload conditions.
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_album");
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                        if (needReload || favoriteChanged) {
                            sendBroadcast(new Intent("reload_image_from_sdcard"));
                        }
                        finish();
                        overridePendingTransition(0, 2130771984);//直接从当前的Activity跳转到其它的Activity
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
                        ImageSingleSelectorUtils.startImageSelector(ShowProductionImageActivity.this, 1, true, 0, selectFolderPath);
                        finish();
                        overridePendingTransition(com.base.common.R.anim.activity_in, 0);
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Toggles the centered file in the shared favorites list. If its path is already present,
        // that entry is removed and the handler returns. Otherwise a new Image holding the path,
        // the MediaStore add time and the duration is appended, the heart turns red and a toast
        // confirms.
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    try {
                        MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_clikc_collect");
                        Image image = new Image();
                        String[] displayMediaProjection;
                        Uri mediaUri;
                        // Video rows also supply DURATION; image rows only give DATA and
                        // DATE_ADDED.
                        String[] videoProjection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_ADDED};
                        String[] imageProjection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
                        int selectPositionTemp = scaleHelper.getCurrentItemPos();
                        if (selectPositionTemp >= 0 && selectPositionTemp < imagePaths.size()) {
                            currentPath = imagePaths.get(selectPositionTemp);
                            image.setPath(currentPath);
                            // A path is treated as video whenever it contains ".mp4" anywhere,
                            // which picks both the table and the columns to read.
                            if (currentPath.contains(".mp4")) {
                                displayMediaProjection = videoProjection;
                                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            } else {
                                displayMediaProjection = imageProjection;
                                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            }
                            // The whole table is queried with no selection and scanned row by row
                            // for an exact DATA match to the path. If several rows match, the last
                            // one's values are kept, and with no match both times stay 0.
                            Cursor cursor = getContentResolver().query(mediaUri, displayMediaProjection, null, null, null);
                            File mediaFile = new File(currentPath);
                            long videoAddedTime = 0L;
                            long videoDuration = 0L;
                            long imageAddedTime = 0L;
                            if (currentPath.contains(".mp4")) {
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        if (mediaFile.getPath().equals(filePath)) {
                                            videoAddedTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                                            videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                        }
                                    }
                                    cursor.close();
                                }
                            } else {
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                        if (mediaFile.getPath().equals(filePath)) {
                                            imageAddedTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                        }
                                    }
                                    cursor.close();
                                }
                            }

                            // Entries are matched by path equality. The early return means a
                            // removal never reaches the add code below.
                            if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                                int length = ImageSingleSelectorUtils.favoriteImages.size();
                                for (int i = 0; i < length; i++) {
                                    if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(currentPath)) {
                                        ImageSingleSelectorUtils.favoriteImages.remove(i);
                                        favoritesRemoved = true;
                                        favoriteIcon.setImageResource(com.camera.s9.camera.R.drawable.ic_favorite_default);//未被收藏的心型
                                        favoriteChanged = true;
                                        return;
                                    }
                                }

                                // The video add time is used when it is positive, otherwise the
                                // image add time. MediaStore DATE_ADDED is in seconds, so that is
                                // the unit stored in the favorite's time.
                                image.setTime(videoAddedTime > 0 ? videoAddedTime : imageAddedTime);
                                image.setDuration(videoDuration);
                                ImageSingleSelectorUtils.favoriteImages.add(image);
                                favoriteIcon.setImageResource(com.camera.s9.camera.R.drawable.ic_favorite_select);//收藏变红的心型
                                favoriteChanged = true;

                                playFavoriteAnimation();
                                ToastCompat.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                            } else {

                                // An empty favorites list needs no search, so the file is added at
                                // once with the same time and duration rules.
                                image.setTime(videoAddedTime > 0 ? videoAddedTime : imageAddedTime);
                                image.setDuration(videoDuration);
                                ImageSingleSelectorUtils.favoriteImages.add(image);
                                favoriteIcon.setImageResource(com.camera.s9.camera.R.drawable.ic_favorite_select);//收藏变红的心型
                                favoriteChanged = true;

                                playFavoriteAnimation();
                                ToastCompat.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {

                    }
                    lastClickTime = System.currentTimeMillis();
                }

            }
        });

        // The five app buttons share one pattern: log the tapped target, then call shareToApp with
        // that app's package if the background check found it, or show a toast. The chooser
        // therefore only lists the named package.
        shareFacebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "facebook");
                    if (facebookInstalled) {
                        shareToApp("com.facebook.katana");
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        shareInstagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "instagram");
                    if (instagramInstalled) {
                        shareToApp("com.instagram.android");
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        shareTwitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "twitter");
                    if (twitterInstalled) {
                        shareToApp("com.twitter.android");
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        shareWhatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "whatsapp");
                    if (whatsappInstalled) {
                        shareToApp("com.whatsapp");
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        shareLinkedinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "linkedin");
                    if (linkedinInstalled) {
                        shareToApp("com.linkedin.android");
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        shareMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "more");
                    int selectPositionTemp = scaleHelper.getCurrentItemPos();
                    if (selectPositionTemp >= 0 && selectPositionTemp < imagePaths.size()) {
                        try {
                            currentPath = imagePaths.get(selectPositionTemp);//第selectPositionTemp张图片
                            if (!isImagePath(currentPath)) {
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                File currentFile = new File(currentPath);
                                if (currentFile.exists() && currentFile.isFile()) {
                                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                                        intent.setType("video/*");
                                        Uri contentUri = getVideoContentUri(currentFile);
                                        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    } else {
                                        intent.setType("video/*");
                                        Uri contentUri = Uri.fromFile(currentFile);
                                        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    }
                                }

                                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(2131624176));
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(intent, getResources().getString(2131624176)));
                            } else {
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                File currentFile = new File(currentPath);
                                if (currentFile.exists() && currentFile.isFile()) {
                                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                                        intent.setType("image/*");
                                        Uri contentUri = getImageContentUri(currentFile);
                                        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    } else {
                                        intent.setType("image/*");
                                        Uri contentUri = Uri.fromFile(currentFile);
                                        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    }
                                }

                                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(2131624176));
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(intent, getResources().getString(2131624176)));
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        // An index outside the list, for example -1 or one equal to its size, only
                        // shows a toast.
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, getResources().getString(2131624085), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }

            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // Slides the share panel down by its own height over 350 ms and sets it GONE
                    // afterward, so it no longer takes touches.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0.0f, snackbarLayout.getHeight());
                    anim.setDuration(350);
                    anim.start();
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbarLayout.setVisibility(View.GONE);
                        }
                    });

                    lastClickTime = System.currentTimeMillis();
                }

            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // The panel must be VISIBLE before it slides from its height to 0, or the
                    // upward slide would not be seen.
                    snackbarLayout.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share");
                    ObjectAnimator anim = ObjectAnimator.ofFloat(snackbarLayout, "translationY", snackbarLayout.getHeight(), 0.0f);
                    anim.setDuration(350);
                    anim.start();

                    lastClickTime = System.currentTimeMillis();
                }

            }
        });

        // Asks to confirm, then deletes the centered file on a background task. The index is
        // captured as final here because the callbacks run later and must act on the card that was
        // centered when delete was tapped.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_delete");
                    final int selectPositionTemp = scaleHelper.getCurrentItemPos();
                    if (selectPositionTemp >= 0 && selectPositionTemp < imagePaths.size()) {
                        currentPath = imagePaths.get(selectPositionTemp);//第selectPositionTemp张图片
                        final Dialog dialog;
                        View dialogView = View.inflate(ShowProductionImageActivity.this, 2131361892, null);
                        TextView msg = (TextView) dialogView.findViewById(R.id.delete_msg);
                        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
                        TextView delete = (TextView) dialogView.findViewById(R.id.delete);
                        if (currentPath.contains(".mp4")) {
                            msg.setText(com.camera.s9.camera.R.string.delete_video);
                        } else {
                            msg.setText(com.camera.s9.camera.R.string.delete_photo);
                        }
                        dialog = new Dialog(ShowProductionImageActivity.this);
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 将Dialog的背景改为透明了,去掉边角的阴影
                        // Looks up the platform title divider by name. If it is not found the id
                        // is 0, findViewById returns null, and the null check skips the recolor.
                        View dividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                        if (dividerView != null) {
                            dividerView.setBackgroundColor(0x00000000);//透明
                        }
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel only closes the dialog; needReload is set to false
                                // whatever it held before.
                                needReload = false; // 不需要重新刷新
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {

                                }
                            }
                        });

                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //监听删除按钮
                                dialog.getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {

                                        }

                                        try {
                                            // The raw AsyncTask sends its work through two named
                                            // helpers: deleteFile runs in doInBackground, and
                                            // onDeleted gets its Boolean result on the main
                                            // thread.
                                            new AsyncTask() {//内部类：此用于在后台执行删除，完成后再执行onPostExecute方法中的内容
                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                }

                                                @Override
                                                protected Object doInBackground(Object[] params) {
                                                    return deleteFile((Void[]) params);
                                                }

                                                @Override
                                                protected void onPostExecute(Object o) {
                                                    onDeleted((Boolean) o);
                                                }

                                                // Returns true once the MediaStore row, the file and
                                                // any preference stored under its path have been
                                                // removed. It returns false when the file does not
                                                // exist or any step throws, and onDeleted then
                                                // changes nothing.
                                                protected Boolean deleteFile(Void... params) {
                                                    boolean canDelete = true;
                                                    try {
                                                        if (currentPath.contains(".mp4")) {
                                                            currentFile = new File(currentPath);
                                                            if (currentFile.exists()) {
                                                                // 1、首先需要在media表中删除
                                                                String[] displayMediaProjection = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA};
                                                                // Scans the table for the row whose DATA equals the
                                                                // path and deletes it by _ID, stopping at the first
                                                                // match.
                                                                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, displayMediaProjection, null, null, null);
                                                                if (cursor != null) {
                                                                    while (cursor.moveToNext()) {
                                                                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                                                        if (filePath.equals(currentFile.getPath())) {
                                                                            String fileId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                                                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=" + fileId, null);
                                                                            break;
                                                                        }
                                                                    }
                                                                    cursor.close();
                                                                }
                                                                // 2、删除后MediaScanner更新媒体数据库
                                                                MediaScanner mediaScanner = new MediaScanner(getApplicationContext(), currentFile.getPath());
                                                                // 3、media中的数据不一定完全删除了，调用File的delete()方法再次删除
                                                                currentFile.delete();
                                                                // Preferences may hold a string keyed by the file's
                                                                // path; it is removed so no stale entry outlives the
                                                                // file.
                                                                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                                                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(currentPath).apply();
                                                                }
                                                            } else {
                                                                canDelete = false;
                                                                try {
                                                                    dialog.dismiss();
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        } else {
                                                            currentFile = new File(currentPath);
                                                            if (currentFile.exists()) {
                                                                // 1、首先需要在media表中删除
                                                                String[] displayMediaProjection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
                                                                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, displayMediaProjection, null, null, null);
                                                                if (cursor != null) {
                                                                    while (cursor.moveToNext()) {
                                                                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                                                        if (filePath.equals(currentFile.getPath())) {
                                                                            String fileId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                                                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + fileId, null);
                                                                            break;
                                                                        }
                                                                    }
                                                                    cursor.close();
                                                                }
                                                                // 2、删除后MediaScanner更新媒体数据库
                                                                MediaScanner mediaScanner = new MediaScanner(getApplicationContext(), currentFile.getPath());
                                                                // 3、media中的数据不一定完全删除了，调用File的delete()方法再次删除
                                                                currentFile.delete();
                                                                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                                                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(currentPath).apply();
                                                                }
                                                            } else {
                                                                canDelete = false;
                                                                try {
                                                                    dialog.dismiss();
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        canDelete = false;
                                                    }

                                                    return canDelete;
                                                }

                                                // On success, removes the index from the shared list
                                                // and keeps the strip in range. If the deleted card
                                                // was the last one, the adapter is reset and the
                                                // helper moves to the previous index after 100 ms.
                                                // Otherwise the next card slides into the same
                                                // index. If only one card existed, the screen
                                                // finishes and the selector opens.
                                                protected void onDeleted(Boolean deleted) {
                                                    super.onPostExecute(deleted);
                                                    try {
                                                        if (deleted) {
                                                            if (imagePaths != null && imagePaths.size() > 1) {
                                                                // Example: with 5 cards, deleting index 4 leaves 4
                                                                // and centers index 3. Deleting index 2 leaves the
                                                                // former index 3 showing at index 2.
                                                                if (selectPositionTemp == imagePaths.size() - 1) {
                                                                    imagePaths.remove(selectPositionTemp);
                                                                    adapter.setPaths(imagePaths);
                                                                    adapter.notifyDataSetChanged();
                                                                    recyclerView.setAdapter(adapter);
                                                                    // The strip is hidden only when more than one card
                                                                    // remains, so the jump to the previous card is not
                                                                    // seen.
                                                                    if (imagePaths.size() > 1) {
                                                                        recyclerView.setAlpha(0f);//消失
                                                                    }
                                                                    recyclerView.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            scaleHelper.setCurrentItemPos(selectPositionTemp - 1);
                                                                            scaleHelper.attachToRecyclerView(recyclerView);
                                                                            recyclerView.setAlpha(1f);//重新出现
                                                                        }
                                                                    }, 100);
                                                                } else {
                                                                    imagePaths.remove(selectPositionTemp);
                                                                    adapter.setPaths(imagePaths);
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            } else {
                                                                sendBroadcast(new Intent("finish_activity"));
                                                                finish();
                                                                ImageSingleSelectorUtils.startImageSelector(ShowProductionImageActivity.this, 1, true, 0, selectFolderPath);
                                                            }
                                                            // Marks the gallery for reload and drops any
                                                            // favorite with the same path, so a deleted file
                                                            // does not stay in the favorites table written in
                                                            // onStop.
                                                            needReload = true;
                                                            if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                                                                int length = ImageSingleSelectorUtils.favoriteImages.size();
                                                                for (int i = 0; i < length; i++) {
                                                                    if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(currentPath)) {
                                                                        ImageSingleSelectorUtils.favoriteImages.remove(i);
                                                                        favoritesRemoved = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            updateFavoriteIcon();
                                                            updateEditIcon();
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }.execute(new Void[0]);
                                        } catch (Exception e) {

                                        }
                                    }
                                }, 0);

                            }
                        });

                        // The window attributes are changed after show(): the width becomes 330 dp
                        // converted to pixels and the height wraps the content.
                        try {
                            dialog.show();
                            WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
                            dialogParams.width = Math.round(DensityUtil.dp2px(ShowProductionImageActivity.this, 330));
                            dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialogParams.gravity = Gravity.CENTER_VERTICAL;
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setAttributes(dialogParams);
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, getResources().getString(2131624085), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }

            }
        });

        // Sends the centered path, as a one-element list, to the static edit listener. An
        // analytics event is also logged while the "new_user_statistics" preference is still true,
        // which is its default. Results that arrive with request code 2 are handled by
        // addEditedImage.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    try {
                        int selectPositionTemp = scaleHelper.getCurrentItemPos();
                        if (selectPositionTemp >= 0 && selectPositionTemp < imagePaths.size()) {
                            currentPath = imagePaths.get(selectPositionTemp);//第selectPositionTemp张图片
                            if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true)) {
                                MobclickAgent.onEvent(ShowProductionImageActivity.this, "newuser_operation_para", "picture-edit");
                            }
                            MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_cilck_edit");

                            ArrayList<String> data = new ArrayList<>();
                            data.add(currentPath);
                            com.image.singleselector.ShowProductionImageActivity.editListener.startEdit(ShowProductionImageActivity.this, data);
                        }
                    } catch (Exception e) {

                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Builds a details dialog for the centered file: name without its extension, date taken,
        // width, height, size and path, plus duration for videos. Values that cannot be read show
        // "failure".
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_info");
                    int selectPositionTemp = scaleHelper.getCurrentItemPos();
                    if (selectPositionTemp >= 0 && selectPositionTemp < imagePaths.size()) {
                        currentPath = imagePaths.get(selectPositionTemp);//第selectPositionTemp张图片
                        if (currentPath.contains(".mp4")) {
                            // 读取视频首帧获取宽高
                            try {
                                // Video dimensions come from the first frame. The retriever is
                                // released in finally even when reading the frame throws.
                                MediaMetadataRetriever media = new MediaMetadataRetriever();
                                Bitmap videoFirstFrame;
                                try {
                                    media.setDataSource(currentPath);
                                    videoFirstFrame = media.getFrameAtTime();
                                } finally {
                                    media.release();
                                }
                                int bitamp_width = videoFirstFrame.getWidth();
                                int bitamp_height = videoFirstFrame.getHeight();
                                imageWidth = String.valueOf(bitamp_width);
                                imageHeight = String.valueOf(bitamp_height);
                                // The frame is only needed for its size, so it is recycled at once
                                // to free its pixels.
                                videoFirstFrame.recycle();

                                String[] projection = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.SIZE,
                                        MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_TAKEN};
                                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

                                File file = new File(currentPath);
                                displayName = null;
                                dateTaken = null;
                                fileSize = null;
                                videoDuration = 0L;
                                filePath = null;
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        if (file.getPath().equals(dataPath)) {
                                            displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                            dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                            fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                            videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                                            filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        }
                                    }
                                    cursor.close();
                                }

                                View dialogView = View.inflate(ShowProductionImageActivity.this, 2131361900, null);
                                TextView title = (TextView) dialogView.findViewById(R.id.title);
                                TextView address = (TextView) dialogView.findViewById(R.id.address);
                                address.setVisibility(View.GONE);
                                TextView timeTaken = (TextView) dialogView.findViewById(R.id.time);
                                TextView imageWidthTv = (TextView) dialogView.findViewById(R.id.width);
                                TextView imageHeightTv = (TextView) dialogView.findViewById(R.id.height);
                                TextView imageDuration = (TextView) dialogView.findViewById(R.id.duration);
                                imageDuration.setVisibility(View.VISIBLE);
                                TextView imageSize = (TextView) dialogView.findViewById(R.id.size);
                                TextView imagePath = (TextView) dialogView.findViewById(R.id.path);
                                LinearLayout ok_button = (LinearLayout) dialogView.findViewById(R.id.ok);
                                // Only the last extension is cut off, e.g. "clip.v2.mp4" becomes
                                // "clip.v2". A name with no dot is left as it is.
                                if (displayName != null && displayName.contains(".")) {
                                    displayName = displayName.substring(0, displayName.lastIndexOf("."));
                                }

                                title.setText(getResources().getString(com.base.common.R.string.image_title) + ": " + displayName);
                                try {
                                    // DATE_TAKEN is read as a string of epoch milliseconds. A
                                    // missing row leaves it null, Long.valueOf then throws, and
                                    // "failure" is shown.
                                    timeTaken.setText(getResources().getString(com.base.common.R.string.image_time) + ": " + dateTimeFormat.format(Long.valueOf(dateTaken)));
                                } catch (Exception e) {
                                    timeTaken.setText(getResources().getString(com.base.common.R.string.image_time) + ": failure");
                                }
                                imageWidthTv.setText(getResources().getString(com.base.common.R.string.image_width) + ": " + imageWidth);
                                imageHeightTv.setText(getResources().getString(com.base.common.R.string.image_height) + ": " + imageHeight);
                                // Milliseconds are cut down to whole seconds. For example, 3725000
                                // ms is 3725 s and shows "1:02:05", while 95000 ms shows "01:35".
                                long durationSeconds = videoDuration / 1000;
                                imageDuration.setText(getResources().getString(com.camera.s9.camera.R.string.video_duration) + ": " + (durationSeconds >= 3600
                                        ? String.format(Locale.getDefault(), "%d:%02d:%02d", durationSeconds / 3600, durationSeconds / 60 % 60, durationSeconds % 60)
                                        : String.format(Locale.getDefault(), "%02d:%02d", durationSeconds / 60, durationSeconds % 60)));
                                if (fileSize != null) {
                                    // Integer division is used throughout. For example, 5000000
                                    // bytes is 4882 KB, which is above 1024, so "4 MB" is shown;
                                    // 500000 bytes shows "488 KB".
                                    if (Long.valueOf(fileSize) / 1024 > 1024) {
                                        imageSize.setText(getResources().getString(com.base.common.R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 / 1024 + " MB");
                                    } else {
                                        imageSize.setText(getResources().getString(com.base.common.R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 + " KB");
                                    }
                                } else {
                                    imageSize.setText(getResources().getString(com.base.common.R.string.image_size) + ": failure");
                                }

                                imagePath.setText(getResources().getString(com.base.common.R.string.image_path) + ": " + filePath);
                                final Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                                dialog.setContentView(dialogView);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 将Dialog的背景改为透明了,去掉边角的阴影
                                View dividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                                if (dividerView != null) {
                                    dividerView.setBackgroundColor(0x00000000);//透明
                                }

                                ok_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();
                                WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
                                dialogParams.width = Math.round(DensityUtil.dp2px(ShowProductionImageActivity.this, 330));
                                dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialogParams.gravity = Gravity.CENTER_VERTICAL;
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(dialogParams);
                            } catch (Exception e) {

                            }
                        } else {
                            // Only the bounds are decoded. If the file cannot be decoded,
                            // BitmapFactory sets outWidth and outHeight to -1, and the dialog
                            // shows that.
                            BitmapFactory.decodeFile(currentPath, decodeOptions);
                            imageWidth = String.valueOf(decodeOptions.outWidth);
                            imageHeight = String.valueOf(decodeOptions.outHeight);

                            String[] imageProjection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_TAKEN};
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, null, null, null);
                            File file = new File(currentPath);
                            displayName = null;
                            dateTaken = null;
                            fileSize = null;
                            filePath = null;
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    // DATA can be null in some rows, so it is checked before being
                                    // compared with the path.
                                    if (dataPath != null && dataPath.equals(file.getPath())) {
                                        displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                                        dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                                        fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                                        filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    }
                                }
                                cursor.close();
                            }
                            if (displayName != null && displayName.contains(".")) {
                                displayName = displayName.substring(0, displayName.lastIndexOf("."));
                            }
                            View dialogView = View.inflate(ShowProductionImageActivity.this, 2131361900, null);
                            TextView title = (TextView) dialogView.findViewById(R.id.title);
                            TextView timeTaken = (TextView) dialogView.findViewById(R.id.time);
                            TextView address = (TextView) dialogView.findViewById(R.id.address);
                            TextView imageWidthTv = (TextView) dialogView.findViewById(R.id.width);
                            TextView imageHeightTv = (TextView) dialogView.findViewById(R.id.height);
                            TextView imageDuration = (TextView) dialogView.findViewById(R.id.duration);
                            imageDuration.setVisibility(View.GONE);
                            TextView imageSize = (TextView) dialogView.findViewById(R.id.size);
                            TextView imagePath = (TextView) dialogView.findViewById(R.id.path);
                            LinearLayout ok_button = (LinearLayout) dialogView.findViewById(R.id.ok);

                            title.setText(getResources().getString(com.base.common.R.string.image_title) + ": " + displayName);
                            try {
                                timeTaken.setText(getResources().getString(com.base.common.R.string.image_time) + ": " + dateTimeFormat.format(Long.valueOf(dateTaken)));
                            } catch (Exception e) {
                                timeTaken.setText(getResources().getString(com.base.common.R.string.image_time) + ": failure");
                            }
                            address.setVisibility(View.GONE);
                            imageWidthTv.setText(getResources().getString(com.base.common.R.string.image_width) + ": " + imageWidth);
                            imageHeightTv.setText(getResources().getString(com.base.common.R.string.image_height) + ": " + imageHeight);
                            if (fileSize != null) {
                                if (Long.valueOf(fileSize) / 1024 > 1024) {
                                    imageSize.setText(getResources().getString(com.base.common.R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 / 1024 + " MB");
                                } else {
                                    imageSize.setText(getResources().getString(com.base.common.R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 + " KB");
                                }
                            } else {
                                imageSize.setText(getResources().getString(com.base.common.R.string.image_size) + ": failure");
                            }

                            imagePath.setText(getResources().getString(com.base.common.R.string.image_path) + ": " + filePath);
                            final Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 将Dialog的背景改为透明了,去掉边角的阴影
                            View dividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                            if (dividerView != null) {
                                dividerView.setBackgroundColor(0x00000000);//透明
                            }

                            ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            try {
                                dialog.show();
                                WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
                                dialogParams.width = Math.round(DensityUtil.dp2px(ShowProductionImageActivity.this, 330));
                                dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialogParams.gravity = Gravity.CENTER_VERTICAL;
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(dialogParams);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, getResources().getString(2131624085), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Opens the same rate dialog as the automatic prompt, but only when the user asks for it.
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是快速点击还是正常点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    showLikeDialog(false);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Shares the file at currentPath with only the given package allowed, using the same
     * video/image and content-Uri rules as the share-more button. It then logs the country code. A
     * null path does nothing, and any exception is swallowed.
     */
    private void shareToApp(String packageName) {
        try {
            if (currentPath != null) {
                if (!isImagePath(currentPath)) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    File currentFile = new File(currentPath);
                    if (currentFile.exists() && currentFile.isFile()) {
                        if (android.os.Build.VERSION.SDK_INT >= 24) {
                            intent.setType("video/*");
                            Uri contentUri = getVideoContentUri(currentFile);
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        } else {
                            intent.setType("video/*");
                            Uri contentUri = Uri.fromFile(currentFile);
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        }
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(2131624176));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.setPackage(packageName);
                    intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, getResources().getString(2131624176)));
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    File currentFile = new File(currentPath);
                    if (currentFile.exists() && currentFile.isFile()) {
                        if (android.os.Build.VERSION.SDK_INT >= 24) {
                            intent.setType("image/*");
                            Uri contentUri = getImageContentUri(currentFile);
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        } else {
                            intent.setType("image/*");
                            Uri contentUri = Uri.fromFile(currentFile);
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        }
                    }

                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(2131624176));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.setPackage(packageName);
                    intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, getResources().getString(2131624176)));
                }

                // 分享国家代码
                MobclickAgent.onEvent(ShowProductionImageActivity.this, "main_share_country_para", ShowProductionImageActivity.this.countryCode);
            }
        } catch (Exception e) {

        }
    }

    // 检查手机中是否已装各分享App
    public void checkInstalledApps() {
        try {
            if (ConfigUtils.appInfos != null && ConfigUtils.appInfos.size() > 0) {
                ConfigUtils.appInfos.clear();
            }

            synchronized (ShowProductionImageActivity.class) {
                ConfigUtils.appInfos = ConfigUtils.getInstalledApps(getApplicationContext());
                if (ConfigUtils.appInfos != null && ConfigUtils.appInfos.size() > 0) {
                    for (AppInfo appInfo : ConfigUtils.appInfos) {
                        if (appInfo.getPackageName().contains("com.facebook.katana")) {
                            facebookInstalled = true;
                        }
                        if (appInfo.getPackageName().contains("com.instagram.android")) {
                            instagramInstalled = true;
                        }
                        if (appInfo.getPackageName().contains("com.twitter.android")) {
                            twitterInstalled = true;
                        }
                        if (appInfo.getPackageName().contains("com.whatsapp")) {
                            whatsappInstalled = true;
                        }
                        if (appInfo.getPackageName().contains("com.linkedin.android")) {
                            linkedinInstalled = true;
                        }
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Rate icon that onResume spins; it is set in initViews.
     */
    private ImageView rateImage;
    /**
     * Opens the rate dialog through CameraDialogUtils and logs an analytics event.
     */
    private void showLikeDialog(boolean showDialog) {
        CameraDialogUtils.showRateDialog(ShowProductionImageActivity.this);
        MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_like");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 广播接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("finish_production_activity")) {
                    finish();
                } else if (action.equals("image_double_tab_enable")) {
                    // Passes the enable or disable request to SpeedRecyclerView's double-tap
                    // handling.
                    recyclerView.setDoubleTapEnabled(true);
                } else if (action.equals("image_double_tab_disable")) {
                    recyclerView.setDoubleTapEnabled(false);
                } else if (action.equals("play_video")) {
                    // Opens VideoActivity only when the centered path contains ".mp4". CLEAR_TOP
                    // drops any copy of VideoActivity already above this one in the task.
                    try {
                        int selectPositionTemp = scaleHelper.getCurrentItemPos();
                        if (selectPositionTemp >= 0 && selectPositionTemp < imagePaths.size()) {
                            currentPath = imagePaths.get(selectPositionTemp);//第selectPositionTemp张图片
                            if (currentPath.contains(".mp4")) {
                                Intent goPlanVideoIntent = new Intent(ShowProductionImageActivity.this, VideoActivity.class);
                                goPlanVideoIntent.putExtra("saved_media_file", currentPath);
                                goPlanVideoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(goPlanVideoIntent);
                                overridePendingTransition(com.base.common.R.anim.activity_in, 0);//直接从当前的Activity跳转到其它的Activity
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (action.equals("receiver_finish")) {
                    finish();
                    sendBroadcast(new Intent("finish_activity"));
                } else if (action.equals("dismiss_share_anima")) {
                    // Slides the share panel away only if it is showing, so repeated broadcasts do
                    // nothing once it is hidden.
                    if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0.0f, snackbarLayout.getHeight());
                        anim.setDuration(300);
                        anim.start();
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbarLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } else if (action.equals("refresh_video_shoot_image")) {
                    // Adds the new file to the front of the strip through addNewImage, which
                    // ignores a null path.
                    String currentPath = intent.getStringExtra("video_shoot_image_path");
                    addNewImage(currentPath);
                }
            }
        }
    };

    /**
     * Sets the heart icon by searching the favorites by path, and also updates currentPath. An
     * index outside the list leaves the icon as it is.
     */
    public void updateFavoriteIcon() {
        if (scaleHelper != null) {
            int selectPositionTemp = scaleHelper.getCurrentItemPos();
            if (selectPositionTemp >= 0 && selectPositionTemp < imagePaths.size()) {
                currentPath = imagePaths.get(selectPositionTemp);
                if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                    int length = ImageSingleSelectorUtils.favoriteImages.size();
                    for (int i = 0; i < length; i++) {
                        if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(currentPath)) {
                            favoriteIcon.setImageResource(com.camera.s9.camera.R.drawable.ic_favorite_select);
                            return;
                        }
                    }
                    favoriteIcon.setImageResource(com.camera.s9.camera.R.drawable.ic_favorite_default);
                } else {
                    favoriteIcon.setImageResource(com.camera.s9.camera.R.drawable.ic_favorite_default);
                }
            }
        }
    }

    /**
     * Both branches set the same resources, so the icon is the same for photos and videos; the
     * call still updates currentPath.
     */
    public void updateEditIcon() {
        if (scaleHelper != null) {
            int selectPositionTemp = scaleHelper.getCurrentItemPos();
            if (selectPositionTemp >= 0 && selectPositionTemp < imagePaths.size()) {
                currentPath = imagePaths.get(selectPositionTemp);
                if (currentPath.contains(".mp4")) {
                    editIcon.setImageResource(com.camera.s9.camera.R.drawable.edit_icon);
                    editIconBg.setBackgroundResource(0);
                } else {
                    editIcon.setImageResource(com.camera.s9.camera.R.drawable.edit_icon);
                    editIconBg.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Scales the heart from 1 to 1.5 and back to 1 on both axes together over 500 ms.
     */
    public void playFavoriteAnimation() {
        // 图片放大缩小
        AnimatorSet fullAnimatorSet = new AnimatorSet();
        ObjectAnimator imgScaleX = ObjectAnimator.ofFloat(favoriteIcon, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator imgScaleY = ObjectAnimator.ofFloat(favoriteIcon, "scaleY", 1f, 1.5f, 1f);
        fullAnimatorSet.play(imgScaleX).with(imgScaleY);
        fullAnimatorSet.setDuration(500);
        fullAnimatorSet.start();
    }

    /**
     * Starts analytics timing and spins the rate icon once through 360° in 60° steps over 2000 ms.
     * The spin is skipped on API 24 and newer devices whose manufacturer string matches the one
     * checked. Both icons are refreshed because the favorites or the list may have changed while
     * another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShowProductionImageActivity"); //统计页面
        MobclickAgent.onResume(this);
        if (!(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && Build.MANUFACTURER.equalsIgnoreCase("huawei"))) {
            rotateAnimator = ObjectAnimator.ofFloat(rateImage, "rotationY", 0.0f, 60.0f, 120.0f, 180.0f, 240.0f, 300.0f, 360.0f);
            rotateAnimator.setDuration(2000);
            rotateAnimator.setRepeatCount(0);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.start();
        }
        updateFavoriteIcon();
        updateEditIcon();
    }

    /**
     * Clearing both flags here limits the reload decision at exit to changes made since the last
     * resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShowProductionImageActivity");
        MobclickAgent.onPause(this);

        needReload = false;
        favoriteChanged = false;
    }

    /**
     * Rewrites the favorites table from the in-memory list: drop, create, then one insert per
     * entry. It runs when the list has entries, or when an entry was removed, so that a list
     * emptied by removals also empties the table. Errors are swallowed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (ImageSingleSelectorUtils.favoriteImages != null
                    && (ImageSingleSelectorUtils.favoriteImages.size() > 0 || favoritesRemoved)) {
                // favorite数据库逻辑
                SQLiteDatabase favoriteDatabase = DataBaseHelper.getInstance(ShowProductionImageActivity.this).getWritableDatabase();
                String sql1 = "DROP TABLE IF EXISTS favorite_table";
                favoriteDatabase.execSQL(sql1);
                // favorite_path is the primary key, so a second entry with the same path fails its
                // insert; SQLiteDatabase.insert reports that by returning -1 and does not throw.
                String sql2 = "CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);";
                favoriteDatabase.execSQL(sql2);
                int length = ImageSingleSelectorUtils.favoriteImages.size();
                for (int i = 0; i < length; i++) {
                    ContentValues values1 = new ContentValues();
                    values1.put("favorite_path", ImageSingleSelectorUtils.favoriteImages.get(i).getPath());
                    values1.put("favorite_time", ImageSingleSelectorUtils.favoriteImages.get(i).getTime());
                    values1.put("favorite_duration", ImageSingleSelectorUtils.favoriteImages.get(i).getDuration());
                    favoriteDatabase.insert("favorite_table", null, values1);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unregisters the receiver and stops the rate animation. IllegalArgumentException is caught
     * because unregistering a receiver that was never registered, as when onCreate failed early,
     * throws it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {

            }
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Back first closes the share panel if it is showing. Otherwise it leaves like the album
     * button, except that the non-gallery case simply finishes without opening the selector. Back
     * is always consumed by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0.0f, snackbarLayout.getHeight());
                anim.setDuration(400);
                anim.start();
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbarLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                    if (needReload || favoriteChanged) {
                        sendBroadcast(new Intent("reload_image_from_sdcard"));
                    }
                    ShowProductionImageActivity.this.finish();
                    overridePendingTransition(0, 2130771984);//直接从当前的Activity跳转到其它的Activity
                } else {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
                    ShowProductionImageActivity.this.finish();
                    overridePendingTransition(0, 2130771984);//直接从当前的Activity跳转到其它的Activity
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Gets a content Uri for an image file. An existing MediaStore row is looked up by DATA equal
     * to the absolute path, and for id 42 the result ends in "images/media/42". With no row, a new
     * one is inserted for a file that exists and its Uri returned. A missing file or any exception
     * gives null.
     */
    public Uri getImageContentUri(File imageFile) {
        try {
            String filePath = imageFile.getAbsolutePath();
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Video version of the lookup above, using the video table and base Uri, with the same
     * insert-if-missing and null-on-failure rules.
     */
    public Uri getVideoContentUri(File imageFile) {
        try {
            String filePath = imageFile.getAbsolutePath();
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, filePath);
                    return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs a single scan of one path. The steps must happen in this order: connect in the
     * constructor, scanFile once connected, disconnect when the scan completes.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scannerConnection;
        private String scanPath;

        public MediaScanner(Context context, String path) {
            scanPath = path;
            scannerConnection = new MediaScannerConnection(context, this);
            scannerConnection.connect();
        }

        public void onMediaScannerConnected() {
            scannerConnection.scanFile(scanPath, null);
        }

        public void onScanCompleted(String path, Uri uri) {
            scannerConnection.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 marks a return from the editor, and the result and data are not read. The
        // edited file's path comes instead from the preference that addEditedImage reads.
        if (2 == requestCode) {
            addEditedImage();
        }
    }
    /**
     * Picks up the editor's output from the "edit_video_path" preference and clears it, so each
     * result is used once. If the file exists it goes to the front of the strip and becomes
     * centered after 100 ms. If not, ".jpg" is swapped for ".png" and tried again, e.g.
     * "out/a.jpg" becomes "out/a.png". The gallery reload is broadcast whenever a path was
     * present, even if neither file exists.
     */
    public void addEditedImage() {
        String editVideoPath = PreferenceManager.getDefaultSharedPreferences(this).getString("edit_video_path", null);
        pendingPath = editVideoPath;
        if (editVideoPath != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_video_path", null).apply();
        }

        if (pendingPath == null)
            return;
        currentFile = new File(pendingPath);
        if (currentFile.exists()) {
            imagePaths.add(0, pendingPath);
            adapter.setPaths(imagePaths);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
            recyclerView.setAlpha(0f);//消失
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleHelper.setCurrentItemPos(0);
                    scaleHelper.attachToRecyclerView(recyclerView);
                    recyclerView.setAlpha(1f);//重新出现
                }
            }, 100);
        } else {
            // String.replace changes every ".jpg" in the path, including any in a folder name.
            pendingPath = pendingPath.replace(".jpg", ".png");
            currentFile = new File(pendingPath);

            if (currentFile.exists()) {
                imagePaths.add(0, pendingPath);
                adapter.setPaths(imagePaths);
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
                recyclerView.setAlpha(0f);//消失
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaleHelper.setCurrentItemPos(0);
                        scaleHelper.attachToRecyclerView(recyclerView);
                        recyclerView.setAlpha(1f);//重新出现
                    }
                }, 100);
            }
        }
        sendBroadcast(new Intent("reload_image_from_sdcard"));
    }

    /**
     * Same insert-at-front flow as addEditedImage, but the path comes from the
     * "refresh_video_shoot_image" broadcast rather than a preference.
     */
    public void addNewImage(String imagePath) {
        pendingPath = imagePath;
        if (pendingPath == null)
            return;
        currentFile = new File(pendingPath);
        if (currentFile.exists()) {
            imagePaths.add(0, pendingPath);
            adapter.setPaths(imagePaths);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
            recyclerView.setAlpha(0f);//消失
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleHelper.setCurrentItemPos(0);
                    scaleHelper.attachToRecyclerView(recyclerView);
                    recyclerView.setAlpha(1f);//重新出现
                }
            }, 100);
        } else {
            pendingPath = pendingPath.replace(".jpg", ".png");
            currentFile = new File(pendingPath);
            if (currentFile.exists()) {
                imagePaths.add(0, pendingPath);
                adapter.setPaths(imagePaths);
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
                recyclerView.setAlpha(0f);//消失
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaleHelper.setCurrentItemPos(0);
                        scaleHelper.attachToRecyclerView(recyclerView);
                        recyclerView.setAlpha(1f);//重新出现
                    }
                }, 100);
            }
        }
        sendBroadcast(new Intent("reload_image_from_sdcard"));
    }

    /**
     * Prefers the network country ISO in upper case, e.g. "us" becomes "US". When that is empty it
     * falls back to the default locale's country.
     */
    private void initCountry() {
        Locale locale = Locale.getDefault();
        String localCountryCode = locale.getCountry();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String currentCountryCode = tm.getNetworkCountryIso().toUpperCase();
        if ((currentCountryCode != null) && (currentCountryCode.length() > 0)) {
            this.countryCode = currentCountryCode;
        } else {
            this.countryCode = localCountryCode;
        }
    }

    /**
     * Classifies a path by substring. It matches ".jpg", ".png", ".bmp" and ".gif" in all-lower or
     * all-upper case, plus ".JPEG" and "jpeg". Mixed case such as ".Jpg", or other types such as
     * ".webp", return false, and the share code then sends those as video.
     */
    private boolean isImagePath(String imagePath) {
        if (imagePath.contains(".jpg") || imagePath.contains(".png") || imagePath.contains(".bmp") || imagePath.contains(".gif")
                || imagePath.contains(".JPG") || imagePath.contains(".PNG") || imagePath.contains(".BMP") || imagePath.contains(".GIF")
                || imagePath.contains(".JPEG") || imagePath.contains("jpeg")) {
            return true;
        }
        return false;
    }
}
