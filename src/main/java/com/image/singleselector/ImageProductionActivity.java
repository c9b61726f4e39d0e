/*
 * Shows media grouped into folders in a two-page pager: page 0 is a four-column grid of the
 * current folder's items and page 1 is the folder list. Folders come asynchronously from
 * ImageModel once storage permission is granted; each result feeds showFolder, which loads the
 * grid adapter, and setupFolderList, which builds the list adapter. A long press in
 * ProductionImageAdapter turns on selection mode, and the share, delete and favourite buttons then
 * act on the adapter's selected images before resetting the selection and reloading the folders.
 * Favourites live in the static list ImageSingleSelectorUtils.favoriteImages and are written to a
 * SQLite table in onStop. Broadcast actions from elsewhere can finish this screen, reload it or
 * reveal the hidden grid, and when it is started by a pick or get-content intent, tapping an image
 * returns that image's content URI as the result instead of opening the viewer.
 */
package com.image.singleselector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.singleselector.adapter.ProductionFolderAdapter;
import com.image.singleselector.adapter.ProductionImageAdapter;
import com.image.singleselector.database.DataBaseHelper;
import com.image.singleselector.entry.DataHolder;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.model.ImageModel;
import com.image.singleselector.utils.DensityUtil;
import com.image.singleselector.utils.ImageSingleSelectorUtils;
import com.image.singleselector.view.CustomViewPager;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * UI state is spread over flags and views shared by listeners, the back key and the broadcast
 * receiver, so any change to one exit path (close button, back key, folder selection) usually has
 * to be mirrored in the others.
 */
public class ImageProductionActivity extends AppCompatActivity {

    /**
     * Both recyclers are created in code rather than inflated, and they become pager pages 0 and 1
     * through the pages list.
     */
    private RecyclerView imageRecycler, folderRecycler;
    private RelativeLayout backLayout, closeLayout;
    private CustomViewPager viewPager;
    private AdvancedPagerSlidingTabStrip tabStrip;
    private ImageView shareImage;
    private ImageView deleteImage, favoriteImage;
    private ProductionImageAdapter imageAdapter;

    /**
     * Replaced wholesale by each ImageModel callback; the folder at index 1 is the one shown by
     * default.
     */
    private ArrayList<Folder> folders;
    /**
     * Set by showFolder to the folder whose images the grid was last given.
     */
    private Folder currentFolder;
    /**
     * Set when the user leaves for the app settings screen from the permission dialog, so onStart
     * checks the permission again exactly once on return.
     */
    private boolean awaitingPermissionResult;
    /**
     * True while the grid shows a folder picked from the list; back then returns to the list
     * instead of leaving, and swiping stays locked whenever the pager comes to rest.
     */
    private boolean inAlbumList;
    /**
     * Set when back leaves a folder for the list; the next switch to page 0 reloads the default
     * folder at index 1 and clears the flag.
     */
    private boolean awaitingAlbumLoad;

    /**
     * Forced to 0 and false in onCreate and handed to the grid adapter's constructor.
     */
    private int maxSelectCount;
    private boolean isSingle;

    private GridLayoutManager gridLayoutManager;
    private TextView folderNameText;
    private FrameLayout smoothToTopLayout;
    private TextView selectCountText;

    /**
     * One timestamp debounces every button: a click is accepted only if it comes more than 1000 ms
     * after the last accepted click on any of them.
     */
    private long lastClickTime;
    private Random random = new Random();

    /**
     * Stores the count, flag and folder path as extras and starts the screen with startActivity;
     * the requestCode argument plays no part in the launch.
     */
    public static void launch(Activity activity, int requestCode, boolean isAdd,int maxSelectCount,String fromPath) {
        Intent intent = new Intent(activity, ImageProductionActivity.class);
        intent.putExtra("max_select_count", maxSelectCount);
        intent.putExtra("is_single", isAdd);
        intent.putExtra("folder_path", fromPath);
        activity.startActivity(intent);
    }

    /**
     * Pager page views indexed by position: 0 is the image grid, 1 the folder list.
     */
    private ArrayList<RecyclerView> pages = new ArrayList<>();
    /**
     * Cleared in onPause and passed to ProductionFolderAdapter each time the list is rebuilt.
     */
    private boolean folderMatched = false;//use to identify if the selected folder is in list
    private int selectedFolderIndex = 0;//index of the matched folder in the list
    /**
     * Compared against three fixed package names in reloadFolders to decide whether the last
     * folder may be reselected.
     */
    private String packageName;
    /**
     * Passed to ImageSingleSelectorUtils.startImageSelector when a delete empties the folder.
     */
    private String folderPath = null;
    /**
     * Recomputed after each delete to decide between staying on this screen and restarting the
     * selector.
     */
    private boolean hasRemainingImages = false;
    // Set when a delete removes a favourite, so onStop writes the table even when it is left empty.
    private boolean favoritesRemoved;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the setup calls matters: setListeners uses views found by initViews, and
        // checkStoragePermission may load folders at once, which reaches imageAdapter through
        // showFolder, so initImageGrid must already have run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.production_activity_image_select_img);
        Intent intent = getIntent();
        if (intent != null) {
            // A launch carrying the notification extra is recorded in preferences; the back
            // handlers later read that flag and broadcast start_main_activity instead of
            // finishing.
            String isNotification = intent.getStringExtra("notification");
            if (isNotification != null && isNotification.equals("notification")) {
                MobclickAgent.onEvent(ImageProductionActivity.this, "main_click_push");
                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("notification", true).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("notification", false).apply();
            }
        }

        packageName = getPackageName();
        // The max_select_count and is_single launch extras are not read here; the adapter always
        // gets 0 and false.
        maxSelectCount = 0;
        isSingle = false;

        initViews();
        setListeners();
        initImageGrid();
        checkStoragePermission();
        // Clears the window's own background drawable so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);



        // The same receiver handles all three actions and is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_activity");
        intentFilter.addAction("reload_image_from_sdcard");
        intentFilter.addAction("show_folder_image");
        registerReceiver(actionReceiver, intentFilter);
        // Sets the pick-mode preference that openImageViewer later reads to choose between
        // returning a result and opening the viewer.
        checkThirdPartyPickAction();
    }


    /**
     * Builds the two pager pages and wires the pager, tab strip and page-change handling.
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.btn_back);
        closeLayout = (RelativeLayout) findViewById(R.id.btn_close);
        imageRecycler = new RecyclerView(this);
        folderRecycler = new RecyclerView(this);
        imageRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        folderRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pages.add(imageRecycler);
        pages.add(folderRecycler);

        // On an emulator, as reported by DensityUtil.isEmulator, the method returns here, so the
        // title, buttons, pager and tab strip fields are never looked up and stay null, while the
        // two recyclers already exist.
        if (DensityUtil.isEmulator()) return;

        folderNameText = (TextView) findViewById(R.id.tv_folder_name);
        smoothToTopLayout = (FrameLayout) findViewById(R.id.smooth_to_top);
        shareImage = (ImageView) findViewById(R.id.share_image);
        deleteImage = (ImageView) findViewById(R.id.delete_image);
        favoriteImage = (ImageView) findViewById(R.id.favorite_image);
        selectCountText = (TextView) findViewById(R.id.select_count_text);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // The adapter serves the views from the pages list, so the pager always has those two
        // pages.
        final PhotoViewPagerAdapter viewPagerAdapter = new PhotoViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        tabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);

        // Page changes drive the return from the folder list to the grid and fade the tab strip
        // back in.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // An analytics event is sent on every page change while the new_user_statistics
                // preference is true, which is its default.
                if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("new_user_statistics", true)) {
                    MobclickAgent.onEvent(ImageProductionActivity.this,"newuser_operation_para","scan-photo");
                }
                // Returning to page 0 after back has left a folder: the grid is hidden at alpha 0
                // and refilled with the default folder at index 1; it stays hidden until something
                // restores its alpha, such as the show_folder_image broadcast.
                if (position == 0) {
                    if (awaitingAlbumLoad) {
                        if (folders != null && folders.size() > 0) {
                            if (imageRecycler != null) {
                                imageRecycler.setAlpha(0.0f);
                            }
                            showFolder(folders.get(1));
                            awaitingAlbumLoad = false;
                        }
                    }
                    // The current title is copied into the static selectedPath, which
                    // reloadFolders uses to find and reselect that folder.
                    if (folderNameText != null) {
                        String tipsText = folderNameText.getText().toString();
                        if (!TextUtils.isEmpty(tipsText)) {
                            ImageSingleSelectorUtils.selectedPath = tipsText;
                        }
                    }
                } else {
                    // On the folder list the scroll-to-top button is hidden, and the tab strip,
                    // left at alpha 0 by the back handling, becomes fully opaque after 150 ms.
                    if (smoothToTopLayout != null) {
                        smoothToTopLayout.setVisibility(View.GONE);
                    }
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabStrip.setAlpha(1f);
                        }
                    }, 150);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Once the pager comes to rest while a folder is open, swiping is disabled so the user
            // cannot slide over to the folder list; the back handlers turn swiping on again.
            @Override
            public void onPageScrollStateChanged(int arg0) {
                if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    if (inAlbumList) {
                        viewPager.setIsCanScroll(false);
                    }
                }
            }
        });
    }

    /**
     * Attaches the click and scroll handlers; every click handler applies the shared 1000 ms
     * debounce through lastClickTime.
     */
    private void setListeners() {
        // Back works in two steps: from an open folder it returns to the folder list, otherwise it
        // leaves the screen.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    // The tab strip is shown at alpha 0 and faded in by the page-change handler,
                    // the pager moves to the list, swiping is unlocked and the title goes back to
                    // the albums string.
                    if (inAlbumList) {
                        tabStrip.setVisibility(View.VISIBLE);
                        tabStrip.setAlpha(0.0f);
                        viewPager.setCurrentItem(1);
                        inAlbumList = false;
                        viewPager.setIsCanScroll(true);
                        folderNameText.setText(getResources().getString(R.string.albums));
                        awaitingAlbumLoad = true;
                    } else {
                        // After a launch from a notification, back only broadcasts
                        // start_main_activity and this screen stays open; otherwise it broadcasts
                        // finish_production_activity and finishes with an exit animation.
                        boolean isNotification = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("notification", false);
                        if (isNotification) {
                            ImageProductionActivity.this.sendBroadcast(new Intent("start_main_activity"));
                        } else {
                            ImageProductionActivity.this.sendBroadcast(new Intent("finish_production_activity"));
                            finish();
                            overridePendingTransition(0, R.anim.activity_out);

                            if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("new_user_statistics", true)) {
                                MobclickAgent.onEvent(ImageProductionActivity.this,"newuser_operation_para","albums-to-camera");
                            }
                        }
                    }
                    // The timestamp moves only when a click is accepted, so rapid repeated taps
                    // keep being ignored for one second after the last accepted one.
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Leaves selection mode: hides the action buttons and close button, brings back the back
        // button and clears the adapter's selection and selected positions.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    backLayout.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.GONE);
                    shareImage.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                    favoriteImage.setVisibility(View.GONE);
                    imageAdapter.selectionMode = false;
                    imageAdapter.setSelectedPositions(null);
                    imageAdapter.notifyDataSetChanged();
                    imageAdapter.clearSelected();
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Shows and hides the scroll-to-top button and, when scrolling stops, recomputes where the
        // selected images sit in the list.
        imageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any vertical movement at all shows the scroll-to-top button.
                if (Math.abs(dy) > 0) {
                    smoothToTopLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Both positions are read once, at the moment the state changes, and then used by
                // every branch below.
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        if (firstVisibleItemPosition == 0) {
                            smoothToTopLayout.setVisibility(View.GONE);
                        } else {
                            smoothToTopLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_SETTLING: {
                        if (firstVisibleItemPosition == 0) {
                            smoothToTopLayout.setVisibility(View.GONE);
                        } else {
                            smoothToTopLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // At rest, the button is hidden at the top; elsewhere it is shown for 3500 ms
                    // only when the last visible index is above 10. For example, with items 12 to
                    // 27 visible it shows and then hides, but with items 3 to 9 visible it keeps
                    // whatever visibility it had.
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        try {
                            if (firstVisibleItemPosition == 0) {
                                smoothToTopLayout.setVisibility(View.GONE);
                            } else {
                                if (lastVisibleItemPosition > 10) {
                                    smoothToTopLayout.setVisibility(View.VISIBLE);
                                    smoothToTopLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            smoothToTopLayout.setVisibility(View.GONE);
                                        }
                                    }, 3500);
                                }
                            }

                            // Each selected image is matched by path against every item, and every
                            // matching index is recorded. For items with paths a, b, a and a
                            // selected a, the positions become 0 and 2.
                            ArrayList<Integer> positions = new ArrayList<>();
                            ArrayList<String> allImagePath = new ArrayList<>();
                            ArrayList<Image> allImages = imageAdapter.getItems();
                            if (allImages != null && allImages.size() > 0) {
                                for (Image image : allImages) {
                                    allImagePath.add(image.getPath());
                                }
                                int allImagePathSize = allImagePath.size();
                                ArrayList<Image> selectedImages = imageAdapter.getSelectedImages();
                                if (selectedImages != null && selectedImages.size() > 0) {
                                    int selectedImagesSize = selectedImages.size();
                                    for (int i = 0; i < selectedImagesSize; i += 1) {
                                        String path = selectedImages.get(i).getPath();
                                        for (int j = 0; j < allImagePathSize; j += 1) {
                                            if (allImagePath.get(j).equals(path)) {
                                                positions.add(j);
                                            }
                                        }
                                    }
                                }
                                // Called only when the item list is non-empty; any exception in
                                // the recompute is swallowed, and setSelectedPositions is then
                                // skipped, so the previous positions remain.
                                imageAdapter.setSelectedPositions(positions);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            }
        });

        // Shares every selected file that still exists on disk through a multiple-send chooser.
        shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    ArrayList<Image> images = imageAdapter.getSelectedImages();
                    ArrayList<Uri> imageShareUris = new ArrayList<>();

                    if (images != null && images.size() > 0) {
                        int imagesSize = images.size();

                        for (int i = 0; i < imagesSize; i += 1) {
                            String filePath = images.get(i).getPath();
                            // A path without a listed image extension is treated as a video. From
                            // Android N (API 24) a MediaStore content URI is used; on older
                            // versions a plain file URI is used, and files that are missing or are
                            // not regular files are skipped.
                            if (!isImageFile(filePath)) {
                                File file = new File(filePath);
                                if (file.exists() && file.isFile()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        imageShareUris.add(getVideoUri(file));
                                    } else {
                                        imageShareUris.add(Uri.fromFile(file));
                                    }
                                }
                            } else {
                                File file = new File(filePath);
                                if (file.exists() && file.isFile()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        imageShareUris.add(getImageUri(file));
                                    } else {
                                        imageShareUris.add(Uri.fromFile(file));
                                    }
                                }

                            }
                        }
                    }

                    // The chooser opens only when at least one URI was collected, and any
                    // exception from starting it is dropped.
                    if (imageShareUris.size() > 0) {
                        try {
                            String action = Intent.ACTION_SEND_MULTIPLE;
                            Intent intent = new Intent(action);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_SUBJECT, ImageProductionActivity.this.getResources().getString(R.string.image_share));
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageShareUris);
                            startActivity(Intent.createChooser(intent, ImageProductionActivity.this.getResources().getString(R.string.image_share)));
                        } catch (Exception e) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Deletion goes through a confirmation dialog; only the positive button acts.
        deleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ImageProductionActivity.this);
                    builder.setMessage(R.string.delete_tips).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // Each selected file that exists is removed from MediaStore,
                                // deleted from disk, rescanned by path and taken off the
                                // favourites.
                                ArrayList<Image> images = imageAdapter.getSelectedImages();
                                if (images != null && images.size() > 0) {
                                    int imagesSize = images.size();

                                    for (int i = 0; i < imagesSize; i += 1) {
                                        String filePath = images.get(i).getPath();

                                        // A path containing .mp4 anywhere is handled through the
                                        // video store, and any other path through the images
                                        // store.
                                        if (filePath.contains(".mp4")) {
                                            File file = new File(filePath);
                                            if (file.exists()) {
                                                String columnPath = MediaStore.Video.Media.DATA;
                                                String columnId = MediaStore.Video.Media._ID;
                                                String[] projArray = {columnId, columnPath};
                                                // The whole video table is scanned and each row's
                                                // DATA value is compared with the file path; the
                                                // first match is deleted by its _ID and the scan
                                                // stops.
                                                Cursor cursor = getContentResolver()
                                                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projArray,
                                                                null, null, null);
                                                if (cursor != null) {
                                                    try {
                                                        while (cursor.moveToNext()) {
                                                            String path = cursor.getString(cursor
                                                                    .getColumnIndexOrThrow(columnPath));
                                                            if (path.equals(file.getPath())) {
                                                                String id = cursor.getString(cursor
                                                                        .getColumnIndexOrThrow(columnId));
                                                                getContentResolver().delete(
                                                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                        columnId + "=" + id, null);
                                                                break;
                                                            }
                                                        }
                                                    } finally {
                                                        cursor.close();
                                                    }
                                                }
                                                file.delete();
                                                new MediaScanner(getApplicationContext(), file.getPath());
                                                if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                                                    int favoriteImagesSize = ImageSingleSelectorUtils.favoriteImages.size();
                                                    // The favourites list is walked backwards so that
                                                    // removing index j does not shift the entries still
                                                    // to be checked; favoritesRemoved makes onStop
                                                    // rewrite the table even if the list ends up empty.
                                                    for (int j = favoriteImagesSize - 1; j >= 0; j = j - 1) {
                                                        if (ImageSingleSelectorUtils.favoriteImages.get(j).getPath().equals(filePath)) {
                                                            ImageSingleSelectorUtils.favoriteImages.remove(j);
                                                            favoritesRemoved = true;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            File file = new File(filePath);
                                            if (file.exists()) {
                                                String columnId = MediaStore.Images.Media._ID;
                                                String columnPath = MediaStore.Images.Media.DATA;
                                                String[] projArray = {columnId, columnPath};
                                                // Same lookup as for video: a full scan of the
                                                // images table with the first DATA match deleted by
                                                // _ID.
                                                Cursor cursor = getContentResolver().query(
                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projArray,
                                                        null, null, null);
                                                if (cursor != null) {
                                                    try {
                                                        while (cursor.moveToNext()) {
                                                            String path = cursor.getString(cursor
                                                                    .getColumnIndexOrThrow(columnPath));
                                                            if (path.equals(file.getPath())) {
                                                                String id = cursor.getString(cursor
                                                                        .getColumnIndexOrThrow(columnId));
                                                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                        columnId + "=" + id, null);
                                                                break;
                                                            }
                                                        }
                                                    } finally {
                                                        cursor.close();
                                                    }
                                                }
                                                file.delete();
                                                // If the file is still there after delete, an
                                                // analytics event records the failure; the rest of
                                                // the cleanup runs either way.
                                                if (file.exists()) {
                                                    //delete photo failed
                                                    MobclickAgent.onEvent(ImageProductionActivity.this, "main_deletephoto_failed");
                                                }
                                                new MediaScanner(getApplicationContext(), file.getPath());
                                                // A preference stored under the image's path as its
                                                // key is removed along with the file.
                                                if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getString(filePath, null) != null) {
                                                    PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().remove(filePath).apply();
                                                }
                                                if (ImageSingleSelectorUtils.favoriteImages.size() > 0) {
                                                    int favoriteImagesSize = ImageSingleSelectorUtils.favoriteImages.size();
                                                    for (int j = favoriteImagesSize - 1; j >= 0; j = j - 1) {
                                                        if (ImageSingleSelectorUtils.favoriteImages.get(j).getPath().equals(filePath)) {
                                                            ImageSingleSelectorUtils.favoriteImages.remove(j);
                                                            favoritesRemoved = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Counts the full-row items (view type 0, which span all four
                                // columns) so that they can be left out of the count of remaining
                                // items.
                                ArrayList<Image> allImages = imageAdapter.getItems();
                                int temp = 0;
                                int allImagesSize = allImages.size();
                                if (allImagesSize > 0) {
                                    for (int j = 0; j < allImagesSize; j++) {
                                        if (allImages.get(j).getViewType() == 0) {
                                            temp += 1;
                                        }
                                    }
                                }
                                // Remaining items exist only if the total minus the selected count
                                // is larger than the full-row count. With 10 items, 2 of them
                                // full-row, deleting 8 gives 2, which is not above 2, so none
                                // remain; deleting 3 gives 7, so some do.
                                if (allImagesSize - images.size() > temp) {
                                    hasRemainingImages = true;
                                } else {
                                    hasRemainingImages = false;
                                }
                                if (!hasRemainingImages) {
                                    hasRemainingImages = false;
                                    // The finish_activity broadcast also reaches this screen's own
                                    // receiver, which finishes it, and the selector is started
                                    // again with the stored folder path.
                                    ImageProductionActivity.this.sendBroadcast(new Intent("finish_activity"));
                                    ImageSingleSelectorUtils.startImageSelector(ImageProductionActivity.this,1,true,0,folderPath);
                                    ImageSingleSelectorUtils.selectedPath = null;
                                } else {
                                    // The grid is hidden while the folders reload, selection mode
                                    // is left, and the title is set back to the remembered folder
                                    // name or to the albums string.
                                    if (imageRecycler != null) {
                                        imageRecycler.setAlpha(0.0f);
                                    }
                                    backLayout.setVisibility(View.VISIBLE);
                                    closeLayout.setVisibility(View.GONE);
                                    shareImage.setVisibility(View.GONE);
                                    deleteImage.setVisibility(View.GONE);
                                    favoriteImage.setVisibility(View.GONE);
                                    imageAdapter.selectionMode = false;
                                    imageAdapter.setSelectedPositions(null);
                                    imageAdapter.notifyDataSetChanged();
                                    if (ImageSingleSelectorUtils.selectedPath != null) {
                                        folderNameText.setText(ImageSingleSelectorUtils.selectedPath);
                                    } else {
                                        folderNameText.setText(getResources().getString(R.string.albums));
                                    }
                                    hasRemainingImages = false;
                                    reloadFolders();
                                }
                                // Runs after either branch, so the adapter's selection is reset
                                // whether or not the screen stays.
                                imageAdapter.resetSelection();
                            } catch (Exception e) {
                                // On any exception during deletion the UI still leaves selection
                                // mode and the folders reload, so the grid does not show stale
                                // entries.
                                backLayout.setVisibility(View.VISIBLE);
                                closeLayout.setVisibility(View.GONE);
                                shareImage.setVisibility(View.GONE);
                                deleteImage.setVisibility(View.GONE);
                                favoriteImage.setVisibility(View.GONE);
                                imageAdapter.selectionMode = false;
                                imageAdapter.setSelectedPositions(null);
                                imageAdapter.notifyDataSetChanged();
                                imageAdapter.resetSelection();
                                reloadFolders();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Back can cancel the dialog but a touch outside it cannot; any exception from
                    // show is dropped.
                    AlertDialog deleteImageDialog = builder.create();
                    deleteImageDialog.setCancelable(true);
                    deleteImageDialog.setCanceledOnTouchOutside(false);

                    try {
                        deleteImageDialog.show();
                    } catch (Exception ignored) {
                    }
                    // The timestamp is taken when the dialog opens, not when the user answers it.
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Appends a new favourite entry for each selected path, with the date added and, for
        // video, the duration taken from MediaStore.
        favoriteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    ArrayList<Image> images = imageAdapter.getSelectedImages();
                    if (images != null && images.size() > 0) {
                        int imagesSize = images.size();
                        for (int i = 0; i < imagesSize; i = i + 1) {
                            long date = 0;
                            long duration = 0;
                            Image image = new Image();
                            String path = images.get(i).getPath();
                            image.setPath(path);
                            // For a path containing .mp4 the video table is scanned; if several
                            // rows match, the last one's values win, and with no match both values
                            // stay 0.
                            if (path.contains(".mp4")) {
                                String columnPath = MediaStore.Video.Media.DATA;
                                String columnDuration = MediaStore.Video.Media.DURATION;
                                String columnDateAdded = MediaStore.Video.Media.DATE_ADDED;

                                String[] projArray = {columnPath, columnDuration, columnDateAdded};
                                Cursor cursor = getContentResolver()
                                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projArray,
                                                null, null, null);
                                File file = new File(path);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String currentPath = cursor.getString(cursor
                                                .getColumnIndexOrThrow(columnPath));
                                        if (currentPath.equals(file.getPath())) {
                                            date = cursor.getLong(cursor.getColumnIndexOrThrow(columnDateAdded));
                                            duration = cursor.getLong(cursor.getColumnIndexOrThrow(columnDuration));
                                        }
                                    }
                                    cursor.close();
                                }
                                image.setTime(date);
                                image.setDuration(duration);
                                ImageSingleSelectorUtils.favoriteImages.add(image);
                            } else {
                                // In the image branch an exception skips just that image; the
                                // duration is always 0 there.
                                try {
                                    final String columnPath = MediaStore.Images.Media.DATA;
                                    String columnDateAdded = MediaStore.Images.Media.DATE_ADDED;
                                    String[] projArray = {columnPath, columnDateAdded};
                                    Cursor cursor = getContentResolver().query(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projArray,
                                            null, null, null);
                                    File file = new File(path);
                                    if (cursor != null) {
                                        while (cursor.moveToNext()) {
                                            String currentPath = cursor.getString(cursor
                                                    .getColumnIndexOrThrow(columnPath));
                                            if (currentPath.equals(file.getPath())) {
                                                date = cursor.getLong(cursor.getColumnIndexOrThrow(columnDateAdded));
                                            }
                                        }
                                        cursor.close();
                                    }
                                    image.setTime(date);
                                    image.setDuration(0);
                                    ImageSingleSelectorUtils.favoriteImages.add(image);
                                }catch (Exception e){
                                }
                            }
                        }

                        // The UI leaves selection mode and the folders reload before the
                        // favourites list is de-duplicated.
                        backLayout.setVisibility(View.VISIBLE);
                        closeLayout.setVisibility(View.GONE);
                        shareImage.setVisibility(View.GONE);
                        deleteImage.setVisibility(View.GONE);
                        favoriteImage.setVisibility(View.GONE);
                        imageAdapter.selectionMode = false;
                        imageAdapter.setSelectedPositions(null);
                        imageAdapter.notifyDataSetChanged();
                        imageAdapter.resetSelection();
                        reloadFolders();
                        // The static list is replaced by a de-duplicated copy, so the reference
                        // that other code holds to the old list stops being the live one.
                        ImageSingleSelectorUtils.favoriteImages = removeDuplicates(ImageSingleSelectorUtils.favoriteImages);
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Scrolls the grid back to its first item.
        smoothToTopLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    int itemCount = 0;
                    if (imageAdapter != null) {
                        ArrayList<Image> images = imageAdapter.getItems();
                        if (images != null) {
                            itemCount = images.size();
                            // With more than 10 items the grid first jumps to position 10 and then
                            // animates to 0, so the animation covers at most ten items however far
                            // down the list is; with 10 or fewer it simply animates.
                            if (itemCount > 10) {
                                if (imageRecycler != null) {
                                    imageRecycler.scrollToPosition(10);
                                    imageRecycler.smoothScrollToPosition(0);
                                }
                            } else {
                                if (imageRecycler != null) {
                                    imageRecycler.smoothScrollToPosition(0);
                                }
                            }
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Keeps the first occurrence of each element in its original order, comparing by equals
     * through contains; for A, B, A the result is A, B. Each contains call scans the growing
     * result, so the cost grows with the square of the list length.
     */
    private ArrayList removeDuplicates(ArrayList list) {
        ArrayList result = new ArrayList();

        for (Object element : list) {
            if (!result.contains(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Sets up the four-column grid and the grid adapter with its tap and long-press handlers.
     */
    private void initImageGrid() {
        gridLayoutManager = new GridLayoutManager(this, 4);
        // View type 0 fills a whole row and every other item takes one column. With a full-row
        // item at 0, it sits alone on its row and items 1 to 4 share the next row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                switch (imageAdapter.getItemViewType(position)) {
                    case 0:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        imageRecycler.setHasFixedSize(true);//reduce onMeasure time
        imageRecycler.setLayoutManager(gridLayoutManager);
        imageAdapter = new ProductionImageAdapter(this, maxSelectCount, isSingle);
        imageRecycler.setAdapter(imageAdapter);

        ((SimpleItemAnimator) imageRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // The tap handler's second argument is forwarded to openImageViewer as the adapter
        // position to open.
        imageAdapter.setItemClickListener(new ProductionImageAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(Image image, int selectedItemsCount) {
                openImageViewer(selectedItemsCount);
            }
        });
        // A positive count shows the share, delete, favourite and close controls and hides back; a
        // count of 0 only updates the counter text and leaves the controls as they were.
        imageAdapter.setItemLongClickListener(new ProductionImageAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(Image image, boolean isEnterImageViewer, int selectedCount) {
                if (selectedCount > 0) {
                    shareImage.setVisibility(View.VISIBLE);
                    deleteImage.setVisibility(View.VISIBLE);
                    favoriteImage.setVisibility(View.VISIBLE);
                    selectCountText.setText(selectedCount + " " + ImageProductionActivity.this.getResources().getString(R.string.image_selected));
                    closeLayout.setVisibility(View.VISIBLE);
                    backLayout.setVisibility(View.GONE);
                } else {
                    selectCountText.setText("0 " + ImageProductionActivity.this.getResources().getString(R.string.image_selected));
                }
            }
        });
    }

    /**
     * Builds a new folder adapter on every call, so the matched flag and index from the latest
     * reload decide how the list is built; with no folders the list is left as it was.
     */
    private void setupFolderList() {
        if (folders == null || folders.isEmpty()) {
            return;
        }
        folderRecycler.setLayoutManager(new LinearLayoutManager(this));
        ProductionFolderAdapter defaultAdapter = new ProductionFolderAdapter(this, folders, folderMatched, selectedFolderIndex);
        // Choosing a folder hides the tab strip, and the pager and grid are set to alpha 0 until
        // the show_folder_image broadcast restores them; selection is cleared, the folder name
        // becomes both the title and the static selectedPath, and the grid loads that folder on
        // page 0.
        defaultAdapter.setOnFolderSelectListener(new ProductionFolderAdapter.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(Folder folder) {
                tabStrip.setVisibility(View.GONE);
                viewPager.setAlpha(0.0f);
                imageRecycler.setAlpha(0.0f);
                inAlbumList = true;
                awaitingAlbumLoad = false;
                imageAdapter.selectionMode = false;
                imageAdapter.setSelectedPositions(null);
                imageAdapter.clearSelected();
                imageAdapter.notifyDataSetChanged();
                shareImage.setVisibility(View.GONE);
                deleteImage.setVisibility(View.GONE);
                favoriteImage.setVisibility(View.GONE);
                closeLayout.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
                ImageSingleSelectorUtils.selectedPath = folder.getName();
                folderNameText.setText(ImageSingleSelectorUtils.selectedPath);
                // Only a folder whose name equals the my_favorite string sends the favourite
                // analytics event.
                if (folder.getName().equals(getResources().getString(R.string.my_favorite))) {
                    //favorite is selected
                    MobclickAgent.onEvent(ImageProductionActivity.this, "album_click_favourite");
                }
                viewPager.setCurrentItem(0);
                showFolder(folder);
            }
        });
        folderRecycler.setAdapter(defaultAdapter);
    }

    /**
     * Ignores a null folder or a missing adapter; the scroll to position 0 comes before loading,
     * so a new folder starts at its first item.
     */
    private void showFolder(Folder folder) {
        if (folder == null || imageAdapter == null) {
            return;
        }
        currentFolder = folder;
        imageRecycler.scrollToPosition(0);
        imageAdapter.loadImages(folder.getImages());
    }

    /**
     * Opens the tapped item either as a pick result or in the full-screen viewer, using only
     * ordinary items (view type 1) for the position.
     */
    private void openImageViewer(int adapterPosition) {
        try {
            if (imageAdapter == null || adapterPosition == -1) {
                return;
            }
            ArrayList<Image> allImages = imageAdapter.getItems();
            String currentImagePath = allImages.get(adapterPosition).getPath();

            ArrayList<Image> onlyPhotosImages = new ArrayList<>();
            for (Image image : allImages) {
                if (image.getViewType() == 1) {
                    onlyPhotosImages.add(image);
                }
            }
            ArrayList<String> onlyPhotosImagesPath = new ArrayList<>();
            for (Image image : onlyPhotosImages) {
                onlyPhotosImagesPath.add(image.getPath());
            }

            int onlyPhotosImagesSize = onlyPhotosImages.size();
            int selectPosition = 0;
            // The position is the index of the tapped path among ordinary items, and the last
            // match wins. For items H, a, b, H, c with a tap at 4, the ordinary items are a, b, c
            // and the position is 2.
            for (int i = 0; i < onlyPhotosImagesSize; i++) {
                Image image = onlyPhotosImages.get(i);
                String path = image.getPath();
                if (path != null) {
                    if (path.equals(currentImagePath)) {
                        selectPosition = i;
                    }
                } else {
                    selectPosition = 0;
                }
            }
            // The current title is saved as selectedPath so that the folder can be reselected when
            // this screen reloads.
            if (folderNameText != null) {
                String oldPath = folderNameText.getText().toString();
                if (!TextUtils.isEmpty(oldPath)) {
                    ImageSingleSelectorUtils.selectedPath = oldPath;
                }
            }
            // In pick mode the images table is scanned for the chosen path's _ID (left as 0 if
            // none matches), and the result is that item's content URI; the screen then finishes
            // and the flag is cleared.
            boolean dealWithThirdPartyPhoto = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("deal_with_third_party_gallery_photo", false);
            if (dealWithThirdPartyPhoto) {
                String imageId = "0";
                final String columnPath = MediaStore.Images.Media.DATA;
                String columnId = MediaStore.Images.Media._ID;
                String[] projArray = {columnId, columnPath};
                Cursor cursor = getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projArray,
                                null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(columnPath));
                        if (path.equals(onlyPhotosImagesPath.get(selectPosition))) {
                            imageId = cursor.getString(cursor.getColumnIndexOrThrow(columnId));
                            break;
                        }
                    }
                    cursor.close();
                }
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.valueOf(imageId));
                Intent intent = new Intent();
                intent.setData(contentUri);
                setResult(Activity.RESULT_OK, intent);
                finish();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("deal_with_third_party_gallery_photo", false).apply();
            } else {
                // Otherwise the ordinary item paths go to the viewer through the static
                // DataHolder, and only the start position travels in the intent.
                DataHolder.setPaths(onlyPhotosImagesPath);
                Intent intent = new Intent(this, ShowProductionImageActivity.class);
                intent.putExtra("select_image_from_where", "select_image_from_gallery");
                intent.putExtra("select_position", selectPosition);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, 0);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * After a return from the settings screen the permission is checked once more; the reload
     * preference, when set, triggers one reload and is then cleared.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (awaitingPermissionResult) {
            awaitingPermissionResult = false;
            checkStoragePermission();
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_reload_image_from_sdcard", false)) {
            reloadFolders();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
        }
    }

    /**
     * Called instead of recreating the activity only for configuration changes that the manifest
     * declares as handled; nothing is done beyond the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The grid is hidden first and revealed later by the show_folder_image broadcast. Before
     * Android M the permission is granted at install, so folders load straight away; from M on, a
     * missing grant triggers a request with code 17, which onRequestPermissionsResult checks.
     */
    private void checkStoragePermission() {
        if (imageRecycler != null) {
            imageRecycler.setAlpha(0.0f);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplication(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadFolders();
            } else {
                ActivityCompat
                        .requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                17);
            }
        } else {
            loadFolders();
        }
    }

    /**
     * Only code 17 is handled; an empty grantResults array, as returned when the request is
     * interrupted, counts as a denial and shows the rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 17: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadFolders();
                } else {
                    showPermissionRationale();
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed without a choice: Cancel finishes the screen, while Ok opens
     * the app settings and sets awaitingPermissionResult so that onStart checks again.
     */
    private void showPermissionRationale() {
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle("Tip")
                .setMessage(
                        "Storage read/write permission is required to save photos")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // cancelled
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ImageProductionActivity.this.finish();
                    }
                }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                openAppSettings();
                awaitingPermissionResult = true;
            }
        }).show();
    }

    /**
     * The callback's thread is not assumed, so the UI work is posted with runOnUiThread; folders
     * is assigned before posting, and the grid shows the folder at index 1.
     */
    private void loadFolders() {
        ImageModel.loadImages(this, new ImageModel.DataCallback() {
            @Override
            public void onDataLoaded(ArrayList<Folder> loadedFolders) {
                folders = loadedFolders;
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

    /**
     * Reloads the folders and tries to reselect the folder named by the static selectedPath,
     * falling back to the folder at index 1.
     */
    private void reloadFolders() {
        if (imageRecycler != null) {
            imageRecycler.setAlpha(0.0f);
        }
        ImageModel.loadImages(this, new ImageModel.DataCallback() {
            @Override
            public void onDataLoaded(ArrayList<Folder> loadedFolders) {
                folders = loadedFolders;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders != null && !folders.isEmpty()) {
                            int folderCount = folders.size();
                            for (int i = 0; i < folderCount; i += 1) {
                                String folderName = folders.get(i).getName();
                                if (folderName != null) {
                                    // A match counts only when the app's package name is one of
                                    // the three fixed values; every match calls showFolder, so the
                                    // last match wins. If selectedPath equals the name of
                                    // folders[3], that folder is shown and selectedFolderIndex
                                    // becomes 3.
                                    if (folderName.equals(ImageSingleSelectorUtils.selectedPath) && packageName.equals("com.nice.camera")) {
                                        folderMatched = true;
                                        selectedFolderIndex = i;
                                        showFolder(folders.get(i));
                                    } else if (folderName.equals(ImageSingleSelectorUtils.selectedPath) && packageName.equals("com.camera.s9.camera")) {
                                        folderMatched = true;
                                        selectedFolderIndex = i;
                                        showFolder(folders.get(i));
                                    } else if (folderName.equals(ImageSingleSelectorUtils.selectedPath) && packageName.equals("com.camera.x")){
                                        folderMatched = true;
                                        selectedFolderIndex = i;
                                        showFolder(folders.get(i));
                                    }
                                }
                            }
                            // folderMatched is not cleared at the start of a reload, so a match
                            // found earlier suppresses this fallback until onPause resets the
                            // flag.
                            if (!folderMatched) {
                                showFolder(folders.get(1));
                            }
                            setupFolderList();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the system details screen for this package, addressed with a package: URI.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * The back key is handled on its down event with a priority: leave selection mode first, then
     * return from an open folder to the list, then leave the screen the same way as the back
     * button. These steps skip the 1000 ms debounce.
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (imageAdapter.selectionMode) {
                backLayout.setVisibility(View.VISIBLE);
                closeLayout.setVisibility(View.GONE);
                shareImage.setVisibility(View.GONE);
                deleteImage.setVisibility(View.GONE);
                favoriteImage.setVisibility(View.GONE);
                imageAdapter.selectionMode = false;
                imageAdapter.setSelectedPositions(null);
                imageAdapter.notifyDataSetChanged();
                imageAdapter.clearSelected();
            } else if (inAlbumList) {
                tabStrip.setVisibility(View.VISIBLE);
                tabStrip.setAlpha(0.0f);
                viewPager.setCurrentItem(1);
                inAlbumList = false;
                viewPager.setIsCanScroll(true);
                folderNameText.setText(getResources().getString(R.string.albums));
                awaitingAlbumLoad = true;
            } else {
                boolean isNotification = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("notification", false);
                if (isNotification) {
                    ImageProductionActivity.this.sendBroadcast(new Intent("start_main_activity"));
                }else{
                    ImageProductionActivity.this.sendBroadcast(new Intent("finish_production_activity"));
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);

                    if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("new_user_statistics", true)) {
                        MobclickAgent.onEvent(ImageProductionActivity.this,"newuser_operation_para","albums-to-camera");
                    }
                }
            }
            // Returning true consumes the back key, so the default finish does not also run; other
            // keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page timing for this screen; onPause ends it.
        MobclickAgent.onPageStart("ImageProductionActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ImageProductionActivity");
        MobclickAgent.onPause(this);
        // Clearing the match flag means the next reloadFolders starts its search unmatched.
        folderMatched = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The favourites table is rebuilt from the in-memory list, with a drop, a create, then
            // one insert per entry. It runs when at least one favourite exists, or when a delete here
            // removed one; otherwise (the list was never loaded) the stored table stays as it was.
            if (ImageSingleSelectorUtils.favoriteImages != null
                    && (ImageSingleSelectorUtils.favoriteImages.size() > 0 || favoritesRemoved)) {
                // favorite_path is the primary key, so a second entry with the same path fails to
                // insert and SQLiteDatabase.insert returns -1 instead of throwing; only the first
                // entry for each path is stored.
                SQLiteDatabase db = DataBaseHelper.getInstance(this).getWritableDatabase();
                db.execSQL("DROP TABLE IF EXISTS favorite_table");
                db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
                int favoriteImagesSize = ImageSingleSelectorUtils.favoriteImages.size();
                for (int i = 0; i < favoriteImagesSize; i += 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("favorite_path", ImageSingleSelectorUtils.favoriteImages.get(i).getPath());
                    cv.put("favorite_time", ImageSingleSelectorUtils.favoriteImages.get(i).getTime());
                    cv.put("favorite_duration", ImageSingleSelectorUtils.favoriteImages.get(i).getDuration());
                    db.insert("favorite_table", null, cv);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and selectedPath is cleared so that a later screen does not
        // reselect this folder; the adapter is then told to release its resources.
        super.onDestroy();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        ImageSingleSelectorUtils.selectedPath = null;
        if (imageAdapter != null) {
            imageAdapter.onDestroy();
        }
    }

    /**
     * Serves the two page views from pages and gives the tab strip an icon pair and size for each
     * tab.
     */
    private class PhotoViewPagerAdapter extends PagerAdapter implements AdvancedPagerSlidingTabStrip.IconTabProvider {

        /**
         * Returns the selected-state icon for the tab.
         */
        @Override
        public Object d(int index) {

            return getSelectedIcon(index);
        }

        /**
         * Returns the unselected icon for the tab.
         */
        @Override
        public Object e(int index) {

            return getUnselectedIcon(index);
        }

        @Override
        public int getCount() {
            // Always 2, because pages is filled once in initViews.
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Detaches the view but keeps it in pages, so it can be added again when the page is
            // instantiated once more.
            container.removeView(pages.get(position));
        }

        /**
         * Index 0 gets the photo icon and every other index the album icon.
         */
        public Integer getUnselectedIcon(int index) {
            if (index == 0) {

                return R.drawable.ic_gallery_photo;
            } else {

                return R.drawable.ic_gallery_album;
            }
        }

        public Integer getSelectedIcon(int index) {
            if (index == 0) {

                return R.drawable.ic_gallery_photo_select;
            } else {

                return R.drawable.ic_gallery_album_select;
            }
        }

        /**
         * Icon bounds are a 32 dp square converted to pixels for the current display.
         */
        @Override
        public Rect c(int index) {

            return new Rect(0, 0, (int) DensityUtil.dpToPx(ImageProductionActivity.this, 32.0F),
                    (int) DensityUtil.dpToPx(ImageProductionActivity.this, 32.0F));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {


            return arg0 == arg1;
        }

        /**
         * Both titles are a single space, so the tabs show only their icons.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {

                return " ";
            } else {

                return " ";
            }
        }
    }

    /**
     * Each instance scans one path: it connects on construction, scans once connected and
     * disconnects when the scan completes.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection connection;
        private String filePath;

        public MediaScanner(Context context, String path) {
            filePath = path;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        public void onMediaScannerConnected() {
            connection.scanFile(filePath, null);
        }

        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * finish_activity finishes with the exit animation, reload_image_from_sdcard reloads the
     * folders, and show_folder_image sets the pager and grid back to full opacity after the loads
     * that hid them.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("finish_activity")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                    return;
                }
                if (action.equals("reload_image_from_sdcard")) {
                    reloadFolders();
                    return;
                }
                if (action.equals("show_folder_image")) {
                    if (viewPager != null) {
                        viewPager.setAlpha(1.0f);
                    }
                    if (imageRecycler != null) {
                        imageRecycler.setAlpha(1.0f);
                    }
                }
            }
        }
    };

    public Uri getImageUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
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
    }

    /**
     * Works the same way as getImageUri but in the video table; any exception returns null, and
     * the share handler adds the result to its list either way.
     */
    public Uri getVideoUri(File videoFile) {
        try {
            String filePath = videoFile.getAbsolutePath();
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=? ",
                    new String[] { filePath }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (videoFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void checkThirdPartyPickAction() {
        // A pick left without choosing would otherwise leave the flag set for the next launch.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("deal_with_third_party_gallery_photo", false).apply();
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Only ACTION_PICK and ACTION_GET_CONTENT switch on pick mode.
                if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("deal_with_third_party_gallery_photo", true).apply();
                }
            }
        }
    }

    /**
     * Matches by substring anywhere in the path, not only at its end, with case variants listed
     * one by one. "/x/a.jpeg" matches through "jpeg", while "/x/a.Jpg" matches nothing and is
     * shared as a video.
     */
    private boolean isImageFile(String filePath) {
        String[] array = new String[]{".jpg", ".png", ".bmp", ".gif", ".JPG" , ".PNG" , ".BMP" , ".GIF" , ".JPEG", "jpeg"};
        for (int i = 0; i < array.length; i++) {
            if (filePath.contains(array[i])) {
                return true;
            }
        }
        return false;
    }
}
