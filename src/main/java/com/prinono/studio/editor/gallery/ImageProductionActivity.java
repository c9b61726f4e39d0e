/*
 * Shows the user's saved images and videos in a two-page pager: page 0 is a grid of one folder's
 * items and page 1 is a list of folders. ImageModel.loadFolders loads the folders asynchronously
 * into `folders`; a UI-thread step then fills the grid with one folder and rebuilds the folder
 * list. Selecting items in the grid reveals share, delete and favourite actions. Delete runs on a
 * worker thread that removes media-store rows and files, then either reloads or reopens the
 * selector. Broadcast actions and shared-preference flags tie this screen to other activities, and
 * the static favourites list is written to a database table in onStop.
 */
package com.prinono.studio.editor.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.gallery.adapter.ProductionFolderAdapter;
import com.prinono.studio.editor.gallery.adapter.ProductionImageAdapter;
import com.prinono.studio.editor.gallery.database.DataBaseHelper;
import com.prinono.studio.editor.gallery.entry.DataHolder;
import com.prinono.studio.editor.gallery.entry.Folder;
import com.prinono.studio.editor.gallery.entry.Image;
import com.prinono.studio.editor.gallery.model.ImageModel;
import com.prinono.studio.editor.gallery.utils.DensityUtil;
import com.prinono.studio.editor.gallery.utils.ImageSingleSelectorUtils;
import com.prinono.studio.editor.gallery.view.CustomViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ImageProductionActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private RelativeLayout backButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView imageRecyclerView;
    private ProductionImageAdapter imageAdapter;

    /**
     * Index 0 is the image grid and index 1 is the folder list. PhotoViewPagerAdapter serves pages
     * straight from this list, so the order of the adds in initViews fixes which page is which.
     */
    private ArrayList<RecyclerView> pageViews = new ArrayList<>();

    private RecyclerView folderRecyclerView;

    /**
     * True after a folder is picked from the list. While it is true, back returns to the folder
     * page instead of leaving, and swiping is locked whenever a page scroll settles.
     */
    private boolean inFolderMode;
    private FrameLayout scrollToTopButton;
    private ArrayList<Folder> folders;
    private TextView folderNameText;
    /**
     * Set when the user goes back to the folder page. The next time page 0 is selected,
     * onPageSelected refills the grid with folders.get(1) and clears this flag.
     */
    private boolean pendingFolderLoad;
    private RelativeLayout closeButton;
    /**
     * Set to false in onCreate, together with selectLimit set to 0, before setupGrid passes both
     * to the adapter constructor.
     */
    private boolean singleSelect;
    private int selectLimit;

    private TextView selectCountText;
    private CustomViewPager viewPager;
    /**
     * A single debounce timestamp shared by every button handler. A tap on any button is ignored
     * within 500 ms of the last accepted tap on any button, including closeButton.performClick.
     */
    private long lastClickTime;
    private ImageView favoriteButton;
    private String packageName;

    /**
     * Set by reloadImages when a folder's name matches the remembered folder name, and cleared in
     * onPause. Both this flag and savedFolderIndex are handed to the folder adapter in
     * setupFolderList.
     */
    private boolean hasSavedFolder = false;
    private int savedFolderIndex = 0;
    /**
     * Passed to ImageSingleSelectorUtils.openSelector when a delete leaves no images in the grid.
     */
    private String folderPath = null;
    private AdvancedPagerSlidingTabStrip tabStrip;
    /**
     * Recomputed after each delete. It is true only when more non-header entries remain than were
     * selected for deletion.
     */
    private boolean hasRemainingImages = false;
    private SimpleDateFormat dateFormat;
    /**
     * Set when the user leaves for the app settings screen from the permission dialog, so onStart
     * runs the permission check again on return.
     */
    private boolean needsReload;
    /**
     * Becomes true once a pending load has refilled the grid. While it is set, reloadImages shows
     * folders.get(1) instead of searching for the remembered folder name; onFolderSelected and
     * onDestroy clear it.
     */
    private boolean folderPageShown;
    // Set when a delete removes a favourite, so onStop writes the table even when it is left empty.
    private boolean favoritesRemoved;
    private Folder currentFolder;

    public ImageProductionActivity() {
        hasSavedFolder = false;
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    }

    /**
     * Handles the five actions registered in onCreate; it stays registered until onDestroy.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Both finish actions close this screen with the same scale-out animation. The delete
            // flow broadcasts "finish_activity" itself, so it reaches this branch.
            if (action.equals("finish_activity") || action.equals("receiver_finish")) {
                finish();
                overridePendingTransition(0, R.anim.anim_scale_out);
            } else if (action.equals("reload_image_from_sdcard")) {
                reloadImages();
            } else if (action.equals("show_folder_image")) {
                if (viewPager != null) {
                    viewPager.setAlpha(1.0f);
                }
                if (imageRecyclerView != null) {
                    imageRecyclerView.setAlpha(1.0f);
                }
            } else if (action.equals("dismiss_progressdialog")) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Puts the limit, single-select flag and folder path into extras and starts the activity with
     * a plain startActivity call.
     */
    public static void start(Activity activity, int requestCode,
                             boolean singleSelect, int selectLimit, String folderPath) {
        Intent intent = new Intent(activity, ImageProductionActivity.class);
        intent.putExtra("max_select_count", selectLimit);
        intent.putExtra("is_single", singleSelect);
        intent.putExtra("folder_path", folderPath);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_production);

        Intent intent = getIntent();
        if (intent != null) {
            // Records in preferences whether the screen was opened from a notification. The back
            // button and back key read this flag to choose between broadcasting
            // "start_main_activity" and finishing; onDestroy resets it to false.
            String from = intent.getStringExtra("notification");
            if (from != null && from.equals("notification")) {
                MobclickAgent.onEvent(this, "main_click_push");
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putBoolean("notification", true).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putBoolean("notification", false).apply();
            }
        }
        packageName = getPackageName();
        selectLimit = 0;
        singleSelect = false;

        // The order matters. initViews creates the recycler views and pager that bindListeners
        // attaches to. setupGrid then creates imageAdapter, which must exist before
        // checkStoragePermission starts a load whose callback calls showFolder; showFolder does
        // nothing while the adapter is null.
        initViews();
        bindListeners();
        setupGrid();
        checkStoragePermission();
        getWindow().setBackgroundDrawable(null);

        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_activity");
        filter.addAction("reload_image_from_sdcard");
        filter.addAction("show_folder_image");
        filter.addAction("dismiss_progressdialog");
        filter.addAction("receiver_finish");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(actionReceiver, filter);
        // Runs last. It only sets a preference flag, which openPreview reads later to decide
        // whether to return a result.
        handlePickIntent();
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        closeButton = (RelativeLayout) findViewById(R.id.btn_close);
        // Both lists are created in code instead of being inflated from the layout, because they
        // are the pager's pages through pageViews.
        imageRecyclerView = new RecyclerView(this);
        folderRecyclerView = new RecyclerView(this);

        // 2 is View.OVER_SCROLL_NEVER, so neither list shows an overscroll glow.
        imageRecyclerView.setOverScrollMode(2);
        folderRecyclerView.setOverScrollMode(2);

        pageViews.add(imageRecyclerView);
        pageViews.add(folderRecyclerView);

        folderNameText = (TextView) findViewById(R.id.tv_folder_name);
        scrollToTopButton = (FrameLayout) findViewById(R.id.smooth_to_top);
        shareButton = (ImageView) findViewById(R.id.share_image);
        deleteButton = (ImageView) findViewById(R.id.delete_image);
        favoriteButton = (ImageView) findViewById(R.id.favorite_image);
        selectCountText = (TextView) findViewById(R.id.select_count_text);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PhotoViewPagerAdapter());
        tabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int pixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the grid. When a return to the folder page left pendingFolderLoad set,
                // the grid is hidden and refilled with folders.get(1). folderPageShown is then set
                // so later reloads keep showing that same folder.
                if (position == 0) {
                    if (pendingFolderLoad && folders != null && folders.size() > 0) {
                        if (imageRecyclerView != null) {
                            imageRecyclerView.setAlpha(0.0f);
                        }
                        showFolder(folders.get(1));
                        pendingFolderLoad = false;
                        folderPageShown = true;
                    }
                    // Stores the visible title as the current folder name unless it is empty;
                    // reloadImages and the delete flow later use it.
                    if (folderNameText != null) {
                        String name = folderNameText.getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            ImageSingleSelectorUtils.currentFolderName = name;
                        }
                    }
                } else {
                    if (scrollToTopButton != null) {
                        scrollToTopButton.setVisibility(View.GONE);
                    }
                    // The tab strip is set to alpha 0 when returning to the folder page; here it
                    // is faded back in 150 ms after that page is selected.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabStrip.setAlpha(1.0f);
                        }
                    }, 150);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is SCROLL_STATE_IDLE. Once a scroll settles in folder mode, swiping is
                // turned off so only back can leave the grid; every path that clears inFolderMode
                // turns it back on.
                if (state == 0 && inFolderMode) {
                    viewPager.setIsCanScroll(false);
                }
            }
        });
    }

    private void bindListeners() {
        // Each handler here checks lastClickTime first and updates it only when it acts, so a
        // rejected tap does not extend the 500 ms window.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // Backing out of a folder: it shows the tab strip at alpha 0 until
                    // onPageSelected fades it in, moves to the folder page, unlocks swiping,
                    // resets the title and marks the grid for a reload.
                    if (inFolderMode) {
                        tabStrip.setVisibility(View.VISIBLE);
                        tabStrip.setAlpha(0f);
                        viewPager.setCurrentItem(1);
                        inFolderMode = false;
                        viewPager.setIsCanScroll(true);
                        folderNameText.setText(getResources().getString(com.camera.s9.camera.R.string.albums));
                        pendingFolderLoad = true;
                    } else if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("notification", false)) {
                        sendBroadcast(new Intent("start_main_activity"));
                    } else {
                        // Otherwise it tells the other production screens to close and finishes.
                        // Clearing "from_homepage_edit" stops onResume from forcing a reload on a
                        // later visit.
                        sendBroadcast(new Intent("finish_production_activity"));
                        finish();
                        overridePendingTransition(0, R.anim.anim_scale_out);
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_edit", false).apply();
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // Leaves selection mode. Positions are cleared before notifyDataSetChanged so
                    // every cell redraws unselected; the selected image list is then emptied.
                    backButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.GONE);
                    imageAdapter.selectMode = false;
                    imageAdapter.setSelectedPositions(null);
                    imageAdapter.notifyDataSetChanged();
                    imageAdapter.clearSelectedImages();
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        imageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
                // States 0, 1 and 2 are RecyclerView's idle, dragging and settling states.
                switch (state) {
                    case 0:
                        try {
                            // At rest, the scroll-to-top button hides at the very top. Past item
                            // 10 it shows and then hides itself 3.5 s later; between those two
                            // cases it keeps whatever visibility it last had.
                            if (firstVisible == 0) {
                                scrollToTopButton.setVisibility(View.GONE);
                            } else if (lastVisible > 10) {
                                scrollToTopButton.setVisibility(View.VISIBLE);
                                scrollToTopButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollToTopButton.setVisibility(View.GONE);
                                    }
                                }, 3500);
                            }

                            // Rebuilds the adapter's selected positions by matching each selected
                            // path against the current list. For example, the list [header, a, b,
                            // c] with b selected gives positions [2]. A path that appears twice
                            // adds both indices, and any exception leaves the previous positions
                            // in place.
                            ArrayList<Integer> selectedPositions = new ArrayList<>();
                            ArrayList<String> paths = new ArrayList<>();
                            ArrayList<Image> images = imageAdapter.getImages();
                            if (images != null && images.size() > 0) {
                                for (Image image : images) {
                                    paths.add(image.getPath());
                                }
                                int size = paths.size();
                                ArrayList<Image> selected = imageAdapter.getSelectedImages();
                                if (selected != null && selected.size() > 0) {
                                    int selSize = selected.size();
                                    for (int i = 0; i < selSize; i++) {
                                        String path = selected.get(i).getPath();
                                        for (int j = 0; j < size; j++) {
                                            if (paths.get(j).equals(path)) {
                                                selectedPositions.add(Integer.valueOf(j));
                                            }
                                        }
                                    }
                                }
                                imageAdapter.setSelectedPositions(selectedPositions);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 1:
                        if (firstVisible == 0) {
                            scrollToTopButton.setVisibility(View.GONE);
                        } else {
                            scrollToTopButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (firstVisible == 0) {
                            scrollToTopButton.setVisibility(View.GONE);
                        } else {
                            scrollToTopButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any vertical movement shows the button; the idle branch above then decides
                // whether it stays visible.
                if (Math.abs(dy) > 0) {
                    scrollToTopButton.setVisibility(View.VISIBLE);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        ArrayList<Image> selected = imageAdapter.getSelectedImages();
                        ArrayList<Uri> uris = new ArrayList<>();
                        if (selected != null && selected.size() > 0) {
                            int size = selected.size();
                            for (int i = 0; i < size; i++) {
                                String path = selected.get(i).getPath();
                                // Any path that isImageFile does not match is treated as a video
                                // and gets a video-table URI.
                                if (!isImageFile(path)) {
                                    File file = new File(path);
                                    if (file.exists() && file.isFile()) {
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            uris.add(getVideoUri(file));
                                        } else {
                                            uris.add(Uri.fromFile(file));
                                        }
                                    }
                                } else {
                                    File file = new File(path);
                                    if (file.exists() && file.isFile()) {
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            uris.add(getImageUri(file));
                                        } else {
                                            uris.add(Uri.fromFile(file));
                                        }
                                    }
                                }
                            }
                        }
                        if (uris.size() > 0) {
                            if (uris.size() == 1) {
                                // A URI from getVideoUri has a path of /external/video/media/<id>,
                                // which contains "video/". A file URI counts as video only if the
                                // file's own path contains "video/".
                                boolean isVideo = uris.get(0).getPath().contains("video/");
                                try {
                                    if (isVideo) {
                                        Intent intent = new Intent("android.intent.action.SEND");
                                        intent.setType("video/*");
                                        intent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.share_this_app));
                                        intent.putExtra("android.intent.extra.STREAM", uris.get(0));
                                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_this_app)));
                                    } else {
                                        Intent intent = new Intent("android.intent.action.SEND");
                                        intent.setType("image/*");
                                        intent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.share_this_app));
                                        intent.putExtra("android.intent.extra.STREAM", uris.get(0));
                                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_this_app)));
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                try {
                                    Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                                    intent.setType("image/*");
                                    intent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.share_this_app));
                                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_this_app)));
                                } catch (Exception e) {
                                }
                            }
                        }
                        lastClickTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    final View dialogView = View.inflate(ImageProductionActivity.this, R.layout.video_edit_delete_dialog, null);
                    final TextView deleteMsgView = (TextView) dialogView.findViewById(R.id.delete_msg);
                    final TextView cancelView = (TextView) dialogView.findViewById(R.id.cancel);
                    final TextView deleteView = (TextView) dialogView.findViewById(R.id.delete);
                    try {
                        // The plural message is used for more than one selected item. Any
                        // exception, such as a null selection list, falls back to the singular
                        // text.
                        if (imageAdapter.getSelectedImages().size() > 1) {
                            deleteMsgView.setText(R.string.delete_videos_tips);
                        } else {
                            deleteMsgView.setText(R.string.delete_video_tips);
                        }
                    } catch (Exception e) {
                        deleteMsgView.setText(R.string.delete_video_tips);
                    }
                    final Dialog deleteDialog = new Dialog(ImageProductionActivity.this);
                    deleteDialog.setContentView(dialogView);
                    deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Looks up the platform title divider by resource name and makes it
                    // transparent when the dialog has one.
                    View divider = deleteDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                            try {
                                if (progressDialog != null && !progressDialog.isShowing()) {
                                    progressDialog.setMessage("Deleting...");
                                    progressDialog.show();
                                }
                            } catch (Exception e) {
                            }
                            // The dialog is dismissed and the progress dialog shown on the UI
                            // thread; the thread below then reads the adapter's selected list.
                            imageAdapter.setSelectMode(false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ArrayList<Image> selected = imageAdapter.getSelectedImages();
                                        if (selected != null && selected.size() > 0) {
                                            int size = selected.size();
                                            for (int i = 0; i < size; i++) {
                                                String path = selected.get(i).getPath();
                                                String videoId;
                                                ArrayList<String> paths;
                                                int count;
                                                int j;
                                                // A path containing ".mp4" is handled through the
                                                // video table, anything else through the images
                                                // table. Each branch deletes the first store row
                                                // whose _data equals the path, deletes the file,
                                                // rescans the path and drops matching favourites.
                                                if (path.contains(".mp4")) {
                                                    File file = new File(path);
                                                    if (file.exists()) {
                                                        videoId = null;
                                                        paths = new ArrayList<>();
                                                        paths.add("_id");
                                                        paths.add("_data");
                                                        // The query has no selection, so every video row is
                                                        // read and compared in Java until the first exact
                                                        // path match.
                                                        Cursor cursor = getContentResolver().query(
                                                                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                (String[]) paths.toArray(new String[paths.size()]),
                                                                null, null, null);
                                                        if (cursor != null) {
                                                            while (cursor.moveToNext()) {
                                                                String dbPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                                                if (dbPath.equals(file.getPath())) {
                                                                    videoId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                                                    getContentResolver().delete(
                                                                            android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                            "_id=" + videoId, null);
                                                                    break;
                                                                }
                                                            }
                                                            cursor.close();
                                                        }
                                                        file.delete();
                                                        // A separate scanner connection rescans the deleted
                                                        // path.
                                                        new MediaScanner(getApplicationContext(), file.getPath());
                                                        try {
                                                            if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                                                                count = ImageSingleSelectorUtils.favoriteImages.size();
                                                                // Iterates backwards so removing an entry does not
                                                                // shift the indices that have not been checked yet.
                                                                // Every entry with this path is removed, not only
                                                                // the first.
                                                                for (int j2 = count - 1; j2 >= 0; j2--) {
                                                                    if (ImageSingleSelectorUtils.favoriteImages.get(j2).getPath().equals(path)) {
                                                                        ImageSingleSelectorUtils.favoriteImages.remove(j2);
                                                                        favoritesRemoved = true;
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e2) {
                                                        }
                                                    }
                                                } else {
                                                    try {
                                                        File file2 = new File(path);
                                                        if (file2.exists()) {
                                                            videoId = null;
                                                            paths = new ArrayList<>();
                                                            paths.add("_id");
                                                            paths.add("_data");
                                                            Cursor cursor = getContentResolver().query(
                                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                    (String[]) paths.toArray(new String[paths.size()]),
                                                                    null, null, null);
                                                            if (cursor != null) {
                                                                while (cursor.moveToNext()) {
                                                                    String dbPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                                                    if (dbPath.equals(file2.getPath())) {
                                                                        videoId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                                                        getContentResolver().delete(
                                                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                                "_id=" + videoId, null);
                                                                        break;
                                                                    }
                                                                }
                                                                cursor.close();
                                                            }
                                                            file2.delete();
                                                            // Reports an analytics event when the image file is
                                                            // still present after delete().
                                                            if (file2.exists()) {
                                                                MobclickAgent.onEvent(ImageProductionActivity.this, "main_deletephoto_failed");
                                                            }
                                                            new MediaScanner(getApplicationContext(), file2.getPath());
                                                            // Removes a preference stored under the image's path
                                                            // as key, if there is one.
                                                            if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getString(path, null) != null) {
                                                                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().remove(path).apply();
                                                            }
                                                            if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                                                                count = ImageSingleSelectorUtils.favoriteImages.size();
                                                                for (j = count - 1; j >= 0; j--) {
                                                                    if (ImageSingleSelectorUtils.favoriteImages.get(j).getPath().equals(path)) {
                                                                        ImageSingleSelectorUtils.favoriteImages.remove(j);
                                                                        favoritesRemoved = true;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e3) {
                                                    }
                                                }
                                            }
                                        }
                                        // Back on the UI thread, it decides whether the grid still
                                        // has items. Headers are entries with viewType 0. For
                                        // example, 12 entries with 2 headers and 10 selected gives
                                        // 12 - 10 = 2, which is not greater than 2, so nothing
                                        // remains. With 3 selected, 9 > 2 and the grid is reloaded
                                        // instead.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                    progressDialog.setMessage("Loading...");
                                                }
                                                ArrayList<Image> images = imageAdapter.getImages();
                                                int imageCount = images.size();
                                                int headerCount;
                                                int headers;
                                                if (imageCount > 0) {
                                                    headerCount = 0;
                                                    for (int i = 0; i < imageCount; i++) {
                                                        if (images.get(i).getViewType() == 0) {
                                                            headerCount++;
                                                        }
                                                    }
                                                    headers = headerCount;
                                                } else {
                                                    headers = 0;
                                                }
                                                if (imageCount - selected.size() > headers) {
                                                    hasRemainingImages = true;
                                                } else {
                                                    hasRemainingImages = false;
                                                }
                                                // With nothing left, it broadcasts
                                                // "finish_activity", which this screen's own
                                                // receiver also handles, reopens the selector for
                                                // folderPath and forgets the folder name.
                                                if (!hasRemainingImages) {
                                                    hasRemainingImages = false;
                                                    sendBroadcast(new Intent("finish_activity"));
                                                    ImageSingleSelectorUtils.openSelector(ImageProductionActivity.this,
                                                            1, true, 0, folderPath);
                                                    ImageSingleSelectorUtils.currentFolderName = null;
                                                } else {
                                                    // With items left, it hides the grid until the
                                                    // reload shows it, leaves selection mode, and
                                                    // restores the title from the remembered folder name
                                                    // or the albums label.
                                                    if (imageRecyclerView != null) {
                                                        imageRecyclerView.setAlpha(0.0f);
                                                    }
                                                    backButton.setVisibility(View.VISIBLE);
                                                    closeButton.setVisibility(View.GONE);
                                                    shareButton.setVisibility(View.GONE);
                                                    deleteButton.setVisibility(View.GONE);
                                                    favoriteButton.setVisibility(View.GONE);
                                                    imageAdapter.selectMode = false;
                                                    imageAdapter.setSelectedPositions(null);
                                                    imageAdapter.notifyDataSetChanged();
                                                    if (ImageSingleSelectorUtils.currentFolderName != null) {
                                                        folderNameText.setText(ImageSingleSelectorUtils.currentFolderName);
                                                    } else {
                                                        folderNameText.setText(getResources().getString(com.camera.s9.camera.R.string.albums));
                                                    }
                                                    hasRemainingImages = false;
                                                    reloadImages();
                                                }
                                                imageAdapter.clearSelection();
                                            }
                                        });
                                    } catch (Exception e4) {
                                        // Any failure in the worker thread still dismisses the
                                        // progress dialog, clears the selection and reloads, so
                                        // the grid reflects whatever was actually deleted.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                    progressDialog.setMessage("Loading...");
                                                }
                                                imageAdapter.clearSelection();
                                                reloadImages();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    });
                    // The window attributes are changed after show(). The width is 330 dp, -2 is
                    // WRAP_CONTENT for the height, and 16 is Gravity.CENTER_VERTICAL. Show
                    // failures are ignored.
                    try {
                        deleteDialog.show();
                        WindowManager.LayoutParams lp = deleteDialog.getWindow().getAttributes();
                        lp.width = Math.round(DensityUtil.dpToPx(ImageProductionActivity.this, 330.0f));
                        lp.height = -2;
                        lp.gravity = 16;
                        deleteDialog.setCancelable(true);
                        deleteDialog.setCanceledOnTouchOutside(false);
                        deleteDialog.getWindow().setAttributes(lp);
                    } catch (Exception e) {
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // Adds a fresh Image for each selected path, copying date_added and, for
                    // videos, duration from the media store. There is no break in the row loop, so
                    // the last row with a matching path wins; with no match, both values stay 0.
                    ArrayList<Image> selected = imageAdapter.getSelectedImages();
                    if (selected != null && selected.size() > 0) {
                        int size = selected.size();
                        for (int i = 0; i < size; i++) {
                            Image newImage = new Image();
                            String path = selected.get(i).getPath();
                            newImage.setPath(path);
                            if (path.contains(".mp4")) {
                                long dateAdded = 0;
                                long duration = 0;
                                ArrayList<String> projection = new ArrayList<>();
                                projection.add("_data");
                                projection.add("duration");
                                projection.add("date_added");
                                Cursor cursor = getContentResolver().query(
                                        android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        (String[]) projection.toArray(new String[projection.size()]),
                                        null, null, null);
                                File file = new File(path);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String dbPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                        if (dbPath.equals(file.getPath())) {
                                            dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                                            duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                                        }
                                    }
                                    cursor.close();
                                }
                                newImage.setTime(dateAdded);
                                newImage.setDuration(duration);
                                ImageSingleSelectorUtils.favoriteImages.add(newImage);
                            } else {
                                try {
                                    long dateAdded = 0;
                                    ArrayList<String> projection2 = new ArrayList<>();
                                    projection2.add("_data");
                                    projection2.add("date_added");
                                    Cursor cursor2 = getContentResolver().query(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            (String[]) projection2.toArray(new String[projection2.size()]),
                                            null, null, null);
                                    File file2 = new File(path);
                                    if (cursor2 != null) {
                                        while (cursor2.moveToNext()) {
                                            String dbPath = cursor2.getString(cursor2.getColumnIndexOrThrow("_data"));
                                            if (dbPath.equals(file2.getPath())) {
                                                dateAdded = cursor2.getLong(cursor2.getColumnIndexOrThrow("date_added"));
                                            }
                                        }
                                        cursor2.close();
                                    }
                                    newImage.setTime(dateAdded);
                                    newImage.setDuration(0L);
                                    ImageSingleSelectorUtils.favoriteImages.add(newImage);
                                } catch (Exception e) {
                                }
                            }
                        }
                        backButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        favoriteButton.setVisibility(View.GONE);
                        imageAdapter.selectMode = false;
                        imageAdapter.setSelectedPositions(null);
                        imageAdapter.notifyDataSetChanged();
                        imageAdapter.clearSelection();
                        reloadImages();
                        // Dedupes only after the new entries are appended. removeDuplicates relies
                        // on Image.equals, so whether two entries with the same path count as
                        // duplicates depends on that method.
                        ImageSingleSelectorUtils.favoriteImages = removeDuplicates(ImageSingleSelectorUtils.favoriteImages);
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than 10 entries it first jumps to position 10, so the smooth scroll
                // animates only the last stretch to the top instead of the whole list.
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    if (imageAdapter != null) {
                        ArrayList<Image> images = imageAdapter.getImages();
                        if (images != null) {
                            if (images.size() > 10) {
                                if (imageRecyclerView != null) {
                                    imageRecyclerView.scrollToPosition(10);
                                    imageRecyclerView.smoothScrollToPosition(0);
                                }
                            } else if (imageRecyclerView != null) {
                                imageRecyclerView.smoothScrollToPosition(0);
                            }
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Keeps the first occurrence of each item in its original order, using List.contains. It
     * builds a new list and does not change the source.
     */
    private ArrayList removeDuplicates(ArrayList<Image> source) {
        ArrayList<Image> result = new ArrayList<>();
        for (Image item : source) {
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    private void setupGrid() {
        // A 4-column grid. Header entries (view type 0) span all 4 columns, so each header starts
        // a new row, for example a date header followed by rows of four thumbnails.
        gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is read each time a span size is asked for, so it may be assigned
                // after this lookup is installed, as it is just below.
                if (imageAdapter.getItemViewType(position) == 0) {
                    return 4;
                }
                return 1;
            }
        });
        imageRecyclerView.setHasFixedSize(true);
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        imageAdapter = new ProductionImageAdapter(this, selectLimit, singleSelect);
        imageRecyclerView.setAdapter(imageAdapter);
        ((SimpleItemAnimator) imageRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        imageAdapter.setOnItemClickListener(new ProductionImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Image image, int position) {
                openPreview(position);
            }
        });

        imageAdapter.setOnItemLongClickListener(new ProductionImageAdapter.OnItemLongClickListener() {
            @Override
            public void onImageSelectChanged(Image image, boolean selected, int count) {
                // A positive count shows the action bar with the count. A count of 0 reuses the
                // close button's handler through performClick, which the 500 ms debounce can skip.
                if (count > 0) {
                    shareButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.VISIBLE);
                    selectCountText.setText(String.valueOf(count) + " " + getResources().getString(com.camera.s9.camera.R.string.image_selected));
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                } else {
                    closeButton.performClick();
                }
            }
        });
    }

    private void setupFolderList() {
        if (folders != null && !folders.isEmpty()) {
            folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // A new adapter is built on each call, so the saved-folder state current at that
            // moment is what the list receives.
            ProductionFolderAdapter adapter = new ProductionFolderAdapter(this, folders, hasSavedFolder, savedFolderIndex);
            adapter.setOnFolderSelectListener(new ProductionFolderAdapter.OnFolderSelectListener() {
                @Override
                public void onFolderSelected(Folder folder) {
                    // Picking a folder hides the tab strip and makes pager and grid transparent
                    // until the "show_folder_image" broadcast. It enters folder mode, drops any
                    // selection and shows the folder name.
                    tabStrip.setVisibility(View.GONE);
                    viewPager.setAlpha(0.0f);
                    imageRecyclerView.setAlpha(0.0f);
                    inFolderMode = true;
                    folderPageShown = false;
                    pendingFolderLoad = false;
                    imageAdapter.selectMode = false;
                    imageAdapter.setSelectedPositions(null);
                    imageAdapter.clearSelectedImages();
                    imageAdapter.notifyDataSetChanged();
                    shareButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    ImageSingleSelectorUtils.currentFolderName = folder.getName();
                    folderNameText.setText(ImageSingleSelectorUtils.currentFolderName);
                    // Reports an analytics event only when the picked folder's name equals the
                    // favourites label.
                    if (folder.getName().equals(getResources().getString(com.camera.s9.camera.R.string.my_favorite))) {
                        MobclickAgent.onEvent(ImageProductionActivity.this, "album_click_favourite");
                    }
                    // Moving to page 0 fires onPageSelected with pendingFolderLoad already false,
                    // so that callback only records the name and the folder shown is the one
                    // passed to showFolder.
                    viewPager.setCurrentItem(0);
                    showFolder(folder);
                }
            });
            folderRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Ignores a null folder, or a call made before setupGrid created the adapter. It scrolls to
     * the top before loading so a shorter folder does not open at a stale offset.
     */
    private void showFolder(Folder folder) {
        if (folder != null && imageAdapter != null) {
            currentFolder = folder;
            imageRecyclerView.scrollToPosition(0);
            imageAdapter.loadImages(folder.getImages());
        }
    }

    /**
     * position is an adapter position that includes headers. The preview gets only the viewType 1
     * entries, so the clicked path is looked up again in that filtered list. For example, with
     * [header, a, b, header, c], clicking position 4 gives index 2. Any entry with a null path
     * resets the index to 0.
     */
    private void openPreview(int position) {
        try {
            if (imageAdapter != null && position != -1) {
                ArrayList<Image> images = imageAdapter.getImages();
                String clickedPath = images.get(position).getPath();
                ArrayList<Image> imageOnly = new ArrayList<>();
                for (Image img : images) {
                    if (img.getViewType() == 1) {
                        imageOnly.add(img);
                    }
                }
                ArrayList<String> imagePaths = new ArrayList<>();
                for (Image img : imageOnly) {
                    imagePaths.add(img.getPath());
                }
                int selectedIndex = 0;
                int total = imageOnly.size();
                for (int i = 0; i < total; i++) {
                    String imgPath = imageOnly.get(i).getPath();
                    if (imgPath != null) {
                        if (imgPath.equals(clickedPath)) {
                            selectedIndex = i;
                        }
                    } else {
                        selectedIndex = 0;
                    }
                }
                if (folderNameText != null) {
                    String name = folderNameText.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        ImageSingleSelectorUtils.currentFolderName = name;
                    }
                }
                // Started for PICK or GET_CONTENT: it returns the file's URI with result -1
                // (RESULT_OK) and finishes, or just finishes when no URI can be made. The flag is
                // cleared either way.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("deal_with_third_party_gallery_photo", false)) {
                    File file = new File(imagePaths.get(selectedIndex));
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = getImageUri(file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    if (uri == null) {
                        finish();
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("deal_with_third_party_gallery_photo", false).apply();
                    } else {
                        Intent intent = new Intent();
                        intent.setData(uri);
                        setResult(-1, intent);
                        finish();
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("deal_with_third_party_gallery_photo", false).apply();
                    }
                } else {
                    // Otherwise the path list goes through DataHolder to the preview screen. The
                    // adapter position is saved so onWindowFocusChanged can scroll back to it on
                    // return.
                    DataHolder.setData(imagePaths);
                    Intent intent = new Intent(this, ShowProductionImageActivity.class);
                    intent.putExtra("select_image_from_where", "select_image_from_gallery");
                    intent.putExtra("select_position", selectedIndex);
                    startActivity(intent);
                    overridePendingTransition(com.base.common.R.anim.activity_in, 0);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("select_photo_position", position).apply();
                }
                // 300 ms later, an open folder is closed back to the folder page, in the same
                // steps the back button uses.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inFolderMode) {
                            tabStrip.setVisibility(View.VISIBLE);
                            tabStrip.setAlpha(0f);
                            viewPager.setCurrentItem(1);
                            inFolderMode = false;
                            viewPager.setIsCanScroll(true);
                            folderNameText.setText(getResources().getString(com.camera.s9.camera.R.string.albums));
                            pendingFolderLoad = true;
                        }
                    }
                }, 300);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On return from the settings screen after the permission dialog, the permission is
        // checked again and loading starts if it was granted.
        if (needsReload) {
            needsReload = false;
            checkStoragePermission();
        }
        // Another screen can ask for a one-time reload through this preference flag; it is cleared
        // after the reload starts.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_reload_image_from_sdcard", false)) {
            reloadImages();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    private void checkStoragePermission() {
        // The grid is hidden first; it stays at alpha 0 until a "show_folder_image" broadcast
        // restores it.
        if (imageRecyclerView != null) {
            imageRecyclerView.setAlpha(0.0f);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // 0 is PERMISSION_GRANTED. Request code 17 must match the check in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                loadImages();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 17);
            }
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 17) {
            // An empty result array, which the platform can deliver when the request is
            // interrupted, is treated like a denial.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                loadImages();
            } else {
                showPermissionDialog();
            }
        }
    }

    private void showPermissionDialog() {
        // The dialog cannot be dismissed without a choice. Cancel closes the screen; Ok opens the
        // app settings and sets needsReload so onStart retries.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Tip")
                .setMessage("Storage read/write permission is required to save photos")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
                needsReload = true;
            }
        }).show();
    }

    private void loadImages() {
        // The callback assigns `folders` on whatever thread ImageModel uses and hands the UI work
        // to runOnUiThread. It shows folders.get(1), the second folder, and then builds the folder
        // list.
        ImageModel.loadFolders(this, new ImageModel.DataCallback() {
            @Override
            public void onDataLoaded(ArrayList<Folder> result) {
                folders = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders != null && !folders.isEmpty()) {
                            showFolder(folders.get(1));
                            setupFolderList();
                        }
                    }
                });
            }
        });
    }

    private void reloadImages() {
        if (imageRecyclerView != null) {
            imageRecyclerView.setAlpha(0.0f);
        }
        // Unlike loadImages, it tries to keep the folder the user was viewing. While
        // folderPageShown is set, it shows the second folder again.
        ImageModel.loadFolders(this, new ImageModel.DataCallback() {
            @Override
            public void onDataLoaded(ArrayList<Folder> result) {
                folders = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders != null && !folders.isEmpty()) {
                            int size = folders.size();
                            if (folderPageShown) {
                                showFolder(folders.get(1));
                                setupFolderList();
                            } else {
                                // Searches for the folder whose name equals the remembered name,
                                // only when the app's package name equals the literal compared
                                // here. Each match is shown in turn, so the last match stays.
                                // hasSavedFolder is not reset here, only in onPause, so a match
                                // found earlier still skips the fallback below.
                                for (int i = 0; i < size; i++) {
                                    String folderName = folders.get(i).getName();
                                    if (folderName != null && folderName.equals(ImageSingleSelectorUtils.currentFolderName)
                                            && packageName.equals("com.prinono.studio")) {
                                        hasSavedFolder = true;
                                        savedFolderIndex = i;
                                        showFolder(folders.get(i));
                                    }
                                }
                                if (!hasSavedFolder) {
                                    showFolder(folders.get(1));
                                }
                                setupFolderList();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens this app's details page in system settings.
     */
    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK and action 0 is ACTION_DOWN. Back first leaves selection
        // mode, then leaves folder mode, then follows the notification or finish path. The event
        // is consumed in every case.
        if (keyCode == 4 && event.getAction() == 0) {
            if (imageAdapter.selectMode) {
                backButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
                imageAdapter.selectMode = false;
                imageAdapter.setSelectedPositions(null);
                imageAdapter.notifyDataSetChanged();
                imageAdapter.clearSelectedImages();
            } else if (inFolderMode) {
                tabStrip.setVisibility(View.VISIBLE);
                tabStrip.setAlpha(0f);
                viewPager.setCurrentItem(1);
                inFolderMode = false;
                viewPager.setIsCanScroll(true);
                folderNameText.setText(getResources().getString(com.camera.s9.camera.R.string.albums));
                pendingFolderLoad = true;
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false)) {
                sendBroadcast(new Intent("start_main_activity"));
            } else {
                sendBroadcast(new Intent("finish_production_activity"));
                finish();
                overridePendingTransition(0, R.anim.anim_scale_out);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_edit", false).apply();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ImageProductionActivity");
        MobclickAgent.onResume(this);
        // While "from_homepage_edit" is set, every resume reloads the folders; the finish paths
        // clear the flag.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_edit", false)) {
            reloadImages();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // 200 ms after focus returns, if the preview set "is_select_image_from_gallery", the
            // grid scrolls to the adapter position openPreview stored. The flag is cleared whether
            // or not the scroll succeeds.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                            int position = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getInt("select_photo_position", 0);
                            imageRecyclerView.scrollToPosition(position);
                            PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("is_select_image_from_gallery", false).apply();
                        }
                    } catch (Exception e) {
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("is_select_image_from_gallery", false).apply();
                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ImageProductionActivity");
        MobclickAgent.onPause(this);
        // Clearing this makes the next reloadImages search for the remembered folder again instead
        // of reusing the last match.
        hasSavedFolder = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Favorites are written when the list is non-empty, or after a delete here removed one.
            if (ImageSingleSelectorUtils.favoriteImages != null
                    && (ImageSingleSelectorUtils.favoriteImages.size() > 0 || favoritesRemoved)) {
                SQLiteDatabase db = DataBaseHelper.getInstance(this).getWritableDatabase();
                // The table is dropped and recreated, so it ends up holding exactly the in-memory
                // list.
                db.execSQL("DROP TABLE IF EXISTS favorite_table");
                db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
                int size = ImageSingleSelectorUtils.favoriteImages.size();
                for (int i = 0; i < size; i++) {
                    ContentValues values = new ContentValues();
                    values.put("favorite_path", ImageSingleSelectorUtils.favoriteImages.get(i).getPath());
                    values.put("favorite_time", Long.valueOf(ImageSingleSelectorUtils.favoriteImages.get(i).getTime()));
                    values.put("favorite_duration", Long.valueOf(ImageSingleSelectorUtils.favoriteImages.get(i).getDuration()));
                    // favorite_path is the primary key. SQLiteDatabase.insert reports a conflict
                    // by returning -1 instead of throwing, so a repeated path keeps only its first
                    // row and the loop goes on.
                    db.insert("favorite_table", null, values);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerReceiver in onCreate. The static folder name and the notification flag
        // are reset so the next launch starts clean.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        ImageSingleSelectorUtils.currentFolderName = null;
        folderPageShown = false;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", false).apply();
    }

    /**
     * Serves the two pre-built lists from pageViews as pages and gives the tab strip a photo icon
     * for page 0 and an album icon for page 1.
     */
    private class PhotoViewPagerAdapter extends PagerAdapter implements AdvancedPagerSlidingTabStrip.IconTabProvider {
        private PhotoViewPagerAdapter() {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is added and later removed, so isViewFromObject can compare by
            // identity.
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView(pageViews.get(position));
        }

        public Integer getUnselectedIcon(int position) {
            if (position == 0) {
                return com.camera.s9.camera.R.drawable.ic_gallery_photo;
            }
            return com.camera.s9.camera.R.drawable.ic_gallery_album;
        }

        public Integer getSelectedIcon(int position) {
            if (position == 0) {
                return com.camera.s9.camera.R.drawable.ic_gallery_photo_select;
            }
            return com.camera.s9.camera.R.drawable.ic_gallery_album_select;
        }

        @Override
        public Object d(int position) {
            return getSelectedIcon(position);
        }

        @Override
        public Object e(int position) {
            return getUnselectedIcon(position);
        }

        @Override
        public Rect c(int position) {
            // A 32 dp by 32 dp rectangle anchored at the origin, converted to pixels for the
            // current density.
            return new Rect(0, 0, (int) DensityUtil.dpToPx(ImageProductionActivity.this, 32.0f), (int) DensityUtil.dpToPx(ImageProductionActivity.this, 32.0f));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Both tabs get a single-space title, so the strip shows only the icons.
            return position == 0 ? " " : " ";
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Each instance opens its own scanner connection in the constructor. It scans the one path
     * once connected and disconnects when that scan completes, so callers do not keep a reference.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection connection;
        private String filePath;

        public MediaScanner(Context context, String path) {
            filePath = path;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    public Uri getImageUri(File file) {
        try {
            String path = file.getAbsolutePath();
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id"},
                    "_data=? ",
                    new String[]{path},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                Uri uri = Uri.parse("content://media/external/images/media");
                cursor.close();
                return Uri.withAppendedPath(uri, "" + id);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", path);
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same lookup-or-insert as getImageUri, against the video table and the video content URI.
     */
    public Uri getVideoUri(File file) {
        try {
            String path = file.getAbsolutePath();
            Cursor cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id"},
                    "_data=? ",
                    new String[]{path},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                Uri uri = Uri.parse("content://media/external/video/media");
                cursor.close();
                return Uri.withAppendedPath(uri, "" + id);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", path);
                return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private void handlePickIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // For PICK or GET_CONTENT it sets the flag that makes openPreview return the tapped
            // item as a result instead of opening the preview.
            if (action != null && (action.equals("android.intent.action.PICK") || action.equals("android.intent.action.GET_CONTENT"))) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("deal_with_third_party_gallery_photo", true).apply();
            }
        }
    }

    private boolean isImageFile(String path) {
        // Matches by substring anywhere in the path, not only at the end, and only for the case
        // variants listed. For example, "/a.jpg.mp4" counts as an image, while ".Jpg" does not.
        String[] imageExts = {".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", ".JPEG", "jpeg"};
        for (String ext : imageExts) {
            if (path.contains(ext)) {
                return true;
            }
        }
        return false;
    }
}
