package com.prinono.studio.main.ui;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.blankj.utilcode.util.PermissionUtils;
import com.camera.s9.camera.R;
import com.image.singleselector.entry.Image;
import com.image.singleselector.view.CustomViewPager;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.glessential.GLRootView;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.util.FileUtils;
import com.prinono.studio.main.util.StorageUtils;
import com.prinono.studio.main.util.ToastCompat;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    private GLRootView glRootView;
    private GLRender glRender;
    private ImageButton settingsButton;
    private FrameLayout cameraLayer;
    private ImageButton switchCameraButton;
    /**
     * Static, so the capture mode is shared by every instance of this activity and outlives one
     * instance within the process.
     */
    private static boolean isVideoMode;//true: 录像  false: 拍照
    private ImageButton flashButton;
    private TakePhotoButton takePhotoButton;
    private CircleImageView galleryThumbnail;
    private OrientationEventListener orientationListener;
    private StorageUtils storageUtils;
    private FloatingCameraButton floatingCameraButton;
    /**
     * Holds the recording state, not a flash setting. isRecording() returns it; it is set true
     * when recording starts and false when it stops.
     */
    private boolean isFlashEnabled = false;
    private ImageButton beautyButton;
    private ImageButton videoSizeButton;
    private boolean beautyPanelShown = false;
    private CameraView cameraView;
    private RecyclerView focusList;
    private RecyclerView filterRecyclerView;
    private RecyclerView sceneList;
    private ImageButton filterButton;
    private ImageButton applyFilterButton;
    private LinearLayout bottomBar;
    private MarqueeTextView effectNameText;
    private RecyclerView effectListView;
    private ScrollView effectScrollView;
    private AnimatorSet pulseAnimSet;
    private AnimatorSet captureFlashAnimator;
    private AnimatorSet fadeAnimSet;
    private TextView sharpnessText;
    private List<String> settingValues;
    private List<String> sceneNames;
    private boolean smoothSelected = true;
    private ImageView smoothButton;
    public boolean isBusy;
    private ValueAnimator blinkAnimator;// galleryThumbnail闪烁动画
    private boolean blinkAllowed = true;
    public boolean isCapturing;
    private ArrayList<String> downloadedFileNames;
    public MoreAdapter moreAdapter;
    private int beautyLevel;
    /**
     * Message 0 posts timerRunnable onto this same handler. The handler is created without a
     * looper, so it is tied to the thread that builds the activity.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    uiHandler.post(timerRunnable);
                    break;
            }
        }
    };
    private MarqueeTextView marqueeTextView;
    public boolean beautyEnabled;
    private boolean isFlashOn = false;
    private CustomViewPager beautyPager;
    private ImageButton effectButton;
    private FrameLayout faceLiftLevelNone;
    private RecyclerView focusList2;
    public double zoomLevel2;
    private boolean faceLiftSelected = false;
    private boolean bigEyesSelected = false;
    private MarqueeTextView focusLabel;
    private ToastCompat toast;
    private LinearLayout bottomLayout;
    private AudioManager audioManager;
    private MarqueeTextView modeLabel;
    private RecyclerView optionList;
    private ObjectAnimator switchAnimator;
    private ObjectAnimator videoTimeAnimator;
    private HardCodeData.EffectItem selectedEffect = null;

    private boolean rearCameraActive = true;
    private boolean filterActive = false;
    private boolean beautyOn = false;
    private boolean isCountingDown = false;

    /**
     * Static, so these readings are shared across instances and can be read without a reference to
     * the activity.
     */
    public static float accelX;
    public static float accelY;
    public static float accelZ;


    private void cancelToast() {
        if (toast != null) toast.cancel();
    }

    private boolean codecSupported;

    /**
     * Flips between photo and video mode. Both directions need RECORD_AUDIO first; without it,
     * only the permission request happens and the mode stays unchanged.
     */
    private void toggleCaptureMode() {
        if (!PermissionUtils.isGranted(new String[]{Manifest.permission.RECORD_AUDIO})) {
            requestMicrophonePermission();
            return;
        }
        if (isVideoMode) {
            // A running recording is stopped before leaving video mode, so no recording continues
            // while photo mode is shown.
            if (isFlashEnabled) {
                glRender.stopRecording();
                enableMoreButton();
            }
            isFlashEnabled = false;
            isVideoMode = false;
            focusLocked = false;
            exposureLocked = false;

            // Ratios above 1.8 use the tall-screen "_s8" drawables. For example, 2160/1080 = 2.0
            // picks them, while 1920/1080 ≈ 1.78 does not.
            if (screenAspectRatio > 1.8) {
                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
            } else {
                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
            }
            floatingCameraButton.setImageResource(R.drawable.ic_take_photo);
            galleryThumbnail.setImageResource(R.drawable.selector_switch_video);
            // The flash button is hidden on the front camera and shown on the rear one.
            if (glRender.isFrontCamera()) flashButton.setVisibility(View.INVISIBLE);
            else flashButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
            videoSizeButton.setVisibility(View.GONE);
        } else {
            //切换到录像模式
            if (isCountdownRunning()) {
                // A photo countdown must not keep running once video mode is on.
                stopCountdown();
            }
            isVideoMode = true;
            if(screenAspectRatio>1.8){
                takePhotoButton.setImageResource(R.drawable.ic_record_s8);
            }else {
                takePhotoButton.setImageResource(R.drawable.ic_record);
            }
            floatingCameraButton.setImageResource(R.drawable.ic_record);
            galleryThumbnail.setImageResource(R.drawable.selector_switch_picture);
            settingsButton.setVisibility(View.GONE);
            videoSizeButton.setVisibility(View.VISIBLE);
        }
        cameraView.updateContinuousFocusCallback();

        // Only reached in video mode. Right after entering video mode, isFlashEnabled is false
        // unless it was left true, so this block starts recording at once.
        if (isVideoMode) {
            if (isFlashEnabled) {
                isFlashEnabled = false;
                if (cameraView != null) {
                    cameraView.stopRecording();
                    enableMoreButton();
                }
                focusLocked = false;
                exposureLocked = false;

                if (takePhotoButton != null) {
                    if (screenAspectRatio > 1.8) {
                        takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                    } else {
                        takePhotoButton.setImageResource(R.drawable.ic_record);
                    }
                }
                if (floatingCameraButton != null) floatingCameraButton.setImageResource(R.drawable.ic_record);
            } else {
                isFlashEnabled = true;
                if (takePhotoButton != null)
                    if (screenAspectRatio > 1.8) {
                        takePhotoButton.setImageResource(R.drawable.ic_record_end_s8);
                    } else {
                        takePhotoButton.setImageResource(R.drawable.ic_record_end);

                    }
                if (floatingCameraButton != null) floatingCameraButton.setImageResource(R.drawable.ic_record_end);
                            // Recording begins only when codecSupported is true. Otherwise only a
                            // toast is shown.
                            if (codecSupported) {
                                // The saved callback is registered before startRecording, so the
                                // file produced by this recording reaches it.
                                if (glRender != null)
                                    glRender.setSavedCallback(new FileUtils.FileSavedCallback() {
                                        @Override
                                        public void onFileSaved(final String path) {
                                            // A null path means no file was saved; nothing is
                                            // scanned and the thumbnail is left as it is.
                                            if (path != null) {
                                                //延时500ms扫描
                                                getWindow().getDecorView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        isCapturing = true;
                                                        // Scanning adds the file to MediaStore, and
                                                        // refreshGalleryThumbnail then queries MediaStore,
                                                        // so the scan has to come first.
                                                        FileUtils.scanVideoFile(getApplicationContext(), path);
                                                        refreshGalleryThumbnail();

                                                        // settingValues must hold at least 13 entries here
                                                        // and in toggleRecording, because index 12 is
                                                        // compared with "night_on".
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                //如果拍视频界面回来，专业模式下必须显示底部栏
                                                                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on"))
                                                                    bottomBar.setVisibility(View.VISIBLE);
                                                                // Once the file is saved, the recording-time view
                                                                // gets full opacity back and its animator is
                                                                // cancelled.
                                                                findViewById(R.id.ll_video_time).setAlpha(1);
                                                                if (videoTimeAnimator != null)
                                                                    videoTimeAnimator.cancel();
                                                            }
                                                        });
                                                    }
                                                }, 500);

                                            }
                                        }
                                    });

                                if (cameraView != null) {
                                    cameraView.startRecording();
                                    disableMoreButton();
                                }

                                //开始视频之后，如果是专业模式或者美食模式，隐藏底部栏
                                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on"))
                                    bottomBar.setVisibility(View.GONE);

                            } else {
                                showToast(getString(R.string.not_support_media_codec));
                            }

            }
        }


    }

    /**
     * 切换录制状态
     */
    private void toggleRecording() {
        // Stopping needs no permission check. Starting requires RECORD_AUDIO and returns early
        // without it, before any flag or icon changes.
        if (isFlashEnabled) {
            isFlashEnabled = false;
            if (cameraView != null) {
                cameraView.stopRecording();
                enableMoreButton();
            }
            if (takePhotoButton != null)
                if(screenAspectRatio>1.8){
                                        takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                                    }else {
                                        takePhotoButton.setImageResource(R.drawable.ic_record);
                                    }
            if (floatingCameraButton != null)
                floatingCameraButton.setImageResource(R.drawable.ic_record);

            // The analytics event is sent only when a recording stops.
            MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_videostop");
        } else {
            if (!PermissionUtils.isGranted(new String[]{Manifest.permission.RECORD_AUDIO})) {
                requestMicrophonePermission();
                return;
            }
            isFlashEnabled = true;
            if (takePhotoButton != null)
                if(screenAspectRatio>1.8){
                                    takePhotoButton.setImageResource(R.drawable.ic_record_end_s8);
                                }else {
                                    takePhotoButton.setImageResource(R.drawable.ic_record_end);

                                }
            if (floatingCameraButton != null)
                floatingCameraButton.setImageResource(R.drawable.ic_record_end);

            if (codecSupported) {
                if (glRender != null)
                    glRender.setSavedCallback(new FileUtils.FileSavedCallback() {
                        @Override
                        public void onFileSaved(final String path) {
                            if (path != null) {
                                //延时500ms扫描
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isCapturing = true;
                                        FileUtils.scanVideoFile(getApplicationContext(), path);
                                        refreshGalleryThumbnail();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //如果拍视频界面回来，专业模式下必须显示底部栏
                                                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on"))
                                                    bottomBar.setVisibility(View.VISIBLE);
                                                findViewById(R.id.ll_video_time).setAlpha(1);
                                                if (videoTimeAnimator != null)
                                                    videoTimeAnimator.cancel();
                                            }
                                        });
                                    }
                                }, 500);

                            }
                        }
                    });

                if (cameraView != null) {
                    cameraView.startRecording();
                    disableMoreButton();
                }

                //开始视频之后，如果是专业模式或者美食模式，隐藏底部栏
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on"))
                    bottomBar.setVisibility(View.GONE);

            } else {
                showToast(getString(R.string.not_support_media_codec));
            }

        }
    }

    /**
     * True while recording, as tracked by isFlashEnabled.
     */
    public boolean isRecording() {
        return isFlashEnabled;
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public void refreshGalleryThumbnail() {
        // The MediaStore queries and bitmap decoding run off the UI thread. setThumbnail runs from
        // onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Without read permission the result is null, so setThumbnail shows the
                // placeholder.
                if (!PermissionUtils.isGranted(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                    return null;
                }
                try {
                    Uri externPhoto = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver contentResolver = getContentResolver();
                    Cursor imageQuery = contentResolver.query(externPhoto, new String[]{
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media._ID}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    // Images and videos go into one list so a single newest item can be picked.
                    // Images carry a duration of 0; videos carry their DURATION column.
                    ArrayList<Image> images = new ArrayList<>();
                    if (imageQuery != null) {
                        while (imageQuery.moveToNext()) {
                            String path = imageQuery.getString(imageQuery
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                            String name = imageQuery.getString(imageQuery
                                    .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            long add = imageQuery.getLong(imageQuery
                                    .getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                            Image image = new Image(path, add, name, 0L);
                            images.add(image);
                        }
                        imageQuery.close();
                    }
                    Uri externVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    Cursor videoQuery = contentResolver.query(externVideo, new String[]{
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DURATION}, null,
                            null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                    if (videoQuery != null) {
                        while (videoQuery.moveToNext()) {
                            String path = videoQuery.getString(videoQuery
                                    .getColumnIndex(MediaStore.Video.Media.DATA));
                            String name = videoQuery.getString(videoQuery
                                    .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                            long add = videoQuery.getLong(videoQuery
                                    .getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                            long duration = videoQuery
                                    .getLong(videoQuery
                                            .getColumnIndex(MediaStore.Video.Media.DURATION));
                            Image vedio = new Image(path, add, name, duration);
                            images.add(vedio);
                        }
                        videoQuery.close();
                    }
                    // The list is sorted with Image's own comparator and then reversed; element 0
                    // afterwards is the one shown.
                    Collections.sort(images, new Image());
                    Collections.reverse(images);

                    // An empty library gives a null result and falls through to the placeholder.
                    if (images.size() > 0) {
                        Image first = images.get(0);
                        String path = first.getPath();
                        if (isImageFile(path)) {
                            BitmapFactory.Options o = new BitmapFactory.Options();
                            // Decodes at a quarter of the width and height, 1/16 of the pixels.
                            // For example, a 4000x3000 photo becomes 1000x750.
                            o.inSampleSize = 4;
                            Bitmap imageBitmap = BitmapFactory.decodeFile(path, o);

                            // 从EXIF信息中读取图片方向并修正
                            return fixBitmapOrientation(imageBitmap, path);
                        } else {
                            //先尝试MICRO_KIND
                            Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(path,
                                    MediaStore.Images.Thumbnails.MICRO_KIND);
                            // Fallback: the nearest sync frame to 1,000,000 µs, the one-second
                            // mark.
                            if (videoBitmap == null) {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(path);
                                videoBitmap = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            }
                            // A just-written video may not yield a frame yet, so both methods are
                            // tried once more after 500 ms. The sleep happens on the background
                            // thread.
                            if (videoBitmap == null) {
                                //再次尝试
                                Thread.sleep(500);
                                videoBitmap = ThumbnailUtils.createVideoThumbnail(path,
                                        MediaStore.Images.Thumbnails.MICRO_KIND);
                                if (videoBitmap == null) {
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(path);
                                    videoBitmap = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                }
                            }
                            return videoBitmap;
                        }
                    }
                } catch (Exception ex) {
                } catch (OutOfMemoryError error) {
                }
                // Any exception or OutOfMemoryError also ends here, so failures show the
                // placeholder instead of crashing.
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                setThumbnail(bitmap);
            }

            // The blinking is stopped and pending animators are cancelled whether or not a bitmap
            // was found.
            protected void setThumbnail(Bitmap bitmap) {
                if (storageUtils != null) {
                    storageUtils.refresh();
                }
                if (bitmap != null) {
                    showGalleryBitmap(bitmap);
                    setGalleryBlinking(false);
                } else {
                    resetGalleryThumbnail();
                    setGalleryBlinking(false);
                }
                cancelAnimators();
            }
        }.execute();
    }

    /**
     * 检查文件是否为图片
     */
    private boolean isImageFile(String path) {
        // This is a plain substring test against exactly these spellings. A path containing ".jpg"
        // anywhere counts, ".Jpg" does not, and a null path throws.
        String[] imageExtensions = {".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", "JPEG", "jpeg"};
        for (String ext : imageExtensions) {
            if (path.contains(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 修正图片方向
     */
    private Bitmap fixBitmapOrientation(Bitmap bitmap, String imagePath) {
        // Only the 90, 180 and 270 tags rotate; every other EXIF value leaves the bitmap
        // unrotated. A null bitmap throws inside the try, so null is returned.
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
                default:
                    break;
            }

            if (rotationAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return the same instance. Recycling in that case would destroy
                // the result, so the original is recycled only when a new bitmap was made.
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }
            }
        } catch (Exception e) {
            // 如果读取EXIF失败，返回原始bitmap
        }
        return bitmap;
    }

    /**
     * References are nulled after cancel so that later null checks treat the animators as gone.
     */
    private void cancelAnimators() {
        if (pulseAnimSet != null) {
            pulseAnimSet.cancel();
            pulseAnimSet = null;
        }
        if (captureFlashAnimator != null) {
            captureFlashAnimator.cancel();
            captureFlashAnimator = null;
        }
        if (fadeAnimSet != null) {
            fadeAnimSet.cancel();
            fadeAnimSet = null;
        }
    }

    private void resetGalleryThumbnail() {
        CircleImageView thumbnail = (CircleImageView) findViewById(R.id.civ_gallery);
        // The padding is read before the image changes and set again afterwards, so the
        // placeholder keeps the same inset as the bitmap.
        int bottomPadding = thumbnail.getPaddingBottom();
        int topPadding = thumbnail.getPaddingTop();
        int rightPadding = thumbnail.getPaddingRight();
        int leftPadding = thumbnail.getPaddingLeft();
        thumbnail.setImageBitmap(null);
        thumbnail.setImageResource(R.drawable.ic_gallery_none);
        thumbnail.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        // isBusy is cleared on both thumbnail paths, with a bitmap or with the placeholder.
        isBusy = false;
    }

    public void showGalleryBitmap(Bitmap bitmap) {

        //前置摄像头时隐藏画布，恢复亮度
        if (glRender != null)
            if (glRender.isFrontCamera() && CameraApplication.frontFillLightOn) {
                // With the front fill light on, the overlay layer is hidden and the screen
                // brightness is set again once the capture result shows.
                cameraLayer.setVisibility(View.GONE);
                setScreenBrightness(getScreenBrightness());
            }

        CircleImageView thumbnail = (CircleImageView) findViewById(R.id.civ_gallery);
        thumbnail.setImageBitmap(bitmap);

        showGalleryThumbnail();
        isBusy = false;

        // While counting down, the next timer step goes through message 0: 350 ms when there is no
        // watermark, sticker, beauty, filter or panel, otherwise 100 ms.
        if (isCountingDown) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (!prefs.getBoolean(PreferenceKeys.photoWatermarkKey(), true) && !hasStickers() && !beautyOn && !filterActive && !beautyPanelShown) {
                //  没有贴纸没有美颜也没有滤镜，延时350ms
                uiHandler.sendEmptyMessageDelayed(0, 350);
            } else {
                //  否则延时100ms
                uiHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    private MyPreferenceFragment getPreferenceFragment() {
        // Returns null if no fragment was added under this exact tag.
        return (MyPreferenceFragment) getFragmentManager().findFragmentByTag(
                "PREFERENCE_FRAGMENT");
    }


    public GLRootView getGLRootView() {
        return glRootView;
    }

    /**
     * UI线程中设置picture闪烁
     */
    public void setGalleryBlinking(boolean blink) {
        // Runs on the UI thread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CircleImageView image = (CircleImageView) findViewById(R.id.civ_gallery);
                if (blink) {
                    blinkAllowed = false;
                    // 闪烁
                    if (blinkAnimator == null) {
                        // Created once and reused. It multiplies the image by white, going from
                        // alpha 200 to 63 over 500 ms and back again, which makes one full pulse
                        // 1000 ms.
                        blinkAnimator = ValueAnimator.ofInt(Color.argb(200, 255, 255, 255),
                                Color.argb(63, 255, 255, 255));
                        blinkAnimator.setEvaluator(new ArgbEvaluator());
                        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        blinkAnimator.setDuration(500);
                    }
                    blinkAnimator
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int color = (Integer) animation.getAnimatedValue();
                                    image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                                }
                            });
                    // The colour filter is cleared right after start(); while blinking, the update
                    // listener sets it again on every frame.
                    blinkAnimator.start();
                } else {
                    if (blinkAnimator != null) {
                        blinkAllowed = true;
                        blinkAnimator.cancel();
                    }
                }
                // 取消闪烁效果
                image.setColorFilter(null);
            }
        });
    }


    public static boolean focusLocked;
    public static boolean exposureLocked;
    public static boolean cameraReady = true;
    /**
     * Compared against 1.8 to choose the tall-screen drawables.
     */
    public static float screenAspectRatio;

    /**
     * Rear camera: 10005 when the panel is shown or a filter is active, otherwise 10003. Front
     * camera: 10003 only below API 21 with maxResolution under 2048, otherwise 10002.
     */
    public void updateTakePhotoMode() {
        if (glRender == null) return;
        // 检查前后置摄像头，获得当前分辨率状态，然后恢复相应的美颜等级
        boolean isFront = glRender.isFrontCamera();
        if (!isFront) {
            rearCameraActive = true;
            if (beautyPanelShown || filterActive) {
                restoreBeautyLevel(10005);
            } else {
                restoreBeautyLevel(10003);
            }
        } else {
            // For example, API 19 with maxResolution 1920 gives 10003, which restores the rear
            // level even though the front camera is active.
            int videoStyle = Build.VERSION.SDK_INT < 21 && CameraApplication.maxResolution < 2048L ? 10003 : 10002;
            restoreBeautyLevel(videoStyle);
        }
    }


    /**
     * 恢复美颜等级
     *
     * @param mode
     */
    public void restoreBeautyLevel(int mode) {
        // 10001 and 10003 give the saved rear level (default 0), and 10002 gives the saved front
        // level (default 5). 10004 gives 5 on the front camera, and anything else gives 0.
        // setBeautyLevel saves the result, so a restore that resolves to 0 also stores 0.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int rearBeauty = prefs.getInt(PreferenceKeys.rearBeautyLevelKey(), 0);
        int frontBeauty = prefs.getInt(PreferenceKeys.frontBeautyLevelKey(), 5);
        int beautyToSet = 0;
        switch (mode) {
            case 10001:
            case 10003:
                beautyToSet = rearBeauty;
                break;
            case 10002:
                beautyToSet = frontBeauty;
                break;
            case 10004:
                if (glRender != null && glRender.isFrontCamera()) {
                    beautyToSet = 5;
                }
                break;
            default:
                break;
        }
        setBeautyLevel(beautyToSet);
    }

    /**
     * 美颜等级
     *
     * @param progress
     */
    public void setBeautyLevel(int progress) {
        // 恢复默认的选中状态
        smoothSelected = true;
        // Every call resets the sub-option selection to smoothing only. smoothButton,
        // sharpnessText and beautyPager must already be bound.
        isFlashOn = false;
        bigEyesSelected = false;
        faceLiftSelected = false;
        if (progress == 0) {
            beautyOn = false;
            if (beautyButton != null) beautyButton.setImageResource(R.drawable.selector_beauty);
            // With level 0, the apply button is hidden only when no filter is active and the panel
            // is not shown.
            if (!filterActive && !beautyPanelShown && applyFilterButton != null) {
                applyFilterButton.setVisibility(View.INVISIBLE);
            }
            this.beautyLevel = 0;
            if (smoothSelected) {
                smoothButton.setImageResource(R.drawable.ic_beauty_smooth_sel);
                sharpnessText.setTextColor(Color.YELLOW);
            } else {
                smoothButton.setImageResource(R.drawable.ic_beauty_smooth);
                sharpnessText.setTextColor(Color.WHITE);
            }
        } else {
            beautyOn = true;
            if (beautyButton != null)
                beautyButton.setImageResource(R.drawable.selector_beauty_slt);
            if (applyFilterButton != null) {
                applyFilterButton.setVisibility(View.VISIBLE);
            }
            updateHdrOption();
            this.beautyLevel = progress;
            if (smoothSelected) {
                smoothButton.setImageResource(R.drawable.ic_beauty_smooth_sel);
                sharpnessText.setTextColor(Color.YELLOW);
            }
        }
        refreshBeautySelection();
        beautyPager.setCurrentItem(0);
        // The level reaches the renderer and is stored only when glRender exists. It is stored
        // under the key of whichever camera is active.
        if (glRender != null) {
            glRender.setBeautifyLevel(this, progress);
            // 根据前后摄像头保存相应的美颜等级
            if (glRender.isFrontCamera()) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putInt(PreferenceKeys.frontBeautyLevelKey(), progress).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putInt(PreferenceKeys.rearBeautyLevelKey(), progress).apply();
            }
        }
    }


    /**
     * Reports beautyPanelShown.
     */
    public boolean isFilterEnabled() {
        return beautyPanelShown;
    }


}
