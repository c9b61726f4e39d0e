/*
 * Lets the user pick local images from a grid grouped by folder, collects the picks in a
 * horizontal preview strip inside a bottom bar that slides in and out, and returns the chosen file
 * paths to the caller. The path runs from start(), which passes the limits as extras, to onCreate,
 * which builds views, listeners and adapters and then checks storage permission; loadImages hands
 * PhotoModel's folder list back through a callback that fills the folder list and shows the first
 * folder on the UI thread. Each selection is tracked in three lists: the static selectedImages,
 * selectedList behind the preview strip, and the grid adapter's own selectedImages, which
 * confirmSelection reads. Delayed messages on messageHandler scroll the strip after an addition or
 * hide the bar after the last removal.
 */
package com.lanbetec.imageselector;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanbetec.imageselector.adapter.LocalImageAdapter;
import com.lanbetec.imageselector.adapter.PhotoFolderAdapter;
import com.lanbetec.imageselector.entry.Folder;
import com.lanbetec.imageselector.entry.Image;
import com.lanbetec.imageselector.model.PhotoModel;
import com.lanbetec.imageselector.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class PhotoSelectActivity extends AppCompatActivity {

    /**
     * Static, so it lives past any single instance: onCreate copies it into selectedList and the
     * adapter's selection, and onDestroy clears it.
     */
    public static ArrayList<Image> selectedImages = new ArrayList<>();

    private RecyclerView imageRecycler;
    private RecyclerView folderRecycler;

    private TextView confirmText; //完成
    private LinearLayout confirmButton;
    private TextView folderNameText;  //相册
    private TextView backText;
    private View maskingView; //阴影区域，遮罩
    /**
     * Set when the user leaves for the app settings page from the denial dialog, so onStart checks
     * the permission once more on return.
     */
    private boolean resumeAfterPermission = false;
    private LocalImageAdapter localImageAdapter;
    private GridLayoutManager gridLayoutManager;
    private ArrayList<Folder> folders; //相册列表

    private Folder currentFolder; //当前相册
    private boolean folderListShown;
    private Handler handler = new Handler();
    /**
     * Posted 1.5 s after each scroll event by onImageScrolled, so the scrolling flag clears only
     * after scrolling has stayed still that long.
     */
    private Runnable scrollResetTask = new Runnable() {
        @Override
        public void run() {
            resetScrolling();
        }
    };

    private boolean scrolling;
    /**
     * Becomes true only once initFolderList receives a non-empty list; until then the folder
     * button ignores taps.
     */
    private boolean foldersReady;
    private boolean singleSelect;//单选
    /**
     * Read from the "max_select_count" extra with default 0; in updateConfirmButton, 0 shows the
     * count without a limit.
     */
    private int maxSelectCount;

    //预览
    private TextView imageCountText; //所选数量
    private RelativeLayout collageLayout;//去拼图
    private RecyclerView previewRecycler;
    private ImagePreViewAdapter previewAdapter;
    private RelativeLayout bottomBar;
    /**
     * Backs the preview strip; items are appended to it and to the static selectedImages in the
     * same order, so an index in one matches the other.
     */
    private ArrayList<Image> selectedList = new ArrayList<>();

    private ImageView zoomInButton;
    private RelativeLayout imageLayout;
    private ImageView imageShow;
    private TextView selectButton;
    private Random random = new Random();
    /**
     * The image shown in the large overlay; the select button appends it, and the zoom button and
     * back key drop it from the grid adapter's selection.
     */
    private Image currentImage;

    //查看相册图片详情功能
    private ImageView detailButton;
    private SimpleDateFormat dateFormat;
    /**
     * When set, the detail dialog takes width and height from it before the query values replace
     * them; it is recycled in onDestroy.
     */
    private Bitmap bitmap;

    /**
     * Filled by the detail button handler, from the bitmap and then from the first row of the
     * media query, and shown in the detail dialog.
     */
    private String imageWidth;
    private String imageHeight;
    private String imageName;
    private String dateTaken;
    private String imageSize;
    private String imagePath;


    /**
     * The extras "max_select_count" and "is_single" are read back in onCreate; on confirm the
     * caller gets RESULT_OK with the path list under "select_result" in onActivityResult for
     * requestCode.
     */
    public static void start(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        Intent lIntent = new Intent(activity, PhotoSelectActivity.class);
        lIntent.putExtra("max_select_count", maxSelectCount);
        lIntent.putExtra("is_single", isSingle);
        activity.startActivityForResult(lIntent, requestCode);
        activity.overridePendingTransition(R.anim.activity_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup shows a short toast and finishes the activity rather than
        // leaving it half-built.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_image_select);

            Intent lIntent = getIntent();
            maxSelectCount = lIntent.getIntExtra("max_select_count", 0);
            singleSelect = lIntent.getBooleanExtra("is_single", false);

            // Order matters: listeners use the views found by initViews, the restore below needs
            // the previewAdapter made in initAdapters, and showFolder returns early while
            // localImageAdapter is still null, so the permission check and loading run only after
            // adapters exist.
            initViews();
            initListeners();
            initAdapters();
            checkStoragePermission();
            hideFolderListInitially();
            // With zero selected, the confirm button starts disabled with grey text.
            updateConfirmButton(0);

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setBackgroundDrawable(null);

            //恢复已选图片
            if (selectedImages.size() > 0) {
                localImageAdapter.selectedImages.clear();
                selectedList.clear();
                int size = selectedImages.size();
                for (int i = 0; i < size; i++) {
                    Image lImage = selectedImages.get(i);
                    selectedList.add(lImage);
                    localImageAdapter.selectedImages.add(lImage);
                }
                // Rebinding the strip also refreshes the count text, because bindHolder sets it.
                previewAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    private void initViews() {
        // Pattern used to turn the DATE_TAKEN millisecond value into text in the detail dialog.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        imageRecycler = findViewById(R.id.rv_image);
        folderRecycler = findViewById(R.id.rv_folder);
        confirmText = findViewById(R.id.tv_confirm);
        confirmButton = findViewById(R.id.btn_confirm);
        folderNameText = findViewById(R.id.tv_folder_name);
        backText = findViewById(R.id.back_tv);
        backText.setText("Select photos");
        maskingView = findViewById(R.id.masking); //阴影


        //预览
        imageCountText = findViewById(R.id.image_count);
        previewRecycler = findViewById(R.id.image_preview);
        collageLayout = findViewById(R.id.go_to_collage);
        imageCountText.setText("0");
        bottomBar = findViewById(R.id.bottom_bar);
        imageLayout = findViewById(R.id.image_layout);
        zoomInButton = findViewById(R.id.image_zoom_in);
        imageShow = findViewById(R.id.image_show);
        detailButton = findViewById(R.id.image_detail);
        selectButton = findViewById(R.id.image_select);
    }


    private void initListeners() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a broadcast with action "finish_activity" before finishing, the same steps
                // as the last branch of onKeyDown.
                PhotoSelectActivity.this.sendBroadcast(new Intent("finish_activity"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });

        findViewById(R.id.btn_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps arriving before the folder list is built are ignored, so the list never
                // slides in empty.
                if (!foldersReady)
                    return;
                if (folderListShown) {
                    hideFolders();
                } else {
                    showFolders();
                }
            }
        });

        maskingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFolders();
            }
        });


        // Both scroll state changes and each scroll step go through onImageScrolled, which keeps
        // the scrolling flag set while the grid moves.
        imageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                onImageScrolled();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onImageScrolled();
            }
        });


        collageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms only when selectedList has at least one image; otherwise a toast asks
                // for a selection.
                if (selectedList != null && selectedList.size() > 0) {
                    confirmSelection();
                } else {
                    ToastCompat.makeText(PhotoSelectActivity.this, "Select at least one video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Returning true consumes every touch on the bar, so touches on its empty areas never
        // reach the grid underneath.
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Consumes all touches on the overlay for the same reason, so the grid behind it cannot be
        // tapped while it is open.
        imageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Closes the overlay and drops currentImage from the grid adapter's selection, the same as
        // the back key does while the overlay is visible.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageLayout.setVisibility(View.GONE);
                localImageAdapter.selectedImages.remove(currentImage);
            }
        });

        // Adds currentImage the same way onImageSelected adds a grid pick: both lists grow, the
        // confirm text updates, and message 1 scrolls the strip.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedList.add(currentImage);
                selectedImages.add(currentImage);
                updateConfirmButton(selectedList.size());
                previewAdapter.notifyDataSetChanged();
                previewRecycler.setNestedScrollingEnabled(false);
                // Message 1 scrolls the strip one width to the right; the 100 ms delay lets the
                // scroll run after the data change has reached the RecyclerView.
                messageHandler.sendEmptyMessageDelayed(1, 100L);
                imageLayout.setVisibility(View.GONE);
            }
        });

        //查看详情
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap size is only a starting value; when the query returns a row, the
                // width and height columns replace it.
                if (bitmap != null) {
                    imageWidth = String.valueOf(bitmap.getWidth());
                    imageHeight = String.valueOf(bitmap.getHeight());
                }
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATA,MediaStore.Video.Media.SIZE,MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
                // Sorted by DATE_TAKEN descending, so moveToFirst lands on the most recently taken
                // row; with no rows the cursor is closed and no dialog appears.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }
                    //图片名称
                    imageName = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DISPLAY_NAME));
                    //拍摄时间
                    dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATE_TAKEN));
                    //图片大小
                    imageSize = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.SIZE));
                    //图片路径
                    imagePath = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATA));
                    //图片宽度
                    imageWidth = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.WIDTH));
                    //图片高度
                    imageHeight = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.HEIGHT));
                    cursor.close();
                }


                //具体显示
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoSelectActivity.this);
                View linearLayout = View.inflate(PhotoSelectActivity.this, R.layout.dialog_image_detail,null);
                builder.setView(linearLayout);
                TextView title = linearLayout.findViewById(R.id.title);
                TextView time = linearLayout.findViewById(R.id.time);
                TextView width = linearLayout.findViewById(R.id.width);
                TextView height = linearLayout.findViewById(R.id.height);
                TextView size = linearLayout.findViewById(R.id.size);
                TextView path = linearLayout.findViewById(R.id.path);
                LinearLayout ok = linearLayout.findViewById(R.id.ok);
                //去除后缀名
                int dotIndex = imageName.lastIndexOf(".");
                if (dotIndex >= 0) {
                    imageName = imageName.substring(0, dotIndex);
                }
                title.setText(getResources().getString(R.string.image_title) + " : " + imageName);
                // DATE_TAKEN holds milliseconds as text, parsed with Long.valueOf and formatted
                // with dateFormat; null shows an empty value.
                time.setText(getResources().getString(R.string.image_time) + " : " + (dateTaken == null ? "" : dateFormat.format(Long.valueOf(dateTaken))));
                width.setText(getResources().getString(R.string.image_width) + " : " + imageWidth);
                height.setText(getResources().getString(R.string.image_height) + " : " + imageHeight);
                // Integer division rounds down: 3145728 bytes is 3072 KB, above 1024, so it shows
                // "3 MB"; 1048576 bytes is exactly 1024 KB, not above, so it shows "1024 KB".
                if ((Long.valueOf(imageSize))/1024 > 1024) {
                    size.setText(getResources().getString(R.string.image_size) + " : " + Long.valueOf(imageSize)/1024/1024 + " MB");
                } else {
                    size.setText(getResources().getString(R.string.image_size) + " : " + Long.valueOf(imageSize)/1024 + " KB");
                }
                path.setText(getResources().getString(R.string.image_path) + " : " + imagePath);

                // The dialog is built before the OK listener is attached, because the listener
                // dismisses that same instance.
                Dialog dialog = builder.create();
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                // A failure to show the dialog is caught and dropped, so the activity keeps
                // running.
                try {
                    dialog.show();
                } catch (Exception e) {

                }

            }
        });
    }


    private void initAdapters() {
        Configuration lConfiguration = getResources().getConfiguration();
        // The grid has 4 columns in portrait and 5 in any other orientation, fixed when the
        // adapter is set up.
        if (lConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager = new GridLayoutManager(this, 4);
        } else {
            gridLayoutManager = new GridLayoutManager(this, 5);
        }
        imageRecycler.setLayoutManager(gridLayoutManager);
        localImageAdapter = new LocalImageAdapter(this, maxSelectCount ,false);
        imageRecycler.setAdapter(localImageAdapter);
        ((SimpleItemAnimator) (imageRecycler.getItemAnimator())).setSupportsChangeAnimations(false);
        localImageAdapter.setOnImageSelectListener(new LocalImageAdapter.OnImageSelectListener() {
            @Override
            public void onImageSelected(Image image, boolean isSelect, int position) {
                image.setVideo(false);
                selectedList.add(image);
                selectedImages.add(image);
                updateConfirmButton(selectedList.size());
                // bottomBarVisible keeps a second selection from starting the slide-in animation
                // again.
                if(selectedList.size() > 0 && !bottomBarVisible){
                    showBottomBar();
                }
                previewAdapter.notifyDataSetChanged();
                previewRecycler.setNestedScrollingEnabled(false);
                messageHandler.sendEmptyMessageDelayed(1, 100L);
            }
        });

        // folders is set only by the loadImages callback, which runs after this method, so on
        // first creation this is skipped and loadImages shows the first folder.
        if (folders != null && !folders.isEmpty()) {
            showFolder(folders.get(0));
        }

        // The preview strip scrolls horizontally and reads straight from selectedList.
        previewAdapter = new ImagePreViewAdapter();
        previewRecycler.setLayoutManager(new LinearLayoutManager(PhotoSelectActivity.this, LinearLayoutManager.HORIZONTAL, false));
        previewRecycler.setAdapter(previewAdapter);
    }


    /**
     * Records the state the bar is moving to; it flips as soon as an animation starts, not when it
     * ends.
     */
    private boolean bottomBarVisible = false;

    /**
     * Message 0 follows a removal from the strip: it redraws the strip and hides the bar once
     * selectedList is empty. Message 1 follows an addition: it scrolls the strip by its own width
     * so the newest item comes into view.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                previewAdapter.notifyDataSetChanged();
                if (selectedList != null && selectedList.size() == 0) {
                    imageCountText.setText("0");
                    hideBottomBar();
                }
            } else if (msg.what == 1) {
                int lWidth = previewRecycler.getWidth();
                previewRecycler.scrollBy(lWidth, 0);
            }
        }
    };

    private void showBottomBar() {
        // Slides from one bar height below its place up to 0 over 300 ms; the bar becomes visible
        // when the animation starts, so it does not show before sliding.
        ObjectAnimator lShowAnimation = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getLayoutParams().height, 0).setDuration(SLIDE_DURATION);
        lShowAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomBar.setVisibility(View.VISIBLE);
            }
        });

        lShowAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        lShowAnimation.start();
        bottomBarVisible = true;
    }

    private void hideBottomBar() {
        // Reverse slide from 0 down by the bar height; GONE is set only at the end so the bar
        // stays drawn while it moves.
        ObjectAnimator lHideAnimation = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, bottomBar.getLayoutParams().height).setDuration(SLIDE_DURATION);
        lHideAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        lHideAnimation.start();
        bottomBarVisible = false;
    }

    /**
     * Builds the list only for a non-empty folder set; choosing a folder shows its images and
     * slides the list away.
     */
    private void initFolderList() {
        if (folders != null && !folders.isEmpty()) {
            foldersReady = true;
            folderRecycler.setLayoutManager(new LinearLayoutManager(this));

            PhotoFolderAdapter lPhotoFolderAdapter;
            lPhotoFolderAdapter = new PhotoFolderAdapter(this, folders);
            lPhotoFolderAdapter.setOnFolderSelectListener(new PhotoFolderAdapter.OnFolderSelectListener() {
                @Override
                public void onFolderSelected(Folder folder) {
                    showFolder(folder);
                    hideFolders();
                }
            });
            folderRecycler.setAdapter(lPhotoFolderAdapter);
        }
    }

    /**
     * The post runs after layout, when getHeight is the real height; moving down by that height
     * parks the list off-screen, ready for showFolders to slide it back.
     */
    private void hideFolderListInitially() {
        //Wait for views to get laid out, then hide the folders
        folderRecycler.post(new Runnable() {
            @Override
            public void run() {
                folderRecycler.setTranslationY(folderRecycler.getHeight());
                folderRecycler.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Choosing the folder already shown does nothing; otherwise the title is set, with both
     * built-in all-images names shown as "All photos", the grid returns to the top, and the
     * adapter gets the new image list.
     */
    private void showFolder(Folder folder) {
        if(folder==null||localImageAdapter==null) return;
        if (!folder.equals(currentFolder)) {
            currentFolder = folder;
            String name = folder.getName();
            if(name.equals("All Pictures")){
                name="All photos";
            }
            if(name.equals("所有图片")){
                name="All photos";
            }
            folderNameText.setText(name);
            imageRecycler.scrollToPosition(0);
            localImageAdapter.setImages(folder.getImages());
        }
    }

    /**
     * With 2 selected the text is the confirm string alone if singleSelect, confirm + "(2/9)" when
     * maxSelectCount is 9, and confirm + "(2)" when maxSelectCount is 0; with 0 selected the
     * button is disabled and grey.
     */
    private void updateConfirmButton(int selectCount) {
        if (selectCount == 0) {
            confirmButton.setEnabled(false);
            confirmText.setText(getResources().getString(R.string.confirm));
            confirmText.setTextColor(0xff787878);
        } else {
            confirmButton.setEnabled(true);
            if (singleSelect) {
                confirmText.setText(getResources().getString(R.string.confirm));
                confirmText.setTextColor(getResources().getColor(R.color.confirm_text_color));
            } else {
                if (maxSelectCount > 0) {
                    confirmText.setText(getResources().getString(R.string.confirm) + "(" + selectCount + "/" + maxSelectCount + ")");
                    confirmText.setTextColor(getResources().getColor(R.color.confirm_text_color));

                } else {
                    confirmText.setText(getResources().getString(R.string.confirm) + "(" + selectCount + ")");
                    confirmText.setTextColor(getResources().getColor(R.color.confirm_text_color));
                }
            }
        }
    }

    private static final long SLIDE_DURATION = 300;

    /**
     * The mask appears at once, then the list slides up from its own height to 0; folderListShown
     * stops a second call from restarting it.
     */
    private void showFolders() {
        if (!folderListShown) {
            maskingView.setVisibility(View.VISIBLE);
            ObjectAnimator lAnimator = ObjectAnimator.ofFloat(folderRecycler, "translationY", folderRecycler.getHeight(), 0).setDuration(SLIDE_DURATION);
            lAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    folderRecycler.setVisibility(View.VISIBLE);
                }
            });
            lAnimator.start();
            folderListShown = true;
        }
    }

    /**
     * The mask goes at once, while the list keeps drawing through the slide and becomes GONE only
     * when the animation ends.
     */
    private void hideFolders() {
        if (folderListShown) {
            maskingView.setVisibility(View.GONE);
            ObjectAnimator lAnimator = ObjectAnimator.ofFloat(folderRecycler, "translationY", 0, folderRecycler.getHeight()).setDuration(SLIDE_DURATION);

            lAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    folderRecycler.setVisibility(View.GONE);
                }
            });
            lAnimator.start();
            folderListShown = false;
        }
    }

    /**
     * Together with markScrolling, the only places that change the scrolling flag; the flag shows
     * whether the grid has moved in the last 1.5 s.
     */
    private void resetScrolling() {
        if (scrolling) {
            scrolling = false;
        }
    }

    private void markScrolling() {
        if (!scrolling) {
            scrolling = true;
        }
    }

    /**
     * findFirstVisibleItemPosition gives -1 with no items, and that case is skipped. The image
     * time is multiplied by 1000 before it goes to DateUtils.getImageTime, so it is taken as
     * seconds. Any pending reset is removed before a new one is posted, so only the last scroll
     * event starts the 1.5 s countdown.
     */
    private void onImageScrolled() {
        int lFirst = getFirstVisiblePosition();
        if (lFirst >= 0) {
            DateUtils.getImageTime(this, localImageAdapter.getImages().get(lFirst).getTime() * 1000L);
            markScrolling();
            handler.removeCallbacks(scrollResetTask);
            handler.postDelayed(scrollResetTask, 1500L);
        }
    }


    private int getFirstVisiblePosition() {
        return gridLayoutManager.findFirstVisibleItemPosition();
    }


    /**
     * The result comes from the grid adapter's own selection, not from selectedList; paths keep
     * that list's order, and an empty selection still finishes with RESULT_OK and an empty list.
     */
    private void confirmSelection() {
        if (localImageAdapter == null) return;

        ArrayList<Image> lImages = localImageAdapter.getSelectedImages();
        ArrayList<String> lPaths = new ArrayList<String>();
        for (Image i : lImages) {
            lPaths.add(i.getPath());
        }
        Intent lIntent = new Intent();
        lIntent.putStringArrayListExtra("select_result", lPaths);
        setResult(RESULT_OK, lIntent);
        finish();
        overridePendingTransition(0, R.anim.activity_stay_alpha_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After returning from the settings page, the permission is checked again once, which
        // loads images if it was granted there.
        if (resumeAfterPermission) {
            resumeAfterPermission = false;
            checkStoragePermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 18 comes from a screen started outside this code: an "is_confirm" true
        // result finishes with the current selection; otherwise the grid redraws and the confirm
        // text follows the adapter's selection count.
        if (requestCode == 18) {
            if (data != null && data.getBooleanExtra("is_confirm", false)) {
                confirmSelection();
            } else {
                localImageAdapter.notifyDataSetChanged();
                updateConfirmButton(localImageAdapter.getSelectedImages().size());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * With storage not mounted the method returns without loading or asking; a denied permission
     * is requested with code 17, answered in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        if (ContextCompat.checkSelfPermission(getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    17);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty grantResults, as when the request is cancelled, counts as denied and leads to
        // the dialog.
        if (requestCode == 17) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                showPermissionDenied();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside: Cancel finishes the activity, and Ok
     * opens the settings page and sets the flag that makes onStart check again.
     */
    private void showPermissionDenied() {
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle("Tip")
                .setMessage("Storage read/write permission is required to save photos")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        openAppSettings();
                        resumeAfterPermission = true;
                    }
                }).show();
    }

    /**
     * folders is assigned on the thread the callback runs on, while all view work goes through
     * runOnUiThread, which runs at once if that thread is already the UI thread.
     */
    private void loadImages() {
        PhotoModel.loadImages(this, new PhotoModel.DataCallback() {
            @Override
            public void onSuccess(ArrayList<Folder> data) {
                folders = data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders != null && !folders.isEmpty()) {
                            initFolderList();
                            showFolder(folders.get(0));
                        }
                    }
                });
            }
        });
    }

    private void openAppSettings() {
        // The "package:" URI makes the settings page open on this app's own details.
        Intent lIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri lUri = Uri.parse("package:" + getPackageName());
        lIntent.setData(lUri);
        startActivity(lIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the folder list first, then the image overlay, and only then
        // finishes with the "finish_activity" broadcast; in every branch the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (folderListShown) {
                hideFolders();
            } else if (imageLayout != null && imageLayout.getVisibility() == View.VISIBLE) {
                imageLayout.setVisibility(View.GONE);
                localImageAdapter.selectedImages.remove(currentImage);
            } else {
                finish();
                sendBroadcast(new Intent("finish_activity"));
                overridePendingTransition(0, R.anim.activity_out);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 预览图片
     */
    public class ImagePreViewAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder layoutholder, int i) {
            ImagePreViewHolder lHolder = (ImagePreViewHolder) layoutholder;
            bindHolder(lHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return createHolder(viewGroup, position);
        }

        /**
         * Inflates one strip item; the position argument is not used by the layout.
         */
        public ImagePreViewHolder createHolder(ViewGroup parent, int position) {
            View lItem = LayoutInflater.from(PhotoSelectActivity.this).inflate(R.layout.image_preview_item, parent, false);
            ImagePreViewHolder lHolder = new ImagePreViewHolder(lItem);
            return lHolder;
        }
        public void bindHolder(final ImagePreViewHolder holder, final int position) {
            try {
                // An empty list returns before anything is bound; the count text is set on every
                // bind, so it always shows the current size of selectedList.
                if (selectedList == null || selectedList.size() <= 0) return;
                imageCountText.setText("" + selectedList.size());
                final Image lImage = selectedList.get(position);
                try {
                    // Loads a 100 by 100 centre-cropped image with a one-tenth-size thumbnail
                    // first; any exception or out-of-memory error is swallowed and leaves the
                    // placeholder.
                    Glide
                            .with(PhotoSelectActivity.this)
                            .load(lImage.getPath())
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .centerCrop()
                            .dontAnimate()
                            .placeholder(R.drawable.shape_placeholder_image)
                            .override(100, 100)
                            .thumbnail(0.1f)
                            .into(holder.imageView);
                } catch (Exception | OutOfMemoryError ignore) {
                }
                // The click removes the item by the position captured at bind time from
                // selectedList and the static list, removes the same image object from the grid
                // adapter's selection, and clears its grid cell by its stored selected position;
                // message 0 then hides the bar if nothing is left.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            if (selectedList.size() <= 0) {
                                hideBottomBar();
                            }
                            if (selectedList.size() > 0) {
                                selectedList.remove(position);
                            }

                            if (localImageAdapter != null) {
                                localImageAdapter.deselectItem(lImage.getSelectedPosition());
                                localImageAdapter.selectedImages.remove(lImage);
                            }

                            if (selectedImages.size() > 0) {
                                selectedImages.remove(position);
                            }

                            // Redraws the strip and the confirm text right away; the bar itself is
                            // hidden 100 ms later by message 0.
                            previewAdapter.notifyDataSetChanged();
                            updateConfirmButton(selectedList.size());
                            messageHandler.sendEmptyMessageDelayed(0, 100L);
                        } catch (Exception ignore) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public int getItemCount() {
            // Item count follows selectedList directly, so every change to it needs a notify call
            // to reach the strip.
            return selectedList.size();
        }

    }

    /**
     * Holds the clickable frame and the thumbnail view found in each strip item.
     */
    public static class ImagePreViewHolder extends RecyclerView.ViewHolder {
        FrameLayout itemLayout;
        ImageView imageView;
        public ImagePreViewHolder(View itemView) {
            super(itemView);
            itemLayout = (FrameLayout) itemView.findViewById(R.id.item);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on resume also refreshes the count text, because bindHolder writes it.
        previewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled and the static selection is cleared, so the next start restores
        // nothing.
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        selectedImages.clear();
    }

}
