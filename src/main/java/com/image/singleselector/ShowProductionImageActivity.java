/*
 * Pages horizontally through a list of photo and video paths handed over by DataHolder. A bottom
 * bar acts on the current item: favorite, share, delete, edit, details, rate and navigation back
 * to the camera or album. The current item is always the index CardScaleHelper reports, which the
 * scroll listener re-evaluates whenever scrolling stops, and every action reads imagePaths at that
 * index. Favorites live in the static ImageSingleSelectorUtils.favoriteImages list: this screen
 * edits it in memory and rewrites the favorite_table database from it in onStop. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy lets other screens finish it,
 * toggle double-tap or start video playback, and leaving sends reload or finish broadcasts
 * depending on where the list came from.
 */
package com.image.singleselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.AppInfo;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.DialogUtils;
import com.base.common.utils.JudgePackNameUtils;
import com.image.singleselector.adapter.CardAdapter;
import com.image.singleselector.database.DataBaseHelper;
import com.image.singleselector.entry.DataHolder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.utils.DensityUtil;
import com.image.singleselector.utils.ImageSingleSelectorUtils;
import com.image.singleselector.view.CardScaleHelper;
import com.image.singleselector.view.SpeedRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class ShowProductionImageActivity extends Activity {
    /**
     * Country code shared by every instance: detectCountryCode fills it in onCreate and shareToApp
     * attaches it to its analytics event, so it holds whatever the most recently created instance
     * detected.
     */
    public static String countryCode;

    /**
     * initViews replaces this empty list with the one DataHolder.getPaths() returns. The delete
     * flow and refreshNewImage then edit it in place and push it back into the adapter, so the
     * list and the adapter stay index-aligned with CardScaleHelper's position.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private LinearLayout backButton;
    private LinearLayout favoriteButton;
    private LinearLayout albumButton;
    private LinearLayout shareButton;
    private LinearLayout deleteButton;
    private LinearLayout editButton;
    private LinearLayout detailButton;
    private LinearLayout rateButton;

    private ImageView rateImage;

    /**
     * Created in onResume for the rating icon's one-pass spin, except on API 24 and up for the one
     * manufacturer onResume checks. It stays null in that case, and onDestroy cancels it only when
     * it is set.
     */
    private ObjectAnimator rotateAnimator;

    private RelativeLayout backLayout;

    private SpeedRecyclerView recyclerView;

    private CardAdapter imageAdapter;
    /**
     * Source of the current index for every action. It must be created and attached in initViews
     * before any click or scroll callback runs. The icon update methods check it for null because
     * onResume can reach them.
     */
    private CardScaleHelper scaleHelper = null;
    private LinearLayoutManager layoutManager;

    /**
     * Read from the select_image_from_where extra. initViews calls equals on it, so a launch
     * without that extra throws there.
     */
    private String fromWhere = null;

    /**
     * Height divided by width in pixels, as a float: a 1080 x 1920 screen gives 1920 / 1080 =
     * 1.777…
     */
    private float screenRatio;

    /**
     * Index of the card to open on, from the select_position extra (0 if absent). It indexes the
     * list after initViews has possibly reversed it.
     */
    private int initialPosition = 0;

    /**
     * Folder handed back to ImageSingleSelectorUtils.startImageSelector when this screen returns
     * to the album picker, so the picker reopens on the same folder.
     */
    private String folderPath;

    /**
     * Mirrors the preference_location_tags setting, read once in onCreate. When true, the photo
     * detail dialog shows the address string stored in preferences under the file path.
     */
    private boolean showLocation;

    private Intent launchIntent;

    /**
     * Renders a millisecond timestamp string (the media store DATE_TAKEN) in the default time zone
     * for the details dialog.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat durationFormat;

    private Calendar calendar;

    /**
     * Reused by the background delete task and by refreshNewImage as scratch for the file being
     * checked.
     */
    private File currentFile;
    /**
     * Path of the item most recently looked at. The scroll listener, onResume, the icon updaters
     * and most click handlers rewrite it from the current index. shareToApp does not re-read the
     * index and shares whatever this holds.
     */
    private String currentPath;
    /**
     * Detail fields below are filled by the details dialog's cursor scan. They are instance
     * fields, so a field keeps its earlier value when no media store row matches the current path.
     */
    private String imageTitle;
    private String dateTaken;
    private String imageWidth;
    private String imageHeight;
    private String imageSize;
    private String imagePath;

    /**
     * Video length in milliseconds from the media store DURATION column, shown through
     * durationFormat.
     */
    private long videoDuration;

    /**
     * Set after a successful delete. The back and album handlers use it, together with
     * favoriteChanged, to decide whether to broadcast reload_image_from_sdcard. onPause and the
     * cancel button of the delete dialog clear it.
     */
    private boolean imageDeleted = false;

    /**
     * Set by each favorite toggle, adding or removing, so leaving tells the gallery to reload.
     */
    private boolean favoriteChanged;

    /** Set when a favorite is removed, so onStop writes the table even when it is left empty. */
    private boolean favoritesRemoved;

    /**
     * Written by the worker thread that onCreate starts and read by the share buttons on the main
     * thread. Each flag is false until checkInstalledShareApps has seen a matching package.
     */
    private boolean facebookInstalled;
    private boolean instagramInstalled;
    private boolean twitterInstalled;
    private boolean whatsappInstalled;
    private boolean linkedinInstalled;

    /**
     * Share panel that slides vertically by animating translationY between its own height and 0.
     * Several handlers test it for VISIBLE to decide whether back should close it or leave the
     * screen.
     */
    private LinearLayout snackbarLayout;

    private LinearLayout facebookButton;
    private LinearLayout instagramButton;
    private LinearLayout twitterButton;
    private LinearLayout whatsappButton;
    private LinearLayout linkedinButton;

    private LinearLayout moreButton;
    private LinearLayout downloadButton;

    private ImageView favoriteIcon;

    /**
     * One timestamp shared by most button handlers. A tap is handled only when more than 1000 ms
     * have passed since the last handled tap on any of them. Example: a handled tap at t = 5000
     * blocks every guarded button until t = 6001.
     */
    private long lastClickTime;

    private Random random = new Random();

    private BitmapFactory.Options bitmapOptions;

    /**
     * Static hook that the edit button calls with the current path. It is set through
     * setEditListener. When it is null, the call throws inside the edit handler's try and the tap
     * does nothing.
     */
    public static OpenEditListener editListener;

    private boolean isPending = false;
    private LinearLayout beautyButton;
    private ImageView beautyIcon;
    private ImageView editIcon;
    /**
     * Path that refreshNewImage looks for after a request-code-2 result. While it is null,
     * refreshNewImage returns at once.
     */
    private String capturedPath;

    /**
     * Handles the six actions added to the filter in onCreate. Every branch runs on the main
     * thread, so it can touch views directly.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("finish_production_activity")) {
                    // Also reached when this screen sends finish_production_activity itself, as
                    // onActivityResult does, because this receiver is registered for that action.
                    finish();
                } else if (action.equals("image_double_tab_enable")) {
                    // The pager's double-tap handling is switched on or off by these broadcasts
                    // from other components, presumably while a zoomable card needs taps for
                    // itself.
                    recyclerView.setDoubleTapEnabled(true);
                } else if (action.equals("image_double_tab_disable")) {
                    recyclerView.setDoubleTapEnabled(false);
                } else if (action.equals("play_video")) {
                    try {
                        // Only a current item whose path contains ".mp4" opens the video player.
                        // Any other path, or an index outside the list, is ignored. Exceptions are
                        // swallowed so a bad broadcast cannot crash the screen.
                        int position = scaleHelper.getCurrentPosition();
                        if (position >= 0 && position < imagePaths.size()) {
                            currentPath = imagePaths.get(position);
                            if (currentPath.contains(".mp4")) {
                                Intent playVideoIntent = new Intent(ShowProductionImageActivity.this, VideoActivity.class);
                                playVideoIntent.putExtra("saved_media_file", currentPath);
                                // CLEAR_TOP reuses an existing VideoActivity in the task instead
                                // of stacking a second one.
                                playVideoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(playVideoIntent);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                        }
                    } catch (Exception e) {
                        //something wrong
                    }
                } else if (action.equals("receiver_finish")) {
                    // Finishes this screen and passes finish_activity on to whichever other
                    // screens listen for it.
                    finish();
                    sendBroadcast(new Intent("finish_activity"));
                } else if (action.equals("dismiss_share_anima")) {
                    if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                        // Slides the share panel down by its own height over 300 ms and hides it
                        // when the slide ends. The listener is added after start(), which still
                        // works because the end event comes on a later frame.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
                        animator.setDuration(300);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbarLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and the full-screen flag must be requested before setContentView, or
        // the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Multiplying by 1.0f forces float division: 2340 / 1080 pixels gives 2.1666… rather than
        // the integer 2.
        screenRatio = 1.0f * getResources().getDisplayMetrics().heightPixels / (getResources().getDisplayMetrics().widthPixels);

        // The package name picks one of two layouts. Only the camera-X layout has the beauty views
        // that initViews and updateBeautyIcon use.
        if (!isCameraXVariant(this)) {
            setContentView(R.layout.activity_show_production_image_show);
        } else {
            setContentView(R.layout.activity_show_production_image_camera_x);
        }

        // Scanning installed packages is slow, so it runs off the main thread. Until the thread
        // finishes, every share flag is still false and the share buttons show the not-installed
        // toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //check the installed share apps
                checkInstalledShareApps();
            }
        }).start();

        // Views must be looked up before initClickListeners attaches listeners to them, so this
        // order is required.
        initViews();
        initClickListeners();

        // Drops the window background, since the full-screen layout draws over the whole window
        // anyway.
        getWindow().setBackgroundDrawable(null);

        // Each action listed here must have a matching branch in actionReceiver. An action not
        // added to the filter is never delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_production_activity");
        filter.addAction("image_double_tab_enable");
        filter.addAction("image_double_tab_disable");
        filter.addAction("play_video");
        filter.addAction("receiver_finish");
        filter.addAction("dismiss_share_anima");
        registerReceiver(actionReceiver, filter);

        //get the setting of location tags
        SharedPreferences sharedMain = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false when the user never set the preference, which hides the address line
        // in photo details.
        showLocation = sharedMain.getBoolean("preference_location_tags", false);

        // Yearly reset of the rating prompt state. On first run the stored day and year default to
        // today, so nothing resets. When the stored year is behind the current one, the prompt
        // flags are cleared, another component is told to reset its visit counter, and today is
        // stored so the reset runs once per year. Only the year is compared.
        if (!this.isCameraXVariant(this)) {
            calendar = Calendar.getInstance();
            long mDay = calendar.get(Calendar.DAY_OF_YEAR);
            long mYear = calendar.get(Calendar.YEAR);
            long showRateDialogDay = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_day", (int) mDay);
            long showRateDialogYear = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_year", (int) mYear);
            boolean shotRateDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_show_rate_dialog", false);
            boolean gotoGoogle = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_goto_google_play_rate", false);
            if (mYear > showRateDialogYear) {
                sendBroadcast(new Intent("reset_enter_production_activity_count"));
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_goto_google_play_rate", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
            }
        }

        // Runs last, after the layout and receivers are ready, and sets the static countryCode
        // used by later share events.
        this.detectCountryCode();
    }

    private void initViews() {
        // Both formats use the default locale. durationFormat renders a millisecond count as
        // minutes and seconds in UTC, as an elapsed time: 95,000 ms shows "01:35". The minutes
        // field wraps at 60.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        durationFormat = new SimpleDateFormat("mm:ss");
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The launching intent must carry select_image_from_where. select_position and
        // select_image_folder_path are optional.
        launchIntent = getIntent();
        fromWhere = launchIntent.getStringExtra("select_image_from_where");
        initialPosition = launchIntent.getIntExtra("select_position", 0);
        folderPath = launchIntent.getStringExtra("select_image_folder_path");
        imagePaths = DataHolder.getPaths();

        recyclerView = (SpeedRecyclerView) findViewById(R.id.recyclerview);
        backLayout = (RelativeLayout) findViewById(R.id.back_up_gallery);
        backButton = (LinearLayout) findViewById(R.id.back_to_main);
        favoriteButton = (LinearLayout) findViewById(R.id.favorite);
        albumButton = (LinearLayout) findViewById(R.id.album);
        shareButton = (LinearLayout) findViewById(R.id.share);
        deleteButton = (LinearLayout) findViewById(R.id.delete);
        editButton = (LinearLayout) findViewById(R.id.edit);
        detailButton = (LinearLayout) findViewById(R.id.detail);
        rateButton = (LinearLayout) findViewById(R.id.rate);
        rateImage = (ImageView) findViewById(R.id.rate_image);
        favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
        // These two views exist only in the camera-X layout. In the other layout they stay null,
        // and updateBeautyIcon returns before touching them.
        if (this.isCameraXVariant(this)) {
            beautyButton = (LinearLayout) findViewById(R.id.beauty);
            beautyIcon = (ImageView) findViewById(R.id.beauty_icon);
        }
        editIcon = (ImageView) findViewById(R.id.edit_icon);

        // With inJustDecodeBounds set, the next decodeFile call reads only the image header into
        // outWidth and outHeight without allocating pixels.
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        // Stores where the list came from so the back and album handlers, which run later, know
        // whether to return to the gallery with a reload or to go somewhere else. A launch from
        // main reverses the list in place, so initialPosition then counts from the other end.
        if (fromWhere.equals("select_image_from_main")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", false).apply();
            Collections.reverse(imagePaths);
        } else if (fromWhere.equals("select_image_from_gallery")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", true).apply();
        }

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // re-measuring itself on each data change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        imageAdapter = new CardAdapter(this, imagePaths);
        recyclerView.setAdapter(imageAdapter);

        // The starting card is set before attaching so the helper scrolls to initialPosition as
        // part of attachment.
        scaleHelper = new CardScaleHelper();
        scaleHelper.setCurrentItem(initialPosition);
        scaleHelper.attachToRecyclerView(recyclerView);

        // When the pager opens away from card 0, it stays invisible until the first idle scroll
        // state, which hides the jump from card 0 to the starting card.
        if (initialPosition != 0) {
            recyclerView.setAlpha(0.0f);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);

                switch (newState) {
                    // Idle is the only state handled. Dragging and settling leave the current item
                    // unchanged until the motion ends.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (recyclerView != null) {
                            recyclerView.setAlpha(1.0f);
                        }

                        // Chooses the centred card from the visible range. Some cases traced
                        // through the code: first 0, last 0 gives 0; first 0, last 1 gives 1;
                        // first 4, last 4 gives 4; first 3, last 5 gives 4, the middle of three
                        // cards.
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int endPos = layoutManager.findLastVisibleItemPosition();
                        if (firstPos == 0 && endPos == 0) {
                            scaleHelper.setCurrentItem(0);
                        } else if (firstPos == 0 && endPos == 1) {
                            scaleHelper.setCurrentItem(1);
                        } else {
                            if (firstPos == endPos) {
                                scaleHelper.setCurrentItem(endPos);
                            } else {
                                scaleHelper.setCurrentItem(firstPos + 1);
                            }
                        }

                        // The icons depend on the current path, so they are refreshed after every
                        // index change.
                        updateFavoriteIcon();
                        updateBeautyIcon();
                        updateEditIcon();
                        break;
                }

            }
        });

        snackbarLayout = (LinearLayout) findViewById(R.id.my_snackbar);

        instagramButton = (LinearLayout) findViewById(R.id.share_instagram);
        twitterButton = (LinearLayout) findViewById(R.id.share_twitter);
        whatsappButton = (LinearLayout) findViewById(R.id.share_whatsapp);
        facebookButton = (LinearLayout) findViewById(R.id.share_facebook);
        linkedinButton = (LinearLayout) findViewById(R.id.share_linkedin);
        moreButton = (LinearLayout) findViewById(R.id.share_more);
        downloadButton = (LinearLayout) findViewById(R.id.down_btn);

        // Starts the share panel hidden: it is made invisible, slid down by its height over 20 ms,
        // and set to GONE when the slide ends. The share button later makes it visible and slides
        // it back to 0.
        snackbarLayout.setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
        animator.setDuration(20);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                snackbarLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initClickListeners() {
        // Works like the hardware back key in onKeyDown. The first tap closes an open share panel.
        // Otherwise the tap leaves the screen. Unlike most buttons here, it does not use the
        // lastClickTime guard.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
                    animator.setDuration(400);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbarLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Returning to the gallery sets is_reload_image_from_sdcard, but broadcasts an
                    // immediate reload only when something was deleted or a favorite toggled since
                    // the last onPause.
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                                .putBoolean("is_reload_image_from_sdcard", true).apply();
                        if (imageDeleted || favoriteChanged) {
                            Intent reloadImageIntent = new Intent("reload_image_from_sdcard");
                            sendBroadcast(reloadImageIntent);
                        }
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    } else {
                        // Leaving toward the main screen clears the reload flag. The back event is
                        // logged only while new_user_statistics is still true, which is its
                        // default.
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                                .putBoolean("is_reload_image_from_sdcard", false).apply();
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                        if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true)) {
                            MobclickAgent.onEvent(ShowProductionImageActivity.this, "newuser_operation_para", "picture-back");
                        }
                    }
                }
            }
        });

        // Goes back to the camera. finish_activity is broadcast in both branches. When the
        // notification preference is on, start_main_activity is also sent so the main screen is
        // started again.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true)) {
                        MobclickAgent.onEvent(ShowProductionImageActivity.this, "newuser_operation_para", "picture-camera");
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("notification", false)) {
                        sendBroadcast(new Intent("finish_activity"));
                        sendBroadcast(new Intent("start_main_activity"));
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    } else {
                        sendBroadcast(new Intent("finish_activity"));
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Opens the album. A gallery launch goes back to the gallery the same way the back area
        // does. Any other launch reopens the album picker on folderPath and slides in from the
        // other side.
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true)) {
                        MobclickAgent.onEvent(ShowProductionImageActivity.this, "newuser_operation_para", "picture-albums2");
                    }
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_album");

                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                                .putBoolean("is_reload_image_from_sdcard", true).apply();
                        if (imageDeleted || favoriteChanged) {
                            Intent reloadImageIntent = new Intent("reload_image_from_sdcard");
                            sendBroadcast(reloadImageIntent);
                        }
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                                .putBoolean("is_reload_image_from_sdcard", false).apply();

                        // The selector is started before finish() so the new screen is already
                        // queued when this one closes.
                        ImageSingleSelectorUtils.startImageSelector(ShowProductionImageActivity.this, 1, true, 0, folderPath);
                        finish();
                        overridePendingTransition(R.anim.activity_in, 0);
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Toggles the current item in the static favorites list. It first scans the entire media
        // store table for a row whose DATA equals the path, to get DATE_ADDED (and DURATION for
        // .mp4). If the path is already a favorite, it is removed. Otherwise a new Image entry is
        // added and the icon animates.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    try {
                        if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true)) {
                            MobclickAgent.onEvent(ShowProductionImageActivity.this, "newuser_operation_para", "picture-favourate");
                        }
                        MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_clikc_collect");
                        Image image = new Image();
                        int position = scaleHelper.getCurrentPosition();
                        if (position >= 0 && position < imagePaths.size()) {
                            currentPath = imagePaths.get(position);
                            image.setPath(currentPath);
                            if (currentPath.contains(".mp4")) {
                                // Both values stay 0 when no row matches. If several rows match,
                                // the last one read wins, because the loop does not stop at the
                                // first.
                                long dateAdded = 0;
                                long duration = 0;
                                String[] proj = {MediaStore.Images.Media.DATA,
                                        MediaStore.Video.Media.DURATION,
                                        MediaStore.Images.Media.DATE_ADDED};
                                Cursor cursor = getContentResolver()
                                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                proj, null, null, null);
                                File file = new File(currentPath);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        if (file.getPath().equals(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)))) {
                                            dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                            duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                        }
                                    }
                                    cursor.close();
                                }
                                // Both branches add the entry the same way. A non-empty list is
                                // first searched for the path, and a match removes it and returns
                                // at once. That return also skips the lastClickTime update at the
                                // end, so a removal does not start the one-second lock.
                                if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                                    int size = ImageSingleSelectorUtils.favoriteImages.size();
                                    for (int i = 0; i < size; ++i) {
                                        if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(currentPath)) {
                                            ImageSingleSelectorUtils.favoriteImages.remove(i);
                                            favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                            favoriteChanged = true;
                                            favoritesRemoved = true;
                                            return;
                                        }
                                    }

                                    image.setTime(dateAdded);
                                    image.setDuration(duration);
                                    ImageSingleSelectorUtils.favoriteImages.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    favoriteChanged = true;

                                    // Adding pulses the icon. A removal only swaps the drawable
                                    // back.
                                    playFavoriteAnimation();
                                } else {
                                    image.setTime(dateAdded);
                                    image.setDuration(duration);
                                    ImageSingleSelectorUtils.favoriteImages.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    favoriteChanged = true;

                                    playFavoriteAnimation();
                                }
                            } else {
                                // Photos record only DATE_ADDED. Their duration is stored as 0,
                                // which is also how favorite_table keeps them.
                                long dateAdded = 0;
                                String[] proj = {MediaStore.Images.Media.DATA,
                                        MediaStore.Images.Media.DATE_ADDED};
                                Cursor cursor = getContentResolver()
                                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                proj, null, null, null);
                                File file = new File(currentPath);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        if (file.getPath().equals(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)))) {
                                            dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                        }
                                    }
                                    cursor.close();
                                }
                                if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                                    int size = ImageSingleSelectorUtils.favoriteImages.size();
                                    for (int i = 0; i < size; ++i) {
                                        if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(currentPath)) {
                                            ImageSingleSelectorUtils.favoriteImages.remove(i);
                                            favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                            favoriteChanged = true;
                                            favoritesRemoved = true;
                                            return;
                                        }
                                    }

                                    image.setTime(dateAdded);
                                    image.setDuration(0);
                                    ImageSingleSelectorUtils.favoriteImages.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    favoriteChanged = true;

                                    playFavoriteAnimation();
                                } else {
                                    image.setTime(dateAdded);
                                    image.setDuration(0);
                                    ImageSingleSelectorUtils.favoriteImages.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    favoriteChanged = true;

                                    playFavoriteAnimation();
                                }
                            }
                        }
                    } catch (Exception e) {
                        //something wrong
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Each share-target button has the same shape. It logs which target was tapped, then calls
        // shareToApp with that package only when the background scan found it. Otherwise it shows
        // a toast. The toast is wrapped because ToastCompat may throw on some window states.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "facebook");
                    if (facebookInstalled) {
                        // shareToApp shares currentPath as last set by the scroll listener or an
                        // icon update. It does not read the index again.
                        shareToApp("com.facebook.katana");
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //something wrong
                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "instagram");
                    if (instagramInstalled) {
                        shareToApp("com.instagram.android");
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //something wrong
                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "twitter");
                    if (twitterInstalled) {
                        shareToApp("com.twitter.android");
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //something wrong
                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "whatsapp");
                    if (whatsappInstalled) {
                        shareToApp("com.whatsapp");
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //something wrong
                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "linkedin");
                    if (linkedinInstalled) {
                        shareToApp("com.linkedin.android");
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //something wrong
                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "more");
                    int position = scaleHelper.getCurrentPosition();
                    if (position >= 0 && position < imagePaths.size()) {
                        try {
                            currentPath = imagePaths.get(position);
                            if (!isImageFile(currentPath)) {
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                File file = new File(currentPath);
                                if (file.exists() && file.isFile()) {
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, getVideoUri(file));
                                    } else {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    }
                                }
                                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                share.putExtra(Intent.EXTRA_TEXT, "");
                                // NEW_TASK lets the chosen app start in its own task rather than
                                // on top of this screen.
                                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                            } else {
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                File file = new File(currentPath);
                                if (file.exists() && file.isFile()) {
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        share.setType("image/*");
                                        share.putExtra(Intent.EXTRA_STREAM, getImageUri(file));
                                    } else {
                                        share.setType("image/*");
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    }
                                }
                                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                share.putExtra(Intent.EXTRA_TEXT, "");
                                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                            }
                        } catch (Exception e) {
                            //something wrong
                        }
                    } else {
                        // An index outside the list, for example after the last item was removed,
                        // shows the generic error toast.
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //something wrong
                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Despite its id, this button only slides the share panel closed over 350 ms.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
                    animator.setDuration(350);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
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

        // Shows the share panel: it is made visible first, so the slide from its height up to 0
        // over 350 ms is drawn.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true)) {
                        MobclickAgent.onEvent(ShowProductionImageActivity.this, "newuser_operation_para", "picture-share");
                    }
                    snackbarLayout.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share");

                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", snackbarLayout.getHeight(), 0);
                    animator.setDuration(350);
                    animator.start();

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Asks for confirmation before deleting the current item. The dialog text depends on
        // whether the path contains ".mp4". Confirming runs the delete on a background task and
        // updates the pager on the main thread.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_delete");

                    int position = scaleHelper.getCurrentPosition();
                    if (position >= 0 && position < imagePaths.size()) {
                        currentPath = imagePaths.get(position);
                        View dialogView = View.inflate(ShowProductionImageActivity.this, R.layout.single_dialog_delete, null);
                        TextView mDeleteMsg = (TextView) dialogView.findViewById(R.id.delete_msg);
                        TextView mCancel = (TextView) dialogView.findViewById(R.id.cancel);
                        TextView mDelete = (TextView) dialogView.findViewById(R.id.delete);
                        if (currentPath.contains(".mp4")) {
                            mDeleteMsg.setText(R.string.delete_video);
                        } else {
                            mDeleteMsg.setText(R.string.delete_photo);
                        }

                        final Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        // Looks up the platform title divider by name so its line can be made
                        // transparent. When the theme has no such view, the lookup yields null and
                        // nothing changes.
                        View child = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                        if (child != null) {
                            child.setBackgroundColor(0x00000000);
                        }
                        mCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                imageDeleted = false;
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    //something wrong
                                }
                            }
                        });
                        mDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Posting with a 0 ms delay defers the dismiss and task start
                                // until after the current click has been handled.
                                dialog.getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            //something wrong
                                        }
                                        try {
                                            // doInBackground does the file and media store work
                                            // off the main thread. onPostExecute, on the main
                                            // thread, hands the result to onDeleteResult, which
                                            // changes the list and views.
                                            new AsyncTask<Void, Void, Boolean>() {
                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                }

                                                @Override
                                                protected Boolean doInBackground(Void... voids) {
                                                    return deleteFile();
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean result) {
                                                    onDeleteResult(result);
                                                }

                                                // Finds the media store row whose DATA equals the
                                                // file path and deletes it by _ID, from the video or
                                                // the image table depending on ".mp4". Then it asks
                                                // the scanner to rescan the path, deletes the file,
                                                // and drops any preference stored under the path
                                                // (the location text shown in details). It returns
                                                // true once the file existed and no exception was
                                                // thrown.
                                                protected Boolean deleteFile() {
                                                    Boolean result = false;
                                                    try {
                                                        if (currentPath.contains(".mp4")) {
                                                            currentFile = new File(currentPath);
                                                            if (currentFile.exists()) {
                                                                String[] proj = {MediaStore.Images.Media._ID,
                                                                        MediaStore.Images.Media.DATA};
                                                                Cursor cursor = getContentResolver()
                                                                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                                proj, null, null, null);
                                                                if (cursor != null) {
                                                                    while (cursor.moveToNext()) {
                                                                        // getString on a row with a null DATA would throw
                                                                        // here. The surrounding catch then ends the delete
                                                                        // with result false.
                                                                        if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)).equals(currentFile.getPath())) {
                                                                            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                                                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns._ID + "=" + id, null);
                                                                            break;
                                                                        }
                                                                    }
                                                                    cursor.close();
                                                                }
                                                                // The scanner connects on its own and later scans
                                                                // the path, so the media store catches up with the
                                                                // removal without this task waiting.
                                                                new MediaScanner(getApplicationContext(), currentFile.getPath());
                                                                currentFile.delete();
                                                                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                                                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(currentPath).apply();
                                                                }

                                                                result = true;
                                                            } else {
                                                                try {
                                                                    dialog.dismiss();
                                                                } catch (Exception e) {
                                                                    //something wrong
                                                                }
                                                            }
                                                        } else {
                                                            currentFile = new File(currentPath);
                                                            if (currentFile.exists()) {
                                                                String[] proj = {MediaStore.Images.Media._ID,
                                                                        MediaStore.Images.Media.DATA};
                                                                Cursor cursor = getContentResolver()
                                                                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                                proj, null, null, null);
                                                                if (cursor != null) {
                                                                    while (cursor.moveToNext()) {
                                                                        if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)).equals(currentFile.getPath())) {
                                                                            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                                                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns._ID + "=" + id, null);
                                                                            break;
                                                                        }
                                                                    }
                                                                    cursor.close();
                                                                }
                                                                new MediaScanner(getApplicationContext(), currentFile.getPath());
                                                                currentFile.delete();
                                                                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                                                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(currentPath).apply();
                                                                }

                                                                result = true;
                                                            } else {
                                                                try {
                                                                    dialog.dismiss();
                                                                } catch (Exception e) {
                                                                    //something wrong
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        //something wrong
                                                    }

                                                    return result;
                                                }

                                                // position is the index captured when the delete
                                                // button was tapped. With more than one item, the
                                                // path is removed. If it was the last index, the
                                                // adapter is reset and, after 100 ms, the helper is
                                                // re-attached one card back. Example: 3 items,
                                                // position 2 → 2 items, the current card becomes 1.
                                                // Deleting index 0 of 3 just notifies, and the next
                                                // item slides into index 0. With one item left, the
                                                // screen closes and the album picker reopens.
                                                protected void onDeleteResult(Boolean result) {
                                                    super.onPostExecute(result);

                                                    try {
                                                        if (result) {
                                                            if (imagePaths != null && imagePaths.size() > 1) {
                                                                if (position == imagePaths.size() - 1) {
                                                                    imagePaths.remove(position);
                                                                    imageAdapter.setPaths(imagePaths);
                                                                    imageAdapter.notifyDataSetChanged();
                                                                    recyclerView.setAdapter(imageAdapter);

                                                                    // The pager is hidden during re-attachment only when
                                                                    // more than one card remains. The delayed runnable
                                                                    // makes it visible again either way.
                                                                    if (imagePaths.size() > 1) {
                                                                        recyclerView.setAlpha(0.0f);
                                                                    }

                                                                    recyclerView.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            scaleHelper.setCurrentItem(position - 1);
                                                                            scaleHelper.attachToRecyclerView(recyclerView);
                                                                            recyclerView.setAlpha(1.0f);
                                                                        }
                                                                    }, 100);
                                                                } else {
                                                                    imagePaths.remove(position);
                                                                    imageAdapter.setPaths(imagePaths);
                                                                    imageAdapter.notifyDataSetChanged();
                                                                }
                                                            } else {
                                                                // Deleting the only item leaves nothing to show, so
                                                                // other screens are told to finish, this one
                                                                // finishes, and the album picker opens on
                                                                // folderPath.
                                                                sendBroadcast(new Intent("finish_activity"));
                                                                finish();
                                                                ImageSingleSelectorUtils.startImageSelector(ShowProductionImageActivity.this, 1, true, 0, folderPath);
                                                            }

                                                            // Marks the deletion so leaving toward the gallery
                                                            // broadcasts a reload. This is also set on the
                                                            // branch that finishes the screen.
                                                            imageDeleted = true;

                                                            // A deleted file must not stay in favorites. Its
                                                            // entry is removed and favoritesRemoved is set, so
                                                            // onStop rewrites the table even when the list ends
                                                            // up empty.
                                                            if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                                                                int size = ImageSingleSelectorUtils.favoriteImages.size();
                                                                for (int i = 0; i < size; ++i) {
                                                                    if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(currentPath)) {
                                                                        ImageSingleSelectorUtils.favoriteImages.remove(i);
                                                                        favoritesRemoved = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            // The current index may now point at a different
                                                            // path, so the icons are recomputed.
                                                            updateFavoriteIcon();
                                                            updateEditIcon();
                                                        }
                                                    } catch (Exception e) {
                                                        //something wrong
                                                    }
                                                }
                                            }.execute();
                                        } catch (Exception e) {
                                            //something wrong
                                        }
                                    }
                                }, 0);
                            }
                        });

                        // Window attributes are changed after show(), once the dialog window
                        // exists. Width becomes 330 dp converted to pixels. The back key cancels
                        // the dialog, but touches outside it do not.
                        try {
                            dialog.show();
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            lp.width = Math.round(DensityUtil.dpToPx(ShowProductionImageActivity.this, 330));
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.CENTER_VERTICAL;
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setAttributes(lp);
                        } catch (Exception e) {
                            //something wrong
                        }
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //something wrong
                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        isCameraXVariant(this);

        // Hands the single current path, wrapped in a list, to the static editListener. Any
        // exception, including one from a null listener, is swallowed, and the tap still counts
        // for the one-second lock.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    Log.d("ShowProductionImage", "onClick: mImagePaths，" + imagePaths.size());
                    try {
                        int position = scaleHelper.getCurrentPosition();
                        if (position >= 0 && position < imagePaths.size()) {
                            currentPath = imagePaths.get(position);
                            Log.d("ShowProductionImage", "onClick: mFilePath," + currentPath);
                            if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true)) {
                                MobclickAgent.onEvent(ShowProductionImageActivity.this, "newuser_operation_para", "picture-edit");
                            }
                            MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_cilck_edit");

                            ArrayList<String> filePaths = new ArrayList<>();
                            filePaths.add(currentPath);
                            editListener.onOpenEdit(ShowProductionImageActivity.this, filePaths);
                        }
                    } catch (Exception e) {
                        //something wrong
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Shows file details for the current item. Videos take every field from the media store
        // row. Photos take width and height from decoding the file header and the rest from the
        // image table. Both scan the whole table and compare DATA with the path.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true)) {
                        MobclickAgent.onEvent(ShowProductionImageActivity.this, "newuser_operation_para", "picture-information");
                    }
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_info");

                    int position = scaleHelper.getCurrentPosition();
                    if (position >= 0 && position < imagePaths.size()) {
                        currentPath = imagePaths.get(position);
                        if (currentPath.contains(".mp4")) {
                            String[] proj = {MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.SIZE,
                                    MediaStore.Video.Media.WIDTH,
                                    MediaStore.Video.Media.HEIGHT,
                                    MediaStore.Video.Media.DURATION,
                                    MediaStore.Video.Media.DATE_TAKEN};
                            Cursor cursor = getContentResolver()
                                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            proj, null, null, null);
                            File file = new File(currentPath);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    // Only a row whose DATA equals the path overwrites the fields.
                                    // Without a match, the values from the previous details dialog
                                    // remain.
                                    if (file.getPath().equals(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)))) {
                                        imageTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                                        dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                        imageSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                                        imageWidth = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                                        imageHeight = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                                        videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                        imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    }
                                }
                                cursor.close();
                            }

                            View dialogView = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_image_detail_show, null);
                            TextView detailTitle = (TextView) dialogView.findViewById(R.id.title);
                            TextView detailAddress = (TextView) dialogView.findViewById(R.id.detail_address);
                            detailAddress.setVisibility(View.GONE);
                            TextView detailTime = (TextView) dialogView.findViewById(R.id.time);
                            TextView detailWidth = (TextView) dialogView.findViewById(R.id.width);
                            TextView detailHeight = (TextView) dialogView.findViewById(R.id.height);
                            TextView detailDuration = (TextView) dialogView.findViewById(R.id.duration);
                            detailDuration.setVisibility(View.VISIBLE);
                            TextView detailSize = (TextView) dialogView.findViewById(R.id.size);
                            TextView detailPath = (TextView) dialogView.findViewById(R.id.path);
                            LinearLayout okButton = (LinearLayout) dialogView.findViewById(R.id.ok);
                            // Cuts the name at its last dot, so "clip.final.mp4" shows as
                            // "clip.final". A name without a dot is shown unchanged.
                            if (imageTitle != null && imageTitle.contains(".")) {
                                imageTitle = imageTitle.substring(0, imageTitle.lastIndexOf("."));
                            }
                            detailTitle.setText(getResources().getString(R.string.image_title) + ": " + imageTitle);
                            try {
                                // DATE_TAKEN is a millisecond count kept as a string. A null or
                                // non-numeric value makes Long.valueOf throw
                                // NumberFormatException, and the line then shows "failure".
                                detailTime.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                            } catch (Resources.NotFoundException | NumberFormatException e) {
                                detailTime.setText(getResources().getString(R.string.image_time) + ": failure");
                            }
                            detailWidth.setText(getResources().getString(R.string.image_width) + ": " + imageWidth);
                            detailHeight.setText(getResources().getString(R.string.image_height) + ": " + imageHeight);
                            // Formats the millisecond duration through the UTC mm:ss formatter. A
                            // duration of 0 shows as 00:00.
                            detailDuration.setText(getResources().getString(R.string.video_duration) + ": " + durationFormat.format(new Date(videoDuration)));

                            // SIZE is in bytes and both divisions are integer. 3,500,000 bytes
                            // gives 3417 KB, which exceeds 1024, so "3 MB" is shown. 800,000 bytes
                            // shows "781 KB". Up to 1,049,599 bytes the KB form is used (at most
                            // "1024 KB").
                            if (imageSize != null) {
                                if (Long.valueOf(imageSize) / 1024 > 1024) {
                                    detailSize.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(imageSize) / 1024 / 1024 + " MB");
                                } else {
                                    detailSize.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(imageSize) / 1024 + " KB");
                                }
                            } else {
                                detailSize.setText(getResources().getString(R.string.image_size) + ": failure");
                            }
                            detailPath.setText(getResources().getString(R.string.image_path) + ": " + imagePath);

                            final Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            View child = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                            if (child != null) {
                                child.setBackgroundColor(0x00000000);
                            }

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            try {
                                dialog.show();
                                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                lp.width = Math.round(DensityUtil.dpToPx(ShowProductionImageActivity.this, 330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //something wrong
                            }
                        } else {
                            // Decodes only the header to read width and height, so the photo's
                            // pixels are never loaded just to show its size.
                            BitmapFactory.decodeFile(currentPath, bitmapOptions);
                            imageWidth = String.valueOf(bitmapOptions.outWidth);
                            imageHeight = String.valueOf(bitmapOptions.outHeight);
                            bitmapOptions.inJustDecodeBounds = false;

                            String[] proj = {MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.SIZE,
                                    MediaStore.Images.Media.DATE_TAKEN};
                            Cursor cursor = getContentResolver()
                                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            proj, null, null, null);
                            File file = new File(currentPath);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    // The photo scan skips rows with a null DATA before comparing.
                                    // The video scan compares the other way round, so a null there
                                    // simply fails equals.
                                    if (filePath != null && filePath.equals(file.getPath())) {
                                        imageTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                                        dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                                        imageSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                                        imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    }
                                }
                                cursor.close();
                            }

                            View dialogView = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_image_detail_show, null);
                            TextView detailTitle = (TextView) dialogView.findViewById(R.id.title);
                            TextView detailTime = (TextView) dialogView.findViewById(R.id.time);
                            TextView detailAddress = (TextView) dialogView.findViewById(R.id.detail_address);
                            TextView detailWidth = (TextView) dialogView.findViewById(R.id.width);
                            TextView detailHeight = (TextView) dialogView.findViewById(R.id.height);
                            TextView detailDuration = (TextView) dialogView.findViewById(R.id.duration);
                            detailDuration.setVisibility(View.GONE);
                            TextView detailSize = (TextView) dialogView.findViewById(R.id.size);
                            TextView detailPath = (TextView) dialogView.findViewById(R.id.path);
                            LinearLayout okButton = (LinearLayout) dialogView.findViewById(R.id.ok);
                            if (imageTitle != null && imageTitle.contains(".")) {
                                imageTitle = imageTitle.substring(0, imageTitle.lastIndexOf("."));
                            }
                            detailTitle.setText(getResources().getString(R.string.image_title) + ": " + imageTitle);
                            try {
                                detailTime.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                            } catch (Resources.NotFoundException | NumberFormatException e) {
                                detailTime.setText(getResources().getString(R.string.image_time) + ": failure");
                            }
                            // The address is read from preferences under the file path, the same
                            // key the delete flow removes. image_no_address is the fallback when
                            // nothing was saved.
                            if (showLocation) {
                                detailAddress.setVisibility(View.VISIBLE);
                                detailAddress.setText(getResources().getString(R.string.image_address)
                                        + ": " + PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(currentPath,
                                        getResources().getString(R.string.image_no_address)));
                            } else {
                                detailAddress.setVisibility(View.GONE);
                            }
                            detailWidth.setText(getResources().getString(R.string.image_width) + ": " + imageWidth);
                            detailHeight.setText(getResources().getString(R.string.image_height) + ": " + imageHeight);

                            if (imageSize != null) {
                                if (Long.valueOf(imageSize) / 1024 > 1024) {
                                    detailSize.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(imageSize) / 1024 / 1024 + " MB");
                                } else {
                                    detailSize.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(imageSize) / 1024 + " KB");
                                }
                            } else {
                                detailSize.setText(getResources().getString(R.string.image_size) + ": failure");
                            }
                            detailPath.setText(getResources().getString(R.string.image_path) + ": " + imagePath);

                            final Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            View child = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                            if (child != null) {
                                child.setBackgroundColor(0x00000000);
                            }

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            try {
                                dialog.show();
                                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                lp.width = Math.round(DensityUtil.dpToPx(ShowProductionImageActivity.this, 330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //something wrong
                            }
                        }
                    } else {
                        try {
                            ToastCompat.makeText(ShowProductionImageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //something wrong
                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Opens the rating dialog on demand, passing false to showRateDialog.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true)) {
                        MobclickAgent.onEvent(ShowProductionImageActivity.this, "newuser_operation_para", "picture-rate");
                    }
                    showRateDialog(false);

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    // shares the current file with the given app package
    private void shareToApp(String packageName) {
        try {
            if (currentPath != null) {
                if (!isImageFile(currentPath)) {
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    File file = new File(currentPath);
                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            share.setType("video/*");
                            share.putExtra(Intent.EXTRA_STREAM, getVideoUri(file));
                        } else {
                            share.setType("video/*");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                    share.putExtra(Intent.EXTRA_TEXT, "");
                    share.setPackage(packageName);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                } else {
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    File file = new File(currentPath);
                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, getImageUri(file));
                        } else {
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                    share.putExtra(Intent.EXTRA_TEXT, "");
                    share.setPackage(packageName);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                }

                MobclickAgent.onEvent(this, "main_share_country_para", countryCode);
            }
        } catch (Exception e) {
            //something wrong
        }
    }

    /**
     * Connects to the media scanner, scans one path once connected, and disconnects when the scan
     * completes. Nothing else refers to an instance, which lives only as long as the scanner
     * connection.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mediaScanner;
        private String filePath;

        public MediaScanner(Context context, String path) {
            this.filePath = path;
            mediaScanner = new MediaScannerConnection(context, this);
            // connect() returns immediately. The scan starts later from onMediaScannerConnected,
            // so the caller does not wait for it.
            mediaScanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mediaScanner.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            mediaScanner.disconnect();
        }
    }

    /**
     * Runs on the worker thread started in onCreate. It replaces the static
     * ConfigUtils.appInfos list and sets the per-app flags. Until it finishes, the share
     * buttons treat every app as not installed and show the toast instead. Matching is a substring
     * test on the package name, so "com.whatsapp.extra" also sets whatsappInstalled.
     * OutOfMemoryError is caught along with other exceptions.
     */
    public void checkInstalledShareApps() {
        try {
            if (ConfigUtils.appInfos != null && ConfigUtils.appInfos.size() > 0) {
                ConfigUtils.appInfos.clear();
            }

            // The static list is shared with other code through ConfigUtils. It is cleared first
            // and then replaced by a fresh scan, so readers see the current install set once this
            // finishes.
            ConfigUtils.appInfos = ConfigUtils.getInstalledApps(getApplicationContext());
            if (ConfigUtils.appInfos != null && ConfigUtils.appInfos.size() > 0) {
                for (AppInfo app : ConfigUtils.appInfos) {
                    if (app.getPackageName().contains("com.facebook.katana")) {
                        facebookInstalled = true;
                    }
                }
                for (AppInfo app : ConfigUtils.appInfos) {
                    if (app.getPackageName().contains("com.instagram.android")) {
                        instagramInstalled = true;
                    }
                }
                for (AppInfo app : ConfigUtils.appInfos) {
                    if (app.getPackageName().contains("com.twitter.android")) {
                        twitterInstalled = true;
                    }
                }
                for (AppInfo app : ConfigUtils.appInfos) {
                    if (app.getPackageName().contains("com.whatsapp")) {
                        whatsappInstalled = true;
                    }
                }
                for (AppInfo app : ConfigUtils.appInfos) {
                    if (app.getPackageName().contains("com.linkedin.android")) {
                        linkedinInstalled = true;
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            //something wrong
        }
    }

    /**
     * Shows the rating dialog. The go-rate area opens this package's store page through
     * DialogUtils.openAppStore and then dismisses the dialog. The isAuto argument is not read in
     * the shown body.
     */
    private void showRateDialog(boolean isAuto) {
        MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_like");
        View dialogView = View.inflate(this, R.layout.dialog_mix_prime_rate, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View child = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (child != null) {
            child.setBackgroundColor(0x00000000);
        }

        TextView detailTitle = (TextView) dialogView.findViewById(R.id.detail_title);
        TextView detailText = (TextView) dialogView.findViewById(R.id.detail_text);
        RelativeLayout goRate = (RelativeLayout) dialogView.findViewById(R.id.go_rate);
        // Fonts come from two asset folders. If either is missing, createFromAsset throws, the
        // catch keeps the default typeface, and the dialog still shows.
        try {
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            detailTitle.setTypeface(typeFace);
            Typeface typeFace2 = Typeface.createFromAsset(getAssets(), "google_font/Roboto-Regular.ttf");
            detailText.setTypeface(typeFace2);
        } catch (Exception e) {
            //something wrong
        }
        goRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.openAppStore(ShowProductionImageActivity.this, getPackageName());
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = Math.round(DensityUtil.dpToPx(this, 330));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            //something wrong
        }
    }

    /**
     * The camera-X variant is decided only by this app's package name, through
     * JudgePackNameUtils.isCameraX. The layout, the beauty icon and the edit icon all depend on
     * it.
     */
    private boolean isCameraXVariant(Activity activity) {
        String packageName = activity.getPackageName();
        return JudgePackNameUtils.isCameraX(packageName);
    }

    private boolean isImageFile(String path) {
        String[] filetypes = {".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", ".JPEG", "jpeg"};
        for (String type : filetypes) {
            if (path.contains(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking for the analytics library starts here and is ended in onPause.
        MobclickAgent.onPageStart("ShowProductionImageActivity");
        MobclickAgent.onResume(this);
        // The spin is skipped on API 24 and up for the one manufacturer this checks. Elsewhere it
        // runs on every resume.
        if (Build.VERSION.SDK_INT < 24 || !Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            // Rotates the rating icon about its vertical axis through 360 degrees in 60-degree
            // keyframes over 2 s. With repeat count 0 it runs once per resume.
            rotateAnimator = ObjectAnimator.ofFloat(rateImage, "rotationY", 0, 60, 120, 180, 240, 300, 360);
            rotateAnimator.setDuration(2000);
            rotateAnimator.setRepeatCount(0);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimator.start();
        }

        // Favorites and the list may have changed in another screen while this one was paused, so
        // all three icons are recomputed.
        updateFavoriteIcon();
        updateBeautyIcon();
        updateEditIcon();
    }

    /**
     * Linear search of the static favorites list for the current path, choosing the selected or
     * the default heart. As a side effect, it also sets currentPath to the current item.
     */
    public void updateFavoriteIcon() {
        if (scaleHelper != null) {
            int position = scaleHelper.getCurrentPosition();
            if (position >= 0 && position < imagePaths.size()) {
                currentPath = imagePaths.get(position);
                if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                    int size = ImageSingleSelectorUtils.favoriteImages.size();
                    for (int i = 0; i < size; ++i) {
                        if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(currentPath)) {
                            favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            return;
                        }
                    }
                    favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                } else {
                    favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                }
            }
        }
    }

    /**
     * Only the camera-X layout has a beauty icon. It shows the disabled drawable for ".mp4" items
     * and the normal one otherwise.
     */
    public void updateBeautyIcon() {
        if (!isCameraXVariant(this)) {
            return;
        }
        if (scaleHelper != null) {
            int position = scaleHelper.getCurrentPosition();
            if (position >= 0 && position < imagePaths.size()) {
                currentPath = imagePaths.get(position);
                if (currentPath.contains(".mp4")) {
                    beautyIcon.setImageResource(R.drawable.beauty_icon_disabled);
                } else {
                    beautyIcon.setImageResource(R.drawable.beauty_icon);
                }
            }
        }
    }

    /**
     * Videos always get the plain edit icon. Photos get the variant's own icon.
     */
    public void updateEditIcon() {
        if (scaleHelper != null) {
            int position = scaleHelper.getCurrentPosition();
            if (position >= 0 && position < imagePaths.size()) {
                currentPath = imagePaths.get(position);
                if (currentPath.contains(".mp4")) {
                    editIcon.setImageResource(R.drawable.edit_icon);
                } else {
                    if (!isCameraXVariant(this)) {
                        editIcon.setImageResource(R.drawable.edit_icon);
                    } else {
                        editIcon.setImageResource(R.drawable.camera_x_edit_icon);
                    }
                }
            }
        }
    }

    /**
     * Scales the heart from 1 to 1.5 and back on both axes together over 500 ms.
     */
    public void playFavoriteAnimation() {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(favoriteIcon, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(favoriteIcon, "scaleY", 1f, 1.5f, 1f);
        animSet.play(animator1).with(animator2);
        animSet.setDuration(500);
        animSet.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("ShowProductionImageActivity");
        MobclickAgent.onPause(this);

        // Clearing these on pause limits the reload broadcast to changes made since the last
        // resume. The back handlers read them before finish() leads to onPause.
        imageDeleted = false;
        favoriteChanged = false;
    }

    /**
     * Rewrites the whole favorites table from the static list each time the screen stops. The
     * table is dropped, recreated and refilled. The rewrite runs while the list has entries, or
     * after a favorite was removed here, so emptying the list empties the table.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            if (ImageSingleSelectorUtils.favoriteImages != null
                    && (ImageSingleSelectorUtils.favoriteImages.size() > 0 || favoritesRemoved)) {
                DataBaseHelper mDbHelper = DataBaseHelper.getInstance(this);
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                // The table is rebuilt from scratch each time, so rows of entries removed from the
                // list disappear. The varchar(20) length is not enforced by SQLite, so longer
                // paths are stored whole. Because the path is the primary key, a duplicate path
                // makes insert return -1 rather than throw.
                db.execSQL("DROP TABLE IF EXISTS favorite_table");
                db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
                int size = ImageSingleSelectorUtils.favoriteImages.size();
                for (int i = 0; i < size; ++i) {
                    ContentValues values = new ContentValues();
                    values.put("favorite_path", ImageSingleSelectorUtils.favoriteImages.get(i).getPath());
                    values.put("favorite_time", ImageSingleSelectorUtils.favoriteImages.get(i).getTime());
                    values.put("favorite_duration", ImageSingleSelectorUtils.favoriteImages.get(i).getDuration());
                    db.insert("favorite_table", null, values);
                }
            }
        } catch (Exception e) {
            //something wrong
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            // Pairs with registerReceiver in onCreate. The receiver field is never reassigned, so
            // this always runs.
            unregisterReceiver(actionReceiver);
        }

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout,
                            "translationY", 0, snackbarLayout.getHeight());
                    animator.setDuration(400);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbarLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                                .putBoolean("is_reload_image_from_sdcard", true).apply();
                        if (imageDeleted || favoriteChanged) {
                            Intent reloadImageIntent = new Intent("reload_image_from_sdcard");
                            sendBroadcast(reloadImageIntent);
                        }
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                                .putBoolean("is_reload_image_from_sdcard", false).apply();
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                        if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true)) {
                            MobclickAgent.onEvent(ShowProductionImageActivity.this, "newuser_operation_para", "picture-back");
                        }
                    }
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Returns the content URI of the image row whose DATA equals the file's absolute path, built
     * by appending its _ID, so _ID 42 ends in ".../images/media/42". When no row exists but the
     * file does, a new row holding only DATA is inserted and its URI returned. A missing file
     * gives null.
     */
    public Uri getImageUri(File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            if (cursor != null) {
                cursor.close();
            }
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Video version of getImageUri with the same lookup, insert and null rules. Any exception,
     * such as a refused insert, also gives null, so the share intent then goes out without a
     * usable stream.
     */
    public Uri getVideoUri(File file) {
        try {
            String filePath = file.getAbsolutePath();
            Cursor cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                if (cursor != null) {
                    cursor.close();
                }
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, filePath);
                    return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            //something wrong
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 is handled. The new capture is added first, and then, unless
        // resultCode is 17, this screen and the listening ones are finished through broadcasts,
        // which this screen's own receiver also catches.
        if (2 == requestCode) {
            refreshNewImage();
            if (resultCode != 17) {
                sendBroadcast(new Intent("finish_production_activity"));
                sendBroadcast(new Intent("finish_activity"));
            }
        }
    }

    /**
     * Adds capturedPath to the front of the pager when the file exists. Otherwise it tries the
     * same path with every ".jpg" replaced by ".png", and stores that change in capturedPath. The
     * pager is hidden, re-attached at card 0 after 100 ms, then shown. The reload broadcast is
     * sent whenever capturedPath was non-null, even if neither file was found.
     */
    public void refreshNewImage() {
        if (capturedPath == null) return;
        currentFile = new File(capturedPath);
        if (currentFile.exists()) {
            imagePaths.add(0, capturedPath);
            imageAdapter.setPaths(imagePaths);
            imageAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(imageAdapter);

            recyclerView.setAlpha(0.0f);

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleHelper.setCurrentItem(0);
                    scaleHelper.attachToRecyclerView(recyclerView);
                    recyclerView.setAlpha(1.0f);
                }
            }, 100);
        } else {
            // String.replace changes every occurrence, so a folder name containing ".jpg" changes
            // too.
            capturedPath = capturedPath.replace(".jpg",".png");
            currentFile = new File(capturedPath);
            if (currentFile.exists()) {
                imagePaths.add(0, capturedPath);
                imageAdapter.setPaths(imagePaths);
                imageAdapter.notifyDataSetChanged();
                recyclerView.setAdapter(imageAdapter);

                recyclerView.setAlpha(0.0f);

                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaleHelper.setCurrentItem(0);
                        scaleHelper.attachToRecyclerView(recyclerView);
                        recyclerView.setAlpha(1.0f);
                    }
                }, 100);
            }
        }

        Intent reloadImageIntent = new Intent("reload_image_from_sdcard");
        sendBroadcast(reloadImageIntent);
    }

    /**
     * Prefers the country of the mobile network, upper-cased, so a network ISO of "de" gives "DE".
     * When the network reports an empty string, for example with no SIM, it falls back to the
     * default locale's country, which may itself be empty.
     */
    private void detectCountryCode() {
        // get country code from device
        String countryCodeDevice = Locale.getDefault().getCountry();
        // get country code from network
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeNetwork = telephonyManager.getNetworkCountryIso().toUpperCase();
        if (countryCodeNetwork != null && countryCodeNetwork.length() > 0) {
            countryCode = countryCodeNetwork;
        } else {
            countryCode = countryCodeDevice;
        }
    }

    /**
     * Static, so the listener set here serves every later instance of this screen until it is
     * replaced.
     */
    public static void setEditListener(OpenEditListener editListener) {
        ShowProductionImageActivity.editListener = editListener;
    }
}
