package com.prinono.studio.main.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.StatFs;
import android.os.Vibrator;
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
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.base.common.helper.RecyclerViewHelper;
import com.base.common.utils.SecretUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.camera.s9.camera.R;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.database.DataBaseHelper;
import com.image.singleselector.entry.DataHolder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.utils.DensityUtil;
import com.image.singleselector.utils.ImageSingleSelectorUtils;
import com.image.singleselector.view.CustomViewPager;
import com.lzy.okgo.OkGo;
import com.prinono.studio.main.FilterShop.FilterShopActivity;
import com.prinono.studio.main.callback.GoToMainCallback;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.encoder.MediaCodecUtils;
import com.prinono.studio.main.feedback.FeedBackMoreActivity;
import com.prinono.studio.main.filter.base.PassThroughFilter;
import com.prinono.studio.main.filter.ext.BlurredFrameEffect;
import com.prinono.studio.main.filter.helper.FilterResourceHelper;
import com.prinono.studio.main.filter.helper.FilterType;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.glessential.GLRootView;
import com.prinono.studio.main.live.AliveJobService;
import com.prinono.studio.main.loading.RotateLoading;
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
import com.prinono.studio.main.shader.hardcode.HardCodeHelper;
import com.prinono.studio.main.shader.openglfilter.detector.DirectionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.FilterFactory;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilter;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.shader.openglfilter.gpuimage.changeface.ChangeFaceInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.changeface.ChangeFaceNet;
import com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers.DynamicStickerData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers.DynamicStickerMulti;
import com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup.GPUImageFilterGroup;
import com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup.GPUImageMultiSectionGroup;
import com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup.MultiSectionInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.multitriangle.DrawMultiTriangleNet;
import com.prinono.studio.main.shader.openglfilter.gpuimage.multitriangle.MultiTriangleInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.switchface.CloneFaceFilter;
import com.prinono.studio.main.shader.openglfilter.gpuimage.switchface.SwitchFaceInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.switchface.SwitchFaceNet;
import com.prinono.studio.main.shader.openglfilter.gpuimage.switchface.TwoPeopleSwitch;
import com.prinono.studio.main.shader.sdk.mediaplayer.AudioFocusCore;
import com.prinono.studio.main.sticker.StickerView;
import com.prinono.studio.main.ui.adapter.ColorAdapter;
import com.prinono.studio.main.ui.adapter.FocusAdapter;
import com.prinono.studio.main.ui.adapter.ISOAdapter;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.adapter.SceneAdapter;
import com.prinono.studio.main.ui.adapter.WhiteBalanceAdapter;
import com.prinono.studio.main.ui.face.FaceWrapper;
import com.prinono.studio.main.ui.module.CircleProgressBar;
import com.prinono.studio.main.ui.module.CollageIndicatorView;
import com.prinono.studio.main.ui.module.ColorTemperatureSeekBar;
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.ui.seekbar.BubbleSeekBar;
import com.prinono.studio.main.util.ButtonUtils;
import com.prinono.studio.main.util.DialogHelper;
import com.prinono.studio.main.util.FastBlur;
import com.prinono.studio.main.util.FileUtils;
import com.prinono.studio.main.util.MobClickUtil;
import com.prinono.studio.main.util.NetWorkUtils;
import com.prinono.studio.main.util.ScreenUtils;
import com.prinono.studio.main.util.StorageUtils;
import com.prinono.studio.main.util.StringUtils;
import com.prinono.studio.main.util.ToastCompat;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * This one activity acts as the listener for sensor readings, view clicks and filter-group state
 * changes. Callbacks from all three arrive on this instance.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    /**
     * Runs on recordTimer's background thread, so it touches no views and only posts message 274
     * to recordHandler. A null handler turns the tick into a no-op.
     */
    private class RecordVideoTimerTask extends TimerTask {
        @Override
        public void run() {
            if (CameraPreviewActivity.this.recordHandler != null) {
                CameraPreviewActivity.this.recordHandler.sendEmptyMessage(274);
            }
        }
    }

    /**
     * Same pattern as RecordVideoTimerTask: the sleepTimer thread only sends message 273, and
     * sends nothing while sleepHandler is null.
     */
    private class SleepTimerTask extends TimerTask {
        @Override
        public void run() {
            if (CameraPreviewActivity.this.sleepHandler != null) {
                CameraPreviewActivity.this.sleepHandler.sendEmptyMessage(273);
            }
        }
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

    /**
     * Pages are the prebuilt views in the list, not fresh copies. The same View object is added
     * and removed for a position, so the list must not change while the adapter is attached.
     */
    private class BeautyPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public BeautyPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * The static fields below are shared by every instance of this activity. They last as long as
     * the process, not as long as any one activity.
     */

    /**
     * Set near the end of onCreate. Until then it holds whatever was assigned before, possibly
     * null.
     */
    public static CameraPreviewActivity instance = null;
    public static GoToMainCallback goToMainCallback;
    /**
     * Cleared in onStop when the share flag was set.
     */
    public static String currentEffectTag = "";
    /**
     * Starts true. While false, clicks on flash, LED, camera switch, video switch and gallery are
     * ignored.
     */
    public static boolean cameraReady = true;
    public static boolean exposureLocked;
    /**
     * Static lock flags shared across the app. The record-control actions in actionReceiver set
     * and clear them.
     */
    public static boolean focusLocked;
    /**
     * Static, so the capture mode is shared by every instance of this activity and outlives one
     * instance within the process.
     */
    private static boolean isVideoMode;//true: 录像  false: 拍照
    public static float accelX = 0.0f;
    public static float accelY = 0.0f;
    public static float accelZ = 0.0f;
    public static float focusRectBottom = 0.0f;
    /**
     * A ratio above 1.8 selects the _s8 variant of every shutter drawable in this class.
     */
    public static float screenAspectRatio;
    private static int enterProductionCount;
    private BubbleSeekBar exposureSeekBar;//曝光调节
    private CircleImageView galleryThumbnail;
    private CircleImageView galleryThumbnail2;
    private CircleProgressBar recordProgressBar;
    private CollageIndicatorView collageIndicator;
    private CustomViewPager beautyPager;
    private FloatingCameraButton floatingCameraButton;
    private FrameLayout aspectButtonFrame;
    private FrameLayout beautyLayout;
    private FrameLayout bigEyesLevelNone;
    private FrameLayout blurContainer;
    private FrameLayout cameraContainer;
    private FrameLayout cameraHintLayout;
    private FrameLayout cameraLayer;
    private FrameLayout faceLiftLevelNone;
    private FrameLayout filterPanel;
    private FrameLayout pageFrameOne;
    private FrameLayout pageFrameTwo;
    private FrameLayout previewContainer;
    private GLRootView glRootView;
    private ImageButton applyFilterButton;
    private ImageButton beautyButton;
    private ImageButton captureButton;
    private ImageButton collageLayoutButton;
    private ImageButton colorButton;
    private ImageButton colorTemperatureButton;
    private ImageButton exposureButton;
    private ImageButton exposureButton2;
    private ImageButton filterButton2;
    private ImageButton flashButton;
    private ImageButton flashButton2;
    private ImageButton focusButton;
    private ImageButton homeButton;
    private ImageButton isoButton;
    private ImageButton moreButton;
    private ImageButton randomFilterButton;
    private ImageButton ratioButton;
    private ImageButton sceneButton;
    private ImageButton settingsButton;
    private ImageButton stickerButton;
    private ImageButton switchCameraButton;
    private ImageButton videoSizeButton;
    private ImageButton whiteBalanceButton;
    private ImageView backIcon;
    private ImageView bigEyesButton;
    private ImageView bigEyesNoneIcon;
    private ImageView blurImageBack;
    private ImageView blurImageFirst;
    private ImageView brightnessIcon;
    private ImageView closeIcon;
    private ImageView delayIcon;
    private ImageView doneIcon;
    private ImageView exposureIconLeft;
    private ImageView exposureIconRight;
    private ImageView faceLiftNoneIcon;
    private ImageView hdIcon;
    private ImageView helpIcon;
    private ImageView skinNoneIcon;
    private ImageView smoothButton;
    private ImageView toneNoneIcon;
    private LinearLayout beautyPanel;
    private LinearLayout beautyPanelTwo;
    private LinearLayout bigEyesOption;
    private LinearLayout bottomBar;
    private LinearLayout bottomLayout;
    private LinearLayout bottomSheet;
    private LinearLayout colorBar;
    private LinearLayout colorLayout;
    private LinearLayout effectLayout;
    private LinearLayout effectPanel;
    private LinearLayout exposureLayout;
    private LinearLayout filterLayout;
    private LinearLayout fourKOption;
    private LinearLayout glassesLayout;
    private LinearLayout hdLayout;
    private LinearLayout loadingLayout;
    private LinearLayout morePanel;
    private LinearLayout oneToOneLayout;
    private LinearLayout stickerPanelTwo;
    private MarqueeTextView beautyNameView;
    private MarqueeTextView effectNameText;
    private MarqueeTextView firstLabel;
    private MarqueeTextView focusLabel;
    private MarqueeTextView marqueeTextView;
    private MarqueeTextView modeTextTwo;
    private RecyclerView beautyListView;
    private RecyclerView colorList;//颜色列表
    private RecyclerView effectListView2;
    private RecyclerView filterList;
    private RecyclerView filterRecyclerView;
    private RecyclerView focusList;//对焦列表
    private RecyclerView isoList;//iso列表
    private RecyclerView sceneList;//场景列表
    private RecyclerView stickerRecycler;
    private RecyclerView stickerTab;
    private RecyclerView whiteBalanceList;//色温列表
    private RelativeLayout bottomBar2;
    private RotateLoading rotateLoading;
    private ScrollView effectScrollView;
    private SeekBar exposureSeekBar2;
    private SeekBar zoomSeekBar;
    private StickerView stickerView;
    private TakePhotoButton takePhotoButton;
    private TextView bigEyesLevel1;
    private TextView bigEyesLevel2;
    private TextView bigEyesLevel3;
    private TextView bigEyesLevel4;
    private TextView bigEyesLevel5;
    private TextView bigEyesText;
    private TextView contrastLabel;
    private TextView countdownText;
    private TextView countdownText2;
    private TextView durationLabel;
    private TextView faceLiftLevel1;
    private TextView faceLiftLevel2;
    private TextView faceLiftLevel3;
    private TextView faceLiftLevel4;
    private TextView faceLiftLevel5;
    private TextView faceLiftText;
    private TextView fhdLabel;
    private TextView grainLabel;
    private TextView hdLabel;
    private TextView hintText;
    private TextView modeLabel;
    private TextView oneToOneText;
    private TextView recordingTimeText;
    private TextView saturationLabel;
    private TextView sharpnessLabel;
    private TextView sharpnessText;
    private TextView skinLevel1;
    private TextView skinLevel2;
    private TextView skinLevel3;
    private TextView skinLevel4;
    private TextView skinLevel5;
    private TextView sleepModeText;
    private TextView toneLevel4;
    private TextView toneText;
    private View bigEyesPanel;
    private View bigEyesPoint;
    private View brightnessDivider;
    private View captureView;
    private View delayDivider;
    private View faceLiftPanel;
    private View skinIndicator;
    private View skinPanel;
    private View tonePanel;
    private CameraStaggeredGridLayoutManager fullLayoutManager;
    private CameraStaggeredGridLayoutManager layoutManager7;
    private CameraStaggeredGridLayoutManager staggeredLayoutManager;
    private CameraStaggeredGridLayoutManager stickerLayoutManager;
    private ColorAdapter colorAdapter;
    private DownloadEffectAdapter downloadAdapter;
    private EffectAdapter effectAdapter;
    private FilterAdapter filterAdapter;
    private FocusAdapter focusAdapter;
    private ISOAdapter isoAdapter;
    private LinearLayoutManager colorLayoutManager;
    private LinearLayoutManager downloadLayoutManager;
    private LinearLayoutManager filterLayoutManager;
    private LinearLayoutManager galleryLayoutManager;
    private LinearLayoutManager glassesLayoutManager;
    private LinearLayoutManager tabLayoutManager;
    public MoreAdapter moreAdapter;
    private OnlineEffectAdapter onlineEffectAdapter;
    private OnlineFrameEffectAdapter onlineFrameAdapter;
    private OnlineGlassesEffectAdapter onlineGlassesAdapter;
    private OnlineNewEffectAdapter onlineNewAdapter;
    private OnlineScenesEffectAdapter onlineScenesAdapter;
    private OnlineSummerEffectAdapter onlineSummerAdapter;
    private SceneAdapter sceneAdapter;
    private StickerAdapter stickerAdapter;
    private StickerTabAdapter stickerTabAdapter;
    private WhiteBalanceAdapter whiteBalanceAdapter;
    private AnimationDrawable animationDrawable;
    private AnimatorSet animatorFour;
    private AnimatorSet animatorOne;
    private AnimatorSet animatorSeven;
    private AnimatorSet captureFlashAnimator;
    private AnimatorSet fadeAnimSet;
    private AnimatorSet maskAnimatorTwo, maskAnimatorThree, maskAnimatorFive, maskAnimatorSix,
            maskAnimatorEight, maskAnimatorNine;
    private AnimatorSet pulseAnimSet;
    /**
     * Rebuilt on every resume: "delete" first, then the downloaded effect file names, padded with
     * "null" to at least 20 entries.
     */
    private ArrayList<String> deleteEffectNames = new ArrayList<>();
    private ArrayList<String> downloadedFileNames;
    private ArrayList<String> path = new ArrayList<>();
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private ArrayList<View> overlayViews = new ArrayList<>();
    private AudioManager audioManager;
    private CameraView cameraView;
    private CollageUtils collageUtils;
    protected DirectionDetector directionDetector;
    private FaceWrapper faceWrapper;
    private File outputFile;
    private FilterType currentFilterType2;
    private FilterType savedFilterType = FilterType.NONE;
    private GLRender glRender;
    protected GPUImageFilterGroupBase filterGroup;
    private HardCodeData.BeautyEffectItem selectedBeautyEffect = null;
    private HardCodeData.EffectItem currentEffect = null;
    private HardCodeData.EffectItem selectedEffect = null;
    // 选中的在线效果
    private HardCodeData.EffectOnLineItem selectedOnlineEffect = null;
    private List<String> colorItems;//颜色name
    private List<String> filterNames;//色温name
    private List<String> filterNames2;//对焦name
    private List<String> isoNames;//iso name
    private List<String> sceneNames;//场景name
    /**
     * Holds setting states by fixed position; see isProOn for which position holds which setting.
     */
    private List<String> settingValues;
    // 主界面
    private MainUI mainUi;
    private ObjectAnimator animators;
    private ObjectAnimator videoTimeAnimator;
    private OrientationEventListener orientationListener;
    private RecordVideoTimerTask recordTimerTask;
    /**
     * Reused on every preview tap and refilled from the static touchRect bounds each time.
     */
    private RectF touchRect = new RectF();
    private Sensor gyroSensor;
    private SensorManager sensorManager;
    private SleepTimerTask sleepTimerTask;
    private StorageUtils storageUtils;
    private String appName;
    private String currentEffectName;
    /**
     * Flash settings for the front and the back camera are kept in separate fields, and both start
     * off.
     */
    private String flashMode = "flash_off";
    private String frontFlashMode = "front_flash_off";
    private final Timer autoFocusTimer = new Timer();
    private final Timer autoTimer = new Timer();
    /**
     * Each java.util.Timer runs its tasks on its own background thread, so every scheduled task
     * that touches views posts back with runOnUiThread.
     */
    private final Timer focusTimer = new Timer();
    private Timer recordTimer;
    private Timer sleepTimer;
    private final Timer uiTimer = new Timer();
    private TimerTask countdownTask;
    private TimerTask delayedTask;
    private TimerTask exposureBarTask;
    private TimerTask focusResetTask;
    private ToastCompat toast;
    private ValueAnimator blinkAnimator;// galleryThumbnail闪烁动画
    private Vibrator vibrator;
    public boolean beautyEnabled;
    private boolean beautyOn = false;
    private boolean beautyPanelShown = false;
    /**
     * Only one of smoothSelected, isFlashOn, faceLiftSelected and bigEyesSelected is set at a
     * time. Every tab click and page change sets all four together. isFlashOn is the tone tab's
     * flag.
     */
    private boolean bigEyesSelected = false;
    private boolean blinkAllowed = true;
    private boolean cameraIdle = true;
    /**
     * When false, the gallery button shows a "generating" toast instead of opening the gallery.
     */
    private boolean canOpenGallery = true;
    /**
     * True while the bottom panel is up. showBottomPanel and hideBottomPanel each run only from
     * the opposite state.
     */
    private boolean capturing = false;
    private boolean codecSupported;
    private boolean faceLiftSelected = false;
    public boolean filterActive = false;
    private boolean hasLargeMemory=false;
    private boolean isAutoExposure = true;
    private boolean isAutoFocus = true;
    private boolean isBurstShooting = false;
    public boolean isBusy;
    public boolean isCapturing;
    private boolean isCollageMode;
    private boolean isCountdownActive;
    private boolean isCountingDown = false;
    private boolean isExposureChanged;
    private boolean isFaceDetectEnabled;
    private boolean isFirstLaunch = true;
    /**
     * Holds the recording state, not a flash setting. isRecording() returns it; it is set true
     * when recording starts and false when it stops.
     */
    private boolean isFlashEnabled = false;
    private boolean isFlashOn = false;
    // 美食模式闪光灯样式是否生效
    private boolean isFoodFlash;
    private boolean isLevelEnabled;
    /**
     * Chooses which mode the cancel bar exits first when several are on; the bar's listener clears
     * it.
     */
    private boolean isModeSwitched = false;
    private boolean isRandomFilterActive;
    /**
     * True only when video mode was entered with the switch button. The long-press release handler
     * acts only while this is false, which keeps it apart from a long-press recording.
     */
    private boolean isVideoModeSelected = false;
    private boolean locked2 = false;
    private boolean rearCameraActive = true;
    private boolean restoreFood;
    private boolean restoreNight;
    /**
     * Cleared after the beauty tip is scheduled once. Nothing in this method sets it back.
     */
    private boolean showBeautyTip = true;
    private boolean smoothSelected = true;
    private boolean switchIconSelected = false;
    /**
     * Negative step built up by repeated volume-down zoom presses. Volume-up and onDestroy reset
     * it.
     */
    private double exposureValue = 0;
    /**
     * Step built up by repeated volume-up zoom presses. Volume-down and onDestroy reset it.
     */
    private double lastX = 0;
    /**
     * current pitch (aka. elevation) in degrees
     */
    private double pitchAngle;
    /**
     * current roll in degrees
     */
    private double rollAngle;
    public double zoomLevel;
    public double zoomLevel2;
    /**
     * low-pass filtered accelerometer values
     */
    private final float[] filteredAccel = new float[3];
    /**
     * Holds 0 to 3. The auto-collage button steps 0 to 1 to 2 to 3 and back to 0.
     */
    private int autoCollageMode = 0;
    private int beautyLevel;
    /**
     * Starts at 1 and is capped at 5 each time an effect is applied.
     */
    private int beautyLevel2 = 1;
    private int burstCount = 0;
    /**
     * Shots taken in the current burst, from 0 to 5. It is shown in countdownText and set back to
     * 0 when the burst ends.
     */
    private int burstCount2 = 0;
    /**
     * burstIndex is 1 while the exposure bar is shown; the hide task resets it to 0.
     */
    private volatile int burstIndex = 0;
    /**
     * 0 when idle and 1 while a timed capture is pending.
     */
    private volatile int captureState = 0;
    /**
     * clickCount is 1 while a task queued by scheduleDelayedTask is pending.
     */
    private volatile int clickCount = 0;
    public int currentTab = 0;
    private int effectCounter;
    /**
     * effectCounter2 is 1 while the gallery thumbnail hide is pending.
     */
    private volatile int effectCounter2 = 0;
    private int recordProgress;
    /**
     * Counts only photo-mode shutter taps. The analytics event fires on the third tap and never
     * again, because the counter keeps growing.
     */
    private int shutterClickCount = 0;
    private long availableSpaceMb;
    /**
     * Start time of the current long-press recording.
     */
    private long elapsedTime;
    private long lastActionTime;
    private long lastActivityTime;
    /**
     * Used to hold the post-switch refresh until at least one second after this time.
     */
    private long lastCaptureTime = 0L;
    private long lastMoreClickTime = 0;

    private Animator.AnimatorListener endListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // Animator.cancel() also delivers onAnimationEnd after onAnimationCancel. A cancelled
            // animation therefore still enables capture again here.
            takePhotoButton.setCaptureEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Blocks the capture button from the moment an animation starts. endListener is its
     * counterpart and enables the button again.
     */
    private Animator.AnimatorListener startListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            takePhotoButton.setCaptureEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

    };

    /**
     * Routes app broadcasts by action name. A null intent is ignored. Only show_online_sticker
     * uses the "path" extra.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            String path = intent.getStringExtra("path");
            if (action.equals("close_gallery_animation")) {
                setGalleryBlinking(false);
            } else if (action.equals("show_online_sticker")) {
                try {
                    // "emojis" is tested first, so a path containing both words selects tab 8. A
                    // path matching neither keeps the current tab. A null path throws here, before
                    // any view changes, and the catch below swallows it.
                    if (path.contains("emojis")) {
                        stickerTabAdapter.setSelectedTab(8);
                    } else if (path.contains("other")) {
                        stickerTabAdapter.setSelectedTab(9);
                    }
                    filterRecyclerView.setVisibility(View.VISIBLE);
                    effectScrollView.setVisibility(View.INVISIBLE);
                    effectListView2.setVisibility(View.INVISIBLE);
                    beautyListView.setVisibility(View.INVISIBLE);

                    // The list is rebuilt from scratch. A missing, non-directory or empty folder
                    // leaves the adapter with an empty list. listFiles gives no ordering
                    // guarantee, so sticker order follows the file system.
                    stickerPaths.clear();
                    outputFile = new File(path);
                    if (outputFile != null && outputFile.exists() && outputFile.isDirectory()) {
                        File[] files =
                                outputFile.listFiles();
                        if (files != null && files.length > 0) {
                            for (File s : files) {
                                String absolutePath = s.getAbsolutePath();
                                stickerPaths.add(absolutePath);
                            }
                        }
                    }
                    // setAssetMode(false) switches the adapter from bundled assets to the file
                    // paths passed to setUrls. clearSelection runs last, so no earlier pick stays
                    // highlighted in the new list.
                    stickerAdapter.setAssetMode(false);
                    stickerAdapter.setUrls(stickerPaths);
                    stickerAdapter.notifyDataSetChanged();
                    stickerAdapter.clearSelection();
                } catch (Exception ex) {
                }
            } else if (action.equals("restart_main_activity")) {
                Intent intent1 = new Intent(CameraApplication.getContext(), CameraPreviewActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            } else if (action.equals("is_not_support_flash")) {
                if (flashButton != null) {
                    flashButton.setVisibility(View.INVISIBLE);
                }
                if (flashButton2 != null) {
                    flashButton2.setVisibility(View.VISIBLE);
                }
            } else if (action.equals("reset_enter_production_activity_count")) {
                // enterProductionCount is static, so resetting it here affects every instance of
                // this activity.
                enterProductionCount = 0;
            } else if ("all_download_successful".equals(action)) {
                filterAdapter.reloadFilters();
                filterAdapter.notifyDataSetChanged();
            } else if (action.equals("remove_scenes_effect_when_not_full_mode")) {
                resetAllEffects();
                // Both buttons are hidden first, then the apply button is shown again if a filter
                // or beauty is still active. Reordering these lines would lose that rule.
                aspectButtonFrame.setVisibility(View.INVISIBLE);
                applyFilterButton.setVisibility(View.INVISIBLE);
                if (filterActive || beautyOn) {
                    applyFilterButton.setVisibility(View.VISIBLE);
                }
                CameraApplication.fullScreenEffect = false;
            } else if (action.equals("start_sleep_timer")) {
                startSleepTimer();
            } else if (action.equals("stop_sleep_timer")) {
                stopSleepTimer();
            } else if (action.equals("show_camera_preview")) {
                // Only screens with a ratio above 1.9 get the mask removed, after a 400 ms delay.
                // With 2160/1080 = 2.0 the mask is removed. At 1920/1080 ≈ 1.78 the mask stays,
                // and the regular (non-s8) button images further down are used.
                if (screenAspectRatio > 1.9) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.mask_view).setVisibility(View.GONE);
                        }
                    }, 400);
                }
            } else if (action.equals("send_email")) {
                try {
                    Intent intent2 = new Intent(CameraPreviewActivity.this, FeedBackMoreActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The activity is started only if it resolves, so an unresolvable intent is
                    // skipped rather than throwing. With CLEAR_TOP, an existing feedback activity
                    // has the activities above it removed.
                    if (getPackageManager().resolveActivity(intent2, 0) != null) {
                        startActivity(intent2);
                        CameraPreviewActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                    }
                } catch (Exception ex) {
                }
            } else if (action.equals("show_camera_exposure")) {
                // nothing to do for this action
            } else if (action.equals("update_sticker_state")) {
                // Each online adapter is refreshed only if it already exists.
                if (onlineEffectAdapter != null) {
                    onlineEffectAdapter.notifyDataSetChanged();
                }
                if (onlineGlassesAdapter != null) {
                    onlineGlassesAdapter.notifyDataSetChanged();
                }
                if (onlineScenesAdapter != null) {
                    onlineScenesAdapter.notifyDataSetChanged();
                }
                if (onlineFrameAdapter != null) {
                    onlineFrameAdapter.notifyDataSetChanged();
                }
                if (onlineNewAdapter != null) {
                    onlineNewAdapter.notifyDataSetChanged();
                }
                if (onlineSummerAdapter != null) {
                    onlineSummerAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("update_takephoto_btn_state")) {
                // The prime icons win if either preference flag is true. The four images are
                // picked from isVideoMode and a ratio threshold of 1.8. The floating button always
                // uses the non-s8 image.
                if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).
                        getBoolean("take_filter_photo_to_prime", false)
                        || PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).
                        getBoolean("take_sticker_photo_to_prime", false)) {
                    if (isVideoMode) {
                        if (takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_record_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_record);
                            }
                        }
                        if (floatingCameraButton != null) {
                            floatingCameraButton.setImageResource(R.drawable.ic_prime_record);
                        }
                    } else {
                        if (takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                            }
                        }
                        if (floatingCameraButton != null) {
                            floatingCameraButton.setImageResource(R.drawable.ic_prime_take_photo);
                        }
                    }
                } else {
                    if (isVideoMode) {
                        if (takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_record);
                            }
                        }
                        if (floatingCameraButton != null) {
                            floatingCameraButton.setImageResource(R.drawable.ic_record);
                        }
                    } else {
                        if (takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                            }
                        }
                        if (floatingCameraButton != null) {
                            floatingCameraButton.setImageResource(R.drawable.ic_take_photo);
                        }
                    }
                }
            } else if ("face_detector_failed".equals(action)) {
                // Simulates a tap on the aspect button frame, so its click handler runs before the
                // toast is shown.
                if (aspectButtonFrame != null) {
                    aspectButtonFrame.performClick();
                }
                try {
                    ToastCompat.makeText(CameraPreviewActivity.this, "Identification failed, try to re-enter the app", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            } else if ("update_hdr_state".equals(action)) {
                try {
                    // An HDR value of "hdr_on" is left untouched. Any other value becomes
                    // "hdr_useless" in video mode or when the feature is unsupported, and
                    // "hdr_off" otherwise. An exception, for example from a short list, leaves the
                    // value unchanged.
                    if (!settingValues.get(1).equals("hdr_on")) {
                        if (isVideoMode) {
                            settingValues.set(1, "hdr_useless");
                        } else {
                            if (isFeatureSupported()) {
                                settingValues.set(1, "hdr_off");
                            } else {
                                settingValues.set(1, "hdr_useless");
                            }
                        }
                        moreAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                }
            } else if ("enable_pause_record_video".equals(action)) {
                // Only acts while no long-press recording runs (isSavingVideo, cleared when it is
                // saved). It sets the shared static focusLock, which end_record_video clears
                // together with exposureLocked.
                if (!CameraApplication.isSavingVideo) {
                    galleryThumbnail2.setImageResource(R.drawable.ic_video_play);
                    galleryThumbnail.setImageResource(R.drawable.ic_takephoto_when_recording);
                    focusLocked = true;
                }
            } else if ("end_record_video".equals(action)) {
                // Like enable_pause_record_video, this only acts when isSavingVideo is false.
                if (!CameraApplication.isSavingVideo) {
                    galleryThumbnail.setImageResource(R.drawable.selector_switch_picture);
                    if (videoTimeAnimator != null) {
                        videoTimeAnimator.cancel();
                    }
                    focusLocked = false;
                    exposureLocked = false;
                }
            }
        }
    };

    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 274) {
                // Message 274 is a progress tick for a long-press recording. Once more than 11000
                // ms have passed since elapsedTime was set, the recording is stopped and the UI is
                // reset. Otherwise the bar advances one step. Pending 274 messages are removed, so
                // ticks do not pile up; the handler never re-posts 274 itself.
                if (System.currentTimeMillis() - elapsedTime > 11000) {
                    CameraApplication.isRecording = false;
                    if (isPreviewSizeMismatched()) {
                        if (cameraHintLayout != null) {
                            cameraHintLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    stopRecordTimer();
                    resetRecordProgress();
                    if (cameraView != null) {
                        cameraView.stopRecording();
                        enableMoreButton();
                    }
                } else {
                    incrementRecordProgress();
                    recordHandler.removeMessages(274);
                }
            } else if (msg.what == 275) {
                // settingValues is read by position. Index 12 holds the night state, and index 1
                // holds the HDR state (see update_hdr_state).
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    bottomBar.setVisibility(View.GONE);
                }
                CameraApplication.isSavingVideo = true;
                CameraApplication.isRecording = true;
                if (codecSupported) {
                    if (glRender != null) {
                        // The callback is installed before startRecording below, so it is already
                        // in place when the file finishes saving. A null outputPath means nothing
                        // was saved. In that case only the saving flag and the hint layout are
                        // reset, and no preview is opened.
                        glRender.setSavedCallback(new FileUtils.FileSavedCallback() {
                            @Override
                            public void onFileSaved(String outputPath) {
                                if (outputPath != null) {
                                    openVideoPreview(outputPath);
                                    // The bottom bar hidden above under pro, food or night mode
                                    // comes back only when a file was saved. The null-path branch
                                    // leaves it hidden.
                                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                        bottomBar.setVisibility(View.VISIBLE);
                                    }
                                    CameraApplication.isSavingVideo = false;
                                    if (isPreviewSizeMismatched()) {
                                        if (cameraHintLayout != null) {
                                            cameraHintLayout.setVisibility(View.VISIBLE);
                                        }
                                        isVideoMode = false;
                                        cameraView.cancelCameraFocus();
                                        mainUi.refreshLayout();
                                        if (takePhotoButton != null) {
                                            if (screenAspectRatio > 1.8) {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                                            } else {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                                            }
                                        }
                                        if (cameraHintLayout != null) {
                                            cameraHintLayout.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    cameraHintLayout.setVisibility(View.GONE);
                                                }
                                            }, 300);
                                        }
                                    }
                                } else {
                                    CameraApplication.isSavingVideo = false;
                                    if (isPreviewSizeMismatched()) {
                                        if (cameraHintLayout != null) {
                                            cameraHintLayout.setVisibility(View.VISIBLE);
                                        }
                                        isVideoMode = false;
                                        cameraView.cancelCameraFocus();
                                        mainUi.refreshLayout();
                                        if (takePhotoButton != null) {
                                            if (screenAspectRatio > 1.8) {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                                            } else {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                                            }
                                        }
                                        if (cameraHintLayout != null) {
                                            cameraHintLayout.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    cameraHintLayout.setVisibility(View.GONE);
                                                }
                                            }, 300);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    if (cameraView != null) {
                        // Android vibration pattern: wait 20 ms, vibrate 250 ms, and the -1 means
                        // the pattern does not repeat.
                        vibrator.vibrate(new long[]{20, 250}, -1);
                        cameraHintLayout.setVisibility(View.GONE);
                        recordProgressBar.setVisibility(View.VISIBLE);
                        // The 11-second limit in the 274 branch counts from this moment. It must
                        // be set before recording starts, or the first tick compares against a
                        // stale start time.
                        elapsedTime = System.currentTimeMillis();
                        cameraView.startRecording();
                        disableMoreButton();
                        startRecordTimer();
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).
                                edit().putBoolean("is_long_press_record", true).apply();
                    }
                } else {
                    showToast(getString(R.string.not_support_media_codec));
                    CameraApplication.isSavingVideo = false;
                    CameraApplication.isRecording = false;
                    // When the codec is unsupported and the preview size is mismatched, the
                    // activity falls back to photo mode. The hint layout is shown and then hidden
                    // after 200 ms; the saved-callback paths use 300 ms.
                    if (isPreviewSizeMismatched()) {
                        if (cameraHintLayout != null) {
                            cameraHintLayout.setVisibility(View.VISIBLE);
                        }
                        isVideoMode = false;
                        if (cameraView != null) {
                            cameraView.cancelCameraFocus();
                        }
                        if (mainUi != null) {
                            mainUi.refreshLayout();
                        }
                        if (takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                            }
                        }
                        if (cameraHintLayout != null) {
                            cameraHintLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraHintLayout.setVisibility(View.GONE);
                                }
                            }, 200);
                        }
                    }
                }
            }
        }
    };

    private Handler sleepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 273) {
                // Message 273 checks for inactivity. If more than 85 seconds (85000 ms) have
                // passed since lastActivityTime, the camera preview is stopped, the camera is
                // released and the sleep text is shown. Otherwise pending 273 messages are
                // dropped; this handler never re-posts 273.
                if (System.currentTimeMillis() - lastActivityTime > 85 * 1000) {
                    if (cameraView != null) {
                        CameraEngine cameraEngine = cameraView.getCameraEngine();
                        if (cameraEngine != null) {
                            cameraEngine.stopPreview();
                            cameraEngine.releaseCamera();
                        }
                    }
                    if (sleepModeText != null) {
                        sleepModeText.setVisibility(View.VISIBLE);
                    }
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "enter_sleepmode");
                } else {
                    sleepHandler.removeMessages(273);
                }
            }
        }
    };

    /**
     * A Handler built with no looper binds to the looper of the thread creating the activity,
     * which is the main thread. timerRunnable and its view updates therefore run there. Only
     * message 0 does anything: it queues one more run of timerRunnable.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                uiHandler.post(timerRunnable);
            }
        }
    };

    // Takes up to five shots in a row while counting down, then resets the counter.
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable never reschedules itself, so each message 0 drives at most one shot.
            // The count rises after takePictureNow, so the label reads 1 through 5. The sixth
            // message, or any message while isCountingDown is false, takes the else branch.
            if (isCountingDown && burstCount2 < 5) {
                takePictureNow();
                burstCount2++;
                countdownText.setText(String.valueOf(burstCount2));
                countdownText.setVisibility(View.VISIBLE);
            } else {
                burstCount2 = 0;
                CameraApplication.isBurstShooting = false;
                countdownText.setText("");
                countdownText.setVisibility(View.GONE);
                // Drops any message 0 still queued, so no extra shot fires after the burst has
                // been reset to zero.
                uiHandler.removeMessages(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        downloadedFileNames = new ArrayList<>();



        //注册广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("close_gallery_animation");
        filter.addAction("show_online_sticker");
        filter.addAction("restart_main_activity");
        filter.addAction("is_not_support_flash");
        filter.addAction("reset_enter_production_activity_count");
        filter.addAction("all_download_successful");
        filter.addAction("remove_scenes_effect_when_not_full_mode");
        filter.addAction("start_sleep_timer");
        filter.addAction("stop_sleep_timer");
        filter.addAction("show_camera_preview");
        filter.addAction("send_email");
        filter.addAction("show_camera_exposure");
        filter.addAction("update_sticker_state");
        filter.addAction("update_takephoto_btn_state");
        filter.addAction("face_detector_failed");
        filter.addAction("update_hdr_state");
        filter.addAction("enable_pause_record_video");
        filter.addAction("end_record_video");
        registerReceiver(actionReceiver, filter);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float width=0;
        float heightFloat=0;
        try {
            // If the activity's own resources throw, the system display metrics are used instead.
            width = (1.0f * getResources().getDisplayMetrics().widthPixels);
            heightFloat = (1.0f * getResources().getDisplayMetrics().heightPixels);
        } catch (Exception e) {
            width = (1.0f * Resources.getSystem().getDisplayMetrics().widthPixels);
            heightFloat = (1.0f * Resources.getSystem().getDisplayMetrics().heightPixels);
        }
        // This is height over width in pixels. For example, 2340 / 1080 ≈ 2.17 picks
        // camera_preview_max, 2220 / 1080 ≈ 2.06 also picks max, 2160 / 1080 = 2.0 picks
        // camera_preview_s8, and 1920 / 1080 ≈ 1.78 falls to camera_preview.
        screenAspectRatio = heightFloat / width;
        try {
            if (screenAspectRatio > 2.05) {
                setContentView(R.layout.camera_preview_max);
            } else if (screenAspectRatio > 1.9 && screenAspectRatio <= 2.05) {
                setContentView(R.layout.camera_preview_s8);
            } else {
                // Only the default-ratio layout calls ScreenUtils.setupScreen before its content
                // view is set.
                ScreenUtils.setupScreen(this);
                setContentView(R.layout.camera_preview);
            }
            // If inflating the layout or initViews2 throws, the activity shows a toast and
            // finishes. onCreate still continues, so the code below runs even then.
            initViews2();
        } catch (Exception e) {
            try {
                ToastCompat.makeText(this,"Initialization failed, please re-enter",Toast.LENGTH_SHORT).show();
                finish();
            } catch (Exception e1) {
            }
        }
        // Assigned only after the views are built, so code that runs during initViews2 cannot
        // reach this activity through instance.
        instance = this;
        mainUi = new MainUI(this);

        orientationListener = new OrientationEventListener(CameraApplication.getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The value is the orientation in degrees, 0–359, or
                // OrientationEventListener.ORIENTATION_UNKNOWN (-1) when the device is flat.
                currentTab = orientation;
                mainUi.onOrientationChanged(orientation);
            }
        };
        final View viewRoot = findViewById(android.R.id.content);
        // This runs after the current layout pass and arms the global layout listener below.
        viewRoot.post(new Runnable() {
            @Override
            public void run() {
                isBurstShooting = true;
            }
        });
        viewRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The flag is only set by the posted runnable above, so layout passes before the
                // first post run are ignored. After that, onScreenSizeChanged fires only when the
                // screen height differs from the last one seen. Because burstCount starts at 0,
                // the first non-zero height always triggers it.
                if (isBurstShooting) {
                    int currentHeight = ScreenUtils.getScreenHeight();
                    if (currentHeight != burstCount) {
                        mainUi.refreshLayout();
                        burstCount = currentHeight;
                    }
                }
            }
        });


        // Removes the window background, so it is not drawn under the content.
        getWindow().setBackgroundDrawable(null);
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobclickAgent.onEvent(this, "main_click_start");
        MobclickAgent.onEvent(this, "newly_startup_camera");
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        handleThirdPartyCameraIntent();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        currentEffectTag = "";
        // Both "to prime" flags are reset to false on every creation of this activity.
        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                .edit()
                .putBoolean("take_filter_photo_to_prime", false)
                .apply();
        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                .edit()
                .putBoolean("take_sticker_photo_to_prime", false)
                .apply();
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long blockSize;
            long availableBlocks;
            // The long-returning StatFs getters exist from API 18. Older devices use the int
            // versions.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            }
            else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            }
            // Multiplying before dividing keeps the result in long. For example, 2,621,440 free
            // blocks of 4096 bytes is 10,737,418,240 bytes, which is 10240 MB. If the stat fails,
            // 20 MB is assumed.
            availableSpaceMb = availableBlocks * blockSize / 1024 / 1024;
        } catch (Exception e) {
            availableSpaceMb = 20;
        }

    }

    /**
     * Builds the preview views on the UI thread. The disk, database and network setup is handed to
     * a background thread that is started first.
     */
    private void initViews2() {

        HardCodeData.initEffectItems();
        HardCodeData.initBeautyEffectItems();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // All of the disk, database and network work below runs on this
                // background-priority thread, off the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // True only when both probes return 1.
                codecSupported = MediaCodecUtils.probeAvcEncoder() == 1 && MediaCodecUtils.probeAacEncoder() == 1;

                try {
                    // The list always starts with the "delete" entry, followed by one name per
                    // file in the online effect directory.
                    deleteEffectNames.clear();
                    deleteEffectNames.add("delete");
                    File file = new File(DemoConstants.getOnlineEffectDir());
                    if (file.exists() && file.isDirectory()) {
                        File[] files = file.listFiles();

                        if (files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                deleteEffectNames.add(files[i].getName());
                            }
                        }
                    }

                    // 不足20项时用占位补齐
                    if (deleteEffectNames.size() < 20) {
                        int length = 20 - deleteEffectNames.size();

                        for (int i = 0; i < length; i++) {
                            deleteEffectNames.add("null");
                        }

                    }

                } catch (Exception e) {
                    // On any failure, including listFiles() returning null, the list is rebuilt as
                    // "delete" plus 20 "null" entries. That makes 21 entries, not 20.
                    try {
                        deleteEffectNames.clear();
                        deleteEffectNames.add("delete");
                        for (int i = 0; i < 20; i++) {
                            deleteEffectNames.add("null");
                        }

                    } catch (Exception e2) {

                    }


                }
                trackUserCountry();
                reportCamera2Support();



                NetWorkUtils.showUpdateDialog(CameraPreviewActivity.this);
                NetWorkUtils.updateStickerDatabase(CameraPreviewActivity.this);


                File file = getFilesDir();
                // This is a one-time wipe. The preference defaults to true, and it is cleared
                // after the thumbnail, local effect, online effect and sticker directories are
                // deleted. The wipe runs before the unpack below, so thumbnails are re-extracted
                // into an empty thumbs directory.
                if (
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .getBoolean("do_update_filter_thumbs", true)
                ) {
                    File thumbsFilesDir = new File(file, "thumbs");
                    if (thumbsFilesDir.exists() && thumbsFilesDir.isDirectory()) {
                        HardCodeHelper.deleteRecursive(thumbsFilesDir.getAbsolutePath());
                    }
                    HardCodeHelper.deleteRecursive(DemoConstants.localEffectPath);
                    HardCodeHelper.deleteRecursive(DemoConstants.onlineEffectPath);
                    HardCodeHelper.deleteRecursive(DemoConstants.stickerPath);
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .edit()
                            .putBoolean("do_update_filter_thumbs", false)
                            .apply();
                }

                // Unlike the wipe above, this step runs on every launch. The asset is written to a
                // temp file, which ZipUtils.a is given together with the files dir, and the temp
                // file is then deleted. If any step fails, the same sequence is retried with the
                // temp file placed in internal storage.
                if (file != null) {
                    try {
                        File tempFile = new File(CameraPreviewActivity.this.getExternalFilesDir(null),
                                "temp");

                        FileIOUtils.writeFileFromIS(tempFile, CameraPreviewActivity.this.getResources().getAssets().open("filter/thumbs/thumbs.zip"));
                        ZipUtils.unzipFile(tempFile.getAbsolutePath(), file.getAbsolutePath());
                        tempFile.delete();
                    } catch (Exception e) {
                        try {
                            File tempFile = new File(CameraPreviewActivity.this.getFilesDir(),
                                    "temp");

                            FileIOUtils.writeFileFromIS(tempFile, CameraPreviewActivity.this.getResources().getAssets().open("filter/thumbs/thumbs.zip"));
                            ZipUtils.unzipFile(tempFile.getAbsolutePath(), file.getAbsolutePath());
                            tempFile.delete();
                        } catch (Exception e2) {
                        }
                    }
                }

                try {
                    // The flag is cleared only after copyAssetEffects returns. If the copy throws,
                    // the flag stays true and the copy runs again on the next launch.
                    if (
                            PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                    .getBoolean("need_to_refresh_local_effect", true)
                    ) {
                        HardCodeHelper.copyAssetEffects(CameraPreviewActivity.this);
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .edit()
                                .putBoolean("need_to_refresh_local_effect", false)
                                .apply();
                    }
                } catch (Exception e) {

                }



                try {

                    Cursor cursor = DataBaseHelper.getInstance(CameraPreviewActivity.this)
                            .getReadableDatabase()
                            .query("favorite_table", null, null, null, null, null, null, null);
                    // The shared list is cleared before reading, so reloading does not duplicate
                    // favorites. If a column lookup throws IllegalArgumentException, the favorites
                    // read so far stay in the list.
                    ImageSingleSelectorUtils.favoriteImages.clear();
                    if (cursor != null) {
                        long time;
                        String path;
                        long duration;
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                path = cursor.getString(cursor.getColumnIndexOrThrow("favorite_path"));
                                time = cursor.getLong(cursor.getColumnIndexOrThrow("favorite_time"));
                                duration = cursor.getLong(cursor.getColumnIndexOrThrow("favorite_duration"));
                                final Image image = new Image();
                                image.setPath(path);
                                image.setTime(time);
                                image.setDuration(duration);
                                ImageSingleSelectorUtils.favoriteImages.add(image);
                            }
                        }
                    }

                    cursor.close();
                } catch (IllegalArgumentException | SQLiteException e) {

                }

                // The network loads run last on this thread, after the local effect files and
                // favorites have been prepared.
                NetWorkUtils.loadNew(CameraPreviewActivity.this);
                NetWorkUtils.loadGlasses(CameraPreviewActivity.this);
                NetWorkUtils.loadScenes(CameraPreviewActivity.this);
                NetWorkUtils.loadFrames(CameraPreviewActivity.this);
                NetWorkUtils.loadSummer(CameraPreviewActivity.this);
            }
        }).start();


        previewContainer = (FrameLayout) findViewById(R.id.preview);
        glRootView = new GLRootView(CameraApplication.getContext());


        previewContainer.addView(glRootView.getView());


        appName = AppUtils.getAppPackageName();

        glRootView.setOnSpreadHeightListener(new GLRootView.OnSpreadHeightListener() {
            @Override
            public void onSpreadHeight(int height) {
                // This cast requires the preview container's parent to be a RelativeLayout in all
                // three preview layouts. The reported height becomes a negative left margin,
                // shifting the preview left by that many pixels.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
                layoutParams.leftMargin = -height;
                previewContainer.setLayoutParams(layoutParams);
            }
        });
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setOnDeleteSticker(new StickerView.OnDeleteSticker() {
            @Override
            public void onDelete() {
                stickerView.setVisibility(View.GONE);
                stickerAdapter.clearSelection();
            }
        });

        // The render object is taken from the camera view, which wraps the GL root view created
        // above, so this order must be kept.
        cameraView = new CameraView(this, glRootView);
        glRender = cameraView.getGLRender();

        recordingTimeText = (TextView) findViewById(R.id.tv_frag_camera_time_lapse_number);


        cameraHintLayout = (FrameLayout) findViewById(R.id.mask_view);
        cameraHintLayout.setVisibility(View.VISIBLE);


        blurContainer = (FrameLayout) findViewById(R.id.blur_view);
        blurImageFirst = (ImageView) findViewById(R.id.blur_image1);
        blurImageBack = (ImageView) findViewById(R.id.blur_image2);
        ActivityManager vw = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getLargeMemoryClass is given in megabytes. 128 MB or more marks the device as having
        // large memory.
        int sdRam = vw.getLargeMemoryClass();
        if (sdRam >= 128) {
            hasLargeMemory = true;
        }

        captureView = findViewById(R.id.take_photo_flash_view);

        collageIndicator = (CollageIndicatorView) findViewById(R.id.collage_indicator_view);

        collageUtils = new CollageUtils(this, collageIndicator);





        initBars();
        initControls();


        updateCameraButtons();

        initPipeline();
        initMoreMenu();


        initExposureControls();
        bindProModeViews();

        if (screenAspectRatio > 1.9) {
            findViewById(R.id.mask_view).setVisibility(View.VISIBLE);
        }

        cameraLayer = (FrameLayout) findViewById(R.id.white_screen_view);
        loadingLayout = (LinearLayout) findViewById(R.id.hdr_wait_view);
        rotateLoading = (RotateLoading) findViewById(R.id.hdr_loading_view);


        // 拦截等待层上的触摸事件
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so nothing under the wait layer reacts
                // while it is visible.
                return true;
            }
        });


        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The 500 ms delay gives takePhotoButton time to be measured, because an
                // unmeasured height of 0 would mean no shift. For the two tall ratios, a 200 px
                // button moves the layout up round(200 × 2.3) = 460 px. Other screens use a fixed
                // 180 dp. A duration of 0 applies the shift at once.
                if (screenAspectRatio > 2.05) {
                    findViewById(R.id.compare_mask_view).setVisibility(View.GONE);
                    findViewById(R.id.filter_auxiliary_layout).animate().translationY(
                            -Math.round(takePhotoButton.getHeight() * 2.3f)
                    ).setDuration(0).start();
                }
                else if (screenAspectRatio > 1.9 && screenAspectRatio <= 2.05) {
                    findViewById(R.id.compare_mask_view).setVisibility(View.GONE);
                    findViewById(R.id.filter_auxiliary_layout).animate().translationY(
                            -Math.round(takePhotoButton.getHeight() * 2.3f)
                    ).setDuration(0).start();
                }
                else {
                    findViewById(R.id.compare_mask_view).setVisibility(View.GONE);
                    findViewById(R.id.filter_auxiliary_layout).animate().translationY(
                            -DensityUtil.dpToPx(CameraPreviewActivity.this, 180.0f)
                    ).setDuration(0).start();
                }
            }
        }, 500);

    }

    private void initMoreMenu() {
        stickerRecycler = (RecyclerView) findViewById(R.id.rv_more);
        settingValues = new ArrayList<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String gridValue = sp.getString(PreferenceKeys.gridKey(), "preference_grid_none");
        String timerValue = sp.getString(PreferenceKeys.timerKey(), "0");
        String soundValue = sp.getBoolean(PreferenceKeys.shutterSoundKey(), false) ? "sound_on" : "sound_off";
        String nightValue = sp.getBoolean(PreferenceKeys.getNightModeKey(), false) ? "night_on" : "night_off";
        // The order of these entries is the position contract with the click switch below: index 0
        // is settings and index 12 is night mode. Inserting or reordering an entry shifts every
        // case after it.
        settingValues.add("settings_off");
        settingValues.add("hdr_off");
        settingValues.add("pro_off");
        // The stored grid value is expected to start with the 11-character prefix "preference_",
        // so the default "preference_grid_none" becomes "grid_none". A stored value shorter than
        // 11 characters would throw StringIndexOutOfBoundsException here.
        settingValues.add(gridValue.substring(11, gridValue.length()));
        settingValues.add("touch_off");
        // The timer value is wrapped as "timer_<n>s", so the default "0" gives "timer_0s".
        settingValues.add("timer_" + timerValue + "s");
        settingValues.add(soundValue);
        settingValues.add("vignette_off");
        settingValues.add("tilt_shift_off");
        settingValues.add("reduction_off");
        settingValues.add("food_off");
        settingValues.add("collage_off");
        settingValues.add(nightValue);
        moreAdapter = new MoreAdapter(this, settingValues);
        // The more-menu grid has 4 vertical columns.
        fullLayoutManager = new CameraStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        stickerRecycler.setLayoutManager(fullLayoutManager);
        stickerRecycler.setAdapter(moreAdapter);
        moreAdapter.setOnItemClickListener(new MoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        // Opening settings is limited to once per second. The timestamp is updated
                        // only when settings actually open, so ignored taps do not extend the
                        // wait.
                        if ((System.currentTimeMillis() - lastMoreClickTime) > 1000L) {
                            openSettings();
                            lastMoreClickTime = System.currentTimeMillis();
                        }

                        break;
                    case 1:

                        setHdr();
                        break;
                    case 2:

                        setProButton();
                        break;
                    case 3:

                        setStaggeredGridLayoutManager();
                        break;
                    case 4:

                        setReadyTouch();
                        break;

                    case 5:

                        timerButton();
                        break;
                    case 6:

                        soundButton();
                        break;
                    case 7:

                        vignetteButton();
                        break;
                    case 8:

                        tiltShiftButton();

                        // The analytics event is sent after the toggle has run.
                        MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_blur");
                        break;
                    case 9:

                        reductionButton();

                        MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_reduction");
                        break;
                    case 10:

                        toggleFood();
                        break;
                    case 11:

                        collageButton();
                        break;
                    case 12:

                        toggleNight();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setHdr() {
        if (!isVideoMode && isFeatureSupported()) {
            // updateHdrOption is also what other modes call to leave HDR while it is on.
            if (settingValues.get(1).equals("hdr_off")) {
                hdr();
            } else {
                updateHdrOption();
            }
        } else if (!isVideoMode){
            try {
                ToastCompat.makeText(CameraPreviewActivity.this, getResources().getString(R.string.not_support_hdr), ToastCompat.LENGTH_SHORT).show();
            } catch (Exception e) {
                // 忽略 Toast 显示失败
            }

            if (cameraView != null){
                // The event value is the SDK level, the memory flag and touch-AF support joined by
                // commas, e.g. "28,true,false".
                MobclickAgent.onEvent(this,"hdr_error_para",Build.VERSION.SDK_INT+","+hasLargeMemory+","+ cameraView.isTouchFocusSupported());
            }
        }
    }

    private void setProButton() {
        if (settingValues.get(2).equals("pro_off")) {
            hideMorePanel();
            enterProMode();
        } else {
            exitProMode();
        }
    }

    private void setStaggeredGridLayoutManager() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String currGridLine = sharedPreferences.getString(PreferenceKeys.gridKey(), "preference_grid_none");

        // Only "none" and "3x3" swap with each other. Any other stored value is written back
        // unchanged.
        if (currGridLine.equals("preference_grid_none")) {
            MobClickUtil.onEvent(this, "main_click_grid_9");

            currGridLine = "preference_grid_3x3";
        } else if (currGridLine.equals("preference_grid_3x3")) {
            MobClickUtil.onEvent(this, "main_click_grid_none");

            currGridLine = "preference_grid_none";
        }
        editor.putString(PreferenceKeys.gridKey(), currGridLine);
        editor.apply();
        // Drops the 11-character "preference_" prefix, so "preference_grid_3x3" is stored in the
        // list as "grid_3x3".
        settingValues.set(3, currGridLine.substring(11, currGridLine.length()));
        moreAdapter.notifyDataSetChanged();
    }

    private void setReadyTouch() {
        // This toggle lives only in the settings list and is never written to preferences.
        if (settingValues.get(4).equals("touch_off")) {
            MobClickUtil.onEvent(this, "main_click_touch_on");
            settingValues.set(4, "touch_on");
        } else {
            settingValues.set(4, "touch_off");
            MobClickUtil.onEvent(this, "main_click_touch_off");
        }
        moreAdapter.notifyDataSetChanged();
    }

    private void timerButton() {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPreferences.edit();
        String key = mPreferences.getString(PreferenceKeys.timerKey(), "0");
        // Cycles the delay in seconds through 0, 3, 5, 10, 15 and back to 0. An unknown stored
        // value restarts at 0.
        switch (key) {
            case "0":
                key = "3";
                break;
            case "3":
                key = "5";
                break;
            case "5":
                key = "10";
                break;
            case "10":
                key = "15";
                break;
            case "15":
                key = "0";
                break;
            default:
                key = "0";
                break;
        }
        // Turning the timer off also cancels a delayed shot that is already counting down.
        if (key.equals("0")) {
            if (isCountdownRunning()) {
                stopCountdown();
            }
        }

        editor.putString(PreferenceKeys.timerKey(), key);
        editor.apply();
        MobClickUtil.onEvent(this, "main_click_timer_" + key + "s");
        // The list entry uses the same number as the stored key, so "10" becomes "timer_10s".
        settingValues.set(5, "timer_" + key + "s");
        moreAdapter.notifyDataSetChanged();
    }

    private void soundButton() {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPreferences.edit();
        boolean currStatus = mPreferences.getBoolean(PreferenceKeys.shutterSoundKey(), false);
        // The list entry is set to the new state, the opposite of the stored value, and then the
        // negated value is persisted. The list and the preference end up agreeing.
        if (currStatus) {
            settingValues.set(6, "sound_off");
            MobClickUtil.onEvent(this, "main_click_sound_off");
        } else {
            settingValues.set(6, "sound_on");
            MobClickUtil.onEvent(this, "main_click_sound_on");
        }
        moreAdapter.notifyDataSetChanged();
        editor.putBoolean(PreferenceKeys.shutterSoundKey(), !currStatus);
        editor.apply();
    }

    private void vignetteButton() {
        if (settingValues.get(7).equals("vignette_off")) {
            MobClickUtil.onEvent(this, "main_click_vignette");
            enableVignette();
        } else {
            disableVignette();
        }
    }

    private void tiltShiftButton() {
        // Tilt shift is a three-state cycle: off, then radial ("tilt_shift_on"), then line
        // ("tilt_line_shift"), then off again. The last branch handles the line state.
        if (settingValues.get(8).equals("tilt_shift_off")) {
            MobClickUtil.onEvent(this, "main_click_tiltshift");
            enableTiltShift();
            SharedPreferences mPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            boolean isFirst = mPreferences.getBoolean(PreferenceKeys.getTiltShiftTipKey(), true);//第一次开启显示，以后就不显示了
            if (isFirst) {
                try {
                    int height = ScreenUtils.getScreenHeight();

                    toast = ToastCompat.makeText(this, "", Toast.LENGTH_SHORT);
                    View view_toast = View.inflate(this, R.layout.toast_view, null);
                    toast.setView(view_toast);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    // Lifts the tip a quarter of the screen height above the bottom, e.g. 480 px
                    // on a 1920 px screen.
                    toast.setGravity(Gravity.BOTTOM, 0, height / 4);
                    toast.show();
                } catch (Exception ignored){}

                // Written after showing, even if showing failed, so the tip is attempted at most
                // once.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(PreferenceKeys.getTiltShiftTipKey(), false);
                editor.apply();
            }
            resetAllEffects();
            aspectButtonFrame.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.INVISIBLE);
            applyFilterButton.setVisibility(View.INVISIBLE);
        } else if (settingValues.get(8).equals("tilt_shift_on")) {
            MobClickUtil.onEvent(this, "main_click_landscape_blur");
            // Radial blur is switched off before line blur is switched on, so the two are never
            // enabled together.
            resetTiltShift();
            enableTiltLineShift();
            resetAllEffects();
            aspectButtonFrame.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.INVISIBLE);
            applyFilterButton.setVisibility(View.INVISIBLE);

        } else {
            disableTiltShift();
            // Position 0 of the scenes list is re-selected so its highlight matches tilt shift
            // being off.
            if (onlineScenesAdapter != null && onlineScenesAdapter.getSelectedPosition() == 0) {
                onlineScenesAdapter.clearSelection();
            }
        }
        moreAdapter.notifyDataSetChanged();
    }

    public void enableTiltShift() {
        // While food mode is on, the tilt-shift state is also kept in preferences.
        if (isFoodOn()) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(PreferenceKeys.getFoodTiltShiftKey(), true);
            editor.apply();
        }

        if (isHdrOn()) {
            updateHdrOption();
        }
        // Tilt shift and reduction exclude each other. Enabling either one turns the other off.
        if (beautyEnabled) {
            disableReduction();
        }

        settingValues.set(8, "tilt_shift_on");
        cameraView.setRoundBlurEnabled(true);
        hideMorePanel();
    }

    public void enableTiltLineShift() {
        //美食模式开关标识
        if (isFoodOn()) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(PreferenceKeys.getFoodTiltShiftKey(), true);
            editor.apply();
        }

        if (isHdrOn()) {
            updateHdrOption();
        }
        if (beautyEnabled) {
            disableReduction();
        }
        settingValues.set(8, "tilt_line_shift");
        cameraView.setLineBlurEnabled(true);
        hideMorePanel();
    }

    private void resetTiltShift() {
        cameraView.setRoundBlurEnabled(false);
    }

    public void disableTiltShift() {
        //美食模式开关标识
        if (isFoodOn()) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(PreferenceKeys.getFoodTiltShiftKey(), false);
            editor.apply();
        }
        // Clears both the radial and the line flag, so either tilt state can be left through this
        // one call.
        settingValues.set(8, "tilt_shift_off");
        cameraView.setRoundBlurEnabled(false);
        cameraView.setLineBlurEnabled(false);
    }

    public void enableVignette() {
        if (isHdrOn()) {
            updateHdrOption();
        }
        settingValues.set(7, "vignette_on");

        glRender.setVignetteEnabled(true);
        zoomSeekBar.setVisibility(View.VISIBLE);
        // The vignette strength restarts at 5 every time it is enabled.
        zoomSeekBar.setProgress(5);
        moreAdapter.notifyDataSetChanged();
        hideMorePanel();


    }

    public void disableVignette() {
        settingValues.set(7, "vignette_off");

        glRender.setVignetteEnabled(false);
        zoomSeekBar.setVisibility(View.GONE);
        moreAdapter.notifyDataSetChanged();

    }

    private void reductionButton() {
        if (settingValues.get(9).equals("reduction_off")) {
            enableReduction();
        } else {
            disableReduction();
        }
        moreAdapter.notifyDataSetChanged();
    }

    public void enableReduction() {
        beautyEnabled = true;
        // This has an effect only in collage layout, where it forces a 4:3 ratio.
        applyRatio4x3();
        if (isHdrOn()) {
            updateHdrOption();
        }
        if (isTiltShiftOn()) {
            disableTiltShift();
        }
        if (isTiltLineShift()) {
            disableTiltShift();
        }
        settingValues.set(9, "reduction_on");
        // Slot 0 of the filter group holds the reduction effect. Turning it off puts a
        // pass-through filter in the same slot rather than removing it, so the other slots keep
        // their positions.
        cameraView.getGLRender().addEffectFilter(new BlurredFrameEffect(CameraApplication.getContext()), 0);
        hideMorePanel();
        if (ratioButton != null){
            ratioButton.setVisibility(View.INVISIBLE);
        }

        resetAllEffects();
        aspectButtonFrame.setVisibility(View.INVISIBLE);
    }

    public void disableReduction() {
        beautyEnabled = false;
        settingValues.set(9, "reduction_off");
        cameraView.getGLRender().addEffectFilter(new PassThroughFilter(CameraApplication.getContext()), 0);
        if (!isProOn()){
            if (ratioButton != null){
                ratioButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void toggleFood() {
        if (glRender != null){
            // Ignored while there is no renderer or a capture is in progress.
            if (!isBusy) {
                if (settingValues.get(10).equals("food_off")) {
                    MobClickUtil.onEvent(this, "main_click_food");
                    enableFood();

                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    boolean isFirst = preferences.getBoolean(PreferenceKeys.getFoodModeTipKey(), true);
                    if (isFirst){
                        try {
                            int height = ScreenUtils.getScreenHeight() ;
                            toast = ToastCompat.makeText(this, getResources().getString(R.string.first_open_food_mode_tip), Toast.LENGTH_SHORT);
                            // Raises the tip by screen height divided by 3.5, rounded, e.g. 1920 /
                            // 3.5 = 548.57, so 549 px.
                            toast.setGravity(Gravity.BOTTOM, 0, Math.round(height/3.5f));
                            toast.show();
                        } catch (Exception ignored){}
                        // Cleared even if the toast failed, so the tip is tried only on the first
                        // enable.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(PreferenceKeys.getFoodModeTipKey(),false);
                        editor.apply();
                    }
                } else {
                    disableFood();
                }
            }
        }

    }

    /**
     * 美食模式
     */
    public void enableFood() {
        if (ratioButton != null){
            ratioButton.setVisibility(View.INVISIBLE);
        }
        hideMorePanel();

        //美食模式开启，修改flash样式
        applyFoodFlash();
        //美食模式开启，自动关闭专业模式
        if (isProOn()) {
            exitProMode();
        }
        //美食模式开启，自动关闭HDR
        if (isHdrOn()) {
            updateHdrOption();
        }
        // The beauty level is reset to 0 while food mode is active.
        if (beautyOn) {
            setBeautyLevel(0);
        }
        if (cameraContainer.getVisibility() == View.VISIBLE) {
            hideRecordTimeText();
        }

        colorTemperatureButton.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.INVISIBLE);
        TextView proTextView = (TextView) findViewById(R.id.tv_pro_mode);
        proTextView.setText(getResources().getString(R.string.food_mode));
        bottomBar.setVisibility(View.VISIBLE);
        // Must be set before enableTiltShift runs at the end of this method.
        settingValues.set(10, "food_on");
        moreAdapter.notifyDataSetChanged();

        glRender.setWhiteBalanceEnabled(true);
        ColorTemperatureSeekBar colorTemperatureSeekBar = (ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature);
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // A value of 75 is used when no color temperature has been saved yet.
        int progress = preferences.getInt(PreferenceKeys.getColorTemperatureKey(), 75);
        colorTemperatureSeekBar.setProgress(progress);
        // Food mode always starts with radial tilt shift on.
        enableTiltShift();

    }

    public void disableFood() {
        if (ratioButton != null){
            ratioButton.setVisibility(View.INVISIBLE);
        }
        //美食模式关闭，修改flash样式
        disableFoodFlash();
        //美食模式关闭，自动还原闪光灯默认值
        restoreFlashMode();
        colorTemperatureButton.setVisibility(View.INVISIBLE);
        beautyButton.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        disableColorTemperature();
        settingValues.set(10, "food_off");
        moreAdapter.notifyDataSetChanged();

        glRender.setWhiteBalanceEnabled(false);

        // Both tilt states are closed through disableTiltShift, which clears radial and line
        // together.
        if (isTiltShiftOn()) {
            disableTiltShift();
        } else if (isTiltLineShift()) {
            disableTiltShift();
        }
    }

    public void enableColorTemperature() {
        if (isExposureBarShown()){
            hideExposureBar();
        }
        colorTemperatureButton.setSelected(true);
        colorTemperatureButton.setImageResource(R.drawable.selector_color_temperature_slt);
        ColorTemperatureSeekBar colorTemperatureSeekBar = (ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature);
        colorTemperatureSeekBar.setVisibility(View.VISIBLE);
    }

    public void disableColorTemperature() {
        colorTemperatureButton.setSelected(false);
        colorTemperatureButton.setImageResource(R.drawable.selector_color_temperature);
        ColorTemperatureSeekBar colorTemperatureSeekBar = (ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature);
        colorTemperatureSeekBar.setVisibility(View.INVISIBLE);
    }

    private void collageButton() {
        // Collage is not offered in pro mode or in video mode.
        if (!isProOn() && !isVideoMode) {
            MobClickUtil.onEvent(this, "more_click_collage");

            disableFlashButton();
            disableReduction();
            updateCollageLayout(true);
        }
    }

    private void toggleNight() {
        // Night mode cannot be toggled while the camera is not idle.
        if (!cameraIdle){
            return;
        }
        try {
            if (cameraView != null){
                List<String> modes = cameraView.getSceneModes();
                if (modes != null){
                    for (String mode : modes) {
                        // Scene modes are appended on every call and never cleared here. Only the
                        // first and the last entries are read below.
                        path.add(mode);
                    }
                }
            }
        } catch (Exception ignored){}
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPreferences.edit();
        // The current night state is read from preferences, not from the settings list.
        if (mPreferences.getBoolean(PreferenceKeys.getNightModeKey(), false)) {
            settingValues.set(12, "night_off");
            MobClickUtil.onEvent(this, "main_click_night_off");
            if (path.size() > 0){
                // Leaving night mode selects the first scene mode, and entering it selects the
                // last one. With no reported modes, both fall back to "auto".
                editor.putString(PreferenceKeys.getSceneModeKey(), path.get(0));
                editor.putBoolean(PreferenceKeys.getNightModeKey(), false);
                editor.apply();
                cameraView.cancelCameraFocus();
            }else {
                editor.putString(PreferenceKeys.getSceneModeKey(), "auto");
                editor.putBoolean(PreferenceKeys.getNightModeKey(), false);
                editor.apply();
            }
            bottomBar.setVisibility(View.GONE);
        } else {
            hideMorePanel();
            settingValues.set(12, "night_on");
            MobClickUtil.onEvent(this, "main_click_night_on");
            if (path.size() > 0){
                editor.putString(PreferenceKeys.getSceneModeKey(), path.get(path.size() - 1));
                editor.putBoolean(PreferenceKeys.getNightModeKey(), true);
                editor.apply();
                cameraView.cancelCameraFocus();
            }else {
                editor.putString(PreferenceKeys.getSceneModeKey(), "auto");
                editor.putBoolean(PreferenceKeys.getNightModeKey(), true);
                editor.apply();
            }
            TextView proTextView = (TextView) findViewById(R.id.tv_pro_mode);
            proTextView.setText(getResources().getString(R.string.more_night_scene));
            bottomBar.setVisibility(View.VISIBLE);
            // Records whether food mode was already on when night mode started.
            if (isFoodOn()){
                locked2 = true;
            }else {
                locked2 = false;
            }
        }
        moreAdapter.notifyDataSetChanged();
    }

    /**
     * 美食模式开启，修改flash样式
     */
    private void applyFoodFlash() {
        isFoodFlash = true;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean torchOn = preferences.getBoolean(PreferenceKeys.foodFlashKey(), false);

        CameraEngine cameraEngine = cameraView.getCameraEngine();
        // The icon always changes, but the flash mode is only sent, and flashMode only updated,
        // when a camera engine exists.
        if (torchOn) {
            flashButton.setImageResource(R.drawable.ic_food_flash_torch);
            if (cameraEngine != null) {
                flashMode = "flash_torch";
                cameraEngine.setFlashMode(flashMode);
            }
        } else {
            flashButton.setImageResource(R.drawable.ic_food_flash_off);
            if (cameraEngine != null) {
                flashMode = "flash_off";
                cameraEngine.setFlashMode(flashMode);
            }
        }
    }

    /**
     * 美食模式关闭，还原flash样式
     */
    private void disableFoodFlash() {
        isFoodFlash = false;
        restoreFlashMode();
    }

    /**
     * 禁止flash点击和样式
     */
    private void disableFlashButton() {
        // Without a flash button there is nothing to disable, and the delayed flash-off is skipped
        // too.
        if (flashButton == null) {
            return;
        }
        flashButton.setImageResource(R.drawable.ic_flash_useless);
        flashButton.setClickable(false);

        // Runs 700 ms later on the UI thread. By then the camera view may be gone, and flash-off
        // is only applied where the camera reports support for it.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (cameraView == null) {
                    return;
                }
                if (cameraView.hasSupportedFeature("flash_off")) {
                    CameraEngine cameraEngine = cameraView.getCameraEngine();
                    if (cameraEngine != null) {
                        cameraEngine.setFlashMode("flash_off");
                    }
                }
            }
        }, 700L);
    }

    /**
     * 恢复flash点击和样式
     */
    private void enableFlashButton() {
        if (flashButton != null) {
            flashButton.setClickable(true);
        }

        //恢复flash样式为默认值
        restoreFlashMode();
    }

    private void applyRatio4x3(){
        if (isCollageMode) {
            setAspectRatio("4x3", 0);
            settingsButton.setImageResource(R.drawable.ic_ratio_4x3);
            Intent it = new Intent("update_4x3_btn_state");
            // Lets receivers of "update_4x3_btn_state" update their ratio button to 4:3.
            sendBroadcast(it);
            collageLayoutButton.setVisibility(View.INVISIBLE);

            // 设置flash恢复可点击
            enableFlashButton();
        }
    }

    /**
     * Binds the six pro-mode rows: scene, white balance, color, ISO, exposure and focus. Each row
     * has a layout, an icon button, a label and a horizontal list; exposure uses a seek bar
     * instead of a list. A choice is saved to the default SharedPreferences under its
     * PreferenceKeys key, logged through MobClickUtil, and echoed in the row label and in
     * countdownText2.
     */
    private void bindProModeViews() {

        filterLayout = (LinearLayout) this.findViewById(R.id.ll_scene);
        // colorBar holds the white balance row, not the color row. glassesLayout holds ISO,
        // filterLayout holds focus and effectLayout holds scene. The click handlers below follow
        // these bindings.
        effectLayout = (LinearLayout) this.findViewById(R.id.ll_white_balance);
        colorLayout = (LinearLayout) this.findViewById(R.id.ll_color);
        glassesLayout = (LinearLayout) this.findViewById(R.id.ll_iso);
        exposureLayout = (LinearLayout) this.findViewById(R.id.ll_exposure);
        colorBar = (LinearLayout) this.findViewById(R.id.ll_focus);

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
                editor2.putString(PreferenceKeys.getSceneModeKey(), event);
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
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout's selected state marks the open panel. Tapping an open row closes it,
                // and tapping a closed row opens it and hides the other five, so at most one pro
                // panel is open after a tap.
                if (filterLayout.isSelected()) {
                    hideScenePanel();
                    countdownText2.setVisibility(View.INVISIBLE);
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_scn");
                    filterLayout.setSelected(true);
                    sceneButton.setImageResource(R.drawable.ic_scene_slt);
                    sceneList.setVisibility(View.VISIBLE);
                    firstLabel.setTextColor(getResources().getColor(R.color.primary_color));
                    countdownText2.setVisibility(View.VISIBLE);
                    // "auto" is shown when no scene has been saved yet. The white balance and ISO
                    // panels use the same default.
                    String currentScene = sharedPref.getString(PreferenceKeys.getSceneModeKey(), "auto");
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
        effectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (effectLayout.isSelected()) {
                    hideWhiteBalancePanel();
                    countdownText2.setVisibility(View.INVISIBLE);
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_wb");
                    effectLayout.setSelected(true);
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
        colorBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (colorBar.isSelected()) {
                    hideFocusPanel();
                    countdownText2.setVisibility(View.INVISIBLE);
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "pro_click_focus");
                    colorBar.setSelected(true);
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
            if (!isGranted(Manifest.permission.CAMERA)) {
                requestCameraPermissions();
            } else if (!isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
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

    // Finds the camera screen's controls and wires their listeners
    private void initControls() {
        // The listeners below read fields that are assigned further down (compareButton,
        // galleryButton, removeFilterButton), which works because they run only on later clicks.
        // Fields this method never assigns (glRender, settingValues, filterAdapter, moreAdapter,
        // collageUtils, mainUi, effect lists) must be set before the first click.
        homeButton = (ImageButton) findViewById(R.id.ib_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPreferenceFragment fragment = getPreferenceFragment();
                View collageBg = findViewById(R.id.rl_collage_bg);
                // When a preference fragment is showing, this tap does nothing.
                if (fragment == null) {
                    // Each tap closes one layer, in this order: collage background, video size
                    // sheet, more panel, then the bottom panel if shown. The activity finishes
                    // only when none of these is open.
                    if (capturing) {
                        if (collageBg.getVisibility() == View.VISIBLE) {
                            // settingValues is read by position: index 1 is HDR, 4 is touch
                            // shutter, 11 is collage, 12 is night. The list must have at least 13
                            // entries. Opening the video size sheet hides the cancel bar, so
                            // closing a layer puts the bar back whenever pro, food or night mode
                            // is on.
                            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                            collageBg.setVisibility(View.GONE);
                        } else if (bottomSheet.getVisibility() == View.VISIBLE) {
                            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                            bottomSheet.setVisibility(View.GONE);
                        } else if (moreButton.isSelected()) {
                            hideMorePanel();
                        } else {
                            hideBottomPanel();
                        }
                    } else if (collageBg.getVisibility() == View.VISIBLE) {
                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                        collageBg.setVisibility(View.GONE);
                    } else if (bottomSheet.getVisibility() == View.VISIBLE) {
                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                        bottomSheet.setVisibility(View.GONE);
                    } else if (moreButton.isSelected()) {
                        hideMorePanel();
                    } else {
                        finish();
                        // Must follow finish() directly for the exit animation to apply. A 0 enter
                        // animation leaves the screen below without one.
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                }
            }
        });
        sleepModeText = (TextView) findViewById(R.id.sleep_tip);
        sleepModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera, which sleep released, reopens before the check below, so it reopens
                // even when that check returns early. Only hiding the tip and the bookkeeping
                // depend on the check.
                if (cameraView != null) {
                    CameraEngine engine = cameraView.getCameraEngine();
                    if (engine != null) {
                        engine.reopenCamera();
                    }
                }
                if (ButtonUtils.isBlocked(appName)) {
                    return;
                }
                sleepModeText.setVisibility(View.GONE);
                sleepHandler.removeMessages(273);
                lastActivityTime = System.currentTimeMillis();
                MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_wakeup");
            }
        });
        beautyButton = (ImageButton) findViewById(R.id.ib_beauty);
        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics are logged before the check, so returned-early taps are counted too.
                if (glRender.isFrontCamera()) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_beauty_front");
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_beauty_rear");
                }
                if (ScreenUtils.isBlocked(appName)) {
                    return;
                }
                if (isGuideShown()) {
                    hideRecordTimeText();
                }
                if (isMeteringSelected()) {
                    hideMorePanel();
                }
                showBottomPanel();
                effectScrollView.setVisibility(View.INVISIBLE);
                effectListView2.setVisibility(View.INVISIBLE);
                beautyListView.setVisibility(View.INVISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                stickerTab.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.VISIBLE);
                hideEffectTabs();
                filterPanel.setVisibility(View.INVISIBLE);
                aspectButtonFrame.setVisibility(View.INVISIBLE);
                findViewById(R.id.sticker_tab_divider).setVisibility(View.GONE);
                findViewById(R.id.effect_top_divider).setVisibility(View.GONE);
                findViewById(R.id.effect_bottom_divider).setVisibility(View.GONE);
                // Only for the rear camera with no sticker applied. The flag is cleared right
                // away, so the tip is scheduled once.
                if (!glRender.isFrontCamera() && showBeautyTip && !beautyPanelShown) {
                    restoreBeautyLevel(10001);
                    showBeautyTip = false;
                }
                refreshBeautySelection();
            }
        });
        filterButton2 = (ImageButton) findViewById(R.id.ib_filter);
        filterButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMeteringSelected()) {
                    hideMorePanel();
                }
                // The panel opens before the check below, so it shows even when that check returns
                // early.
                showBottomPanel();
                MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_filters");
                if (StorageUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                effectScrollView.setVisibility(View.INVISIBLE);
                effectListView2.setVisibility(View.INVISIBLE);
                beautyListView.setVisibility(View.INVISIBLE);
                filterList.setVisibility(View.VISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                stickerTab.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                randomFilterButton.setVisibility(View.VISIBLE);
                findViewById(R.id.sticker_tab_divider).setVisibility(View.GONE);
                findViewById(R.id.effect_top_divider).setVisibility(View.GONE);
                findViewById(R.id.effect_bottom_divider).setVisibility(View.GONE);
                hideEffectTabs();
                // The remove-filter button appears only while a filter is applied. With only a
                // sticker applied, the sticker remove button stays hidden on this tab.
                if (filterActive) {
                    filterPanel.setVisibility(View.VISIBLE);
                    aspectButtonFrame.setVisibility(View.INVISIBLE);
                } else if (beautyPanelShown) {
                    aspectButtonFrame.setVisibility(View.INVISIBLE);
                }
            }
        });
        colorTemperatureButton = (ImageButton) findViewById(R.id.ib_color_temperature);
        colorTemperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StorageUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                if (colorTemperatureButton.isSelected()) {
                    disableColorTemperature();
                } else {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "food_click_wb");
                    enableColorTemperature();
                }
            }
        });
        ratioButton = (ImageButton) findViewById(R.id.ib_auto_collage);
        collageLayoutButton = ratioButton;
        ratioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles manual -> 125ms -> 500ms -> 2s -> manual
                if (autoCollageMode == 2) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "collage_click_2s");
                    autoCollageMode = 3;
                    ratioButton.setImageResource(R.drawable.ic_auto_collage_2s);
                } else if (autoCollageMode == 3) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "collage_click_manual");
                    autoCollageMode = 0;
                    ratioButton.setImageResource(R.drawable.ic_auto_collage_manual);
                } else if (autoCollageMode == 0) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "collage_click_125ms");
                    autoCollageMode = 1;
                    ratioButton.setImageResource(R.drawable.ic_auto_collage_125ms);
                } else if (autoCollageMode == 1) {
                    MobClickUtil.onEvent(CameraPreviewActivity.this, "collage_click_500ms");
                    autoCollageMode = 2;
                    ratioButton.setImageResource(R.drawable.ic_auto_collage_500ms);
                }
                // Every change of interval resets the collage in progress. A value outside 0 to 3
                // matches no branch and stays as it is, but still resets.
                collageUtils.resetCollage();
            }
        });
        stickerButton = (ImageButton) findViewById(R.id.ib_sticker);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMeteringSelected()) {
                    hideMorePanel();
                }
                showBottomPanel();
                MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_sealsticker");
                if (StringUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                filterList.setVisibility(View.INVISIBLE);
                effectScrollView.setVisibility(View.VISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                loadStickerTab();
                filterRecyclerView.setVisibility(View.INVISIBLE);
                stickerTab.setVisibility(View.VISIBLE);
                showStickerPanel();
                if (beautyPanelShown) {
                    aspectButtonFrame.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(View.INVISIBLE);
                } else if (filterActive) {
                    filterPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
        switchCameraButton = (ImageButton) findViewById(R.id.ib_switch_camera);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTopTip();
                hideRecordTimeText();
                // Only the double-click guard and cameraReady gate this path. Unlike the swipes,
                // it does not check CameraView.isSwitching or isRecordingVideo. Any exception from
                // the switch is swallowed.
                if (!ButtonUtils.isFastDoubleClick(R.id.ib_switch_camera)) {
                    try {
                        if (cameraReady) {
                            // The button passes 0. Swipe up passes 1 and swipe down passes 2.
                            switchCamera(0);
                        }
                    } catch (Exception e) {}
                }
            }
        });
        // cameraView must already be non-null when this method runs, because its listeners are
        // attached here rather than on click.
        cameraView.setClickListener(new CameraView.RootViewClickListener() {
            @Override
            public void onTouchUp(MotionEvent event) {
                if (StringUtils.isBlocked(appName)) {
                    return;
                }
                hideTopTip();
                hideRecordTimeText();
                // A tap first closes the topmost layer and returns, in this order: video size
                // sheet, collage background, more panel, bottom panel. Only a tap with nothing
                // open reaches the shutter and focus logic below.
                if (bottomSheet != null && bottomSheet.getVisibility() == View.VISIBLE) {
                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    bottomSheet.setVisibility(View.GONE);
                    return;
                }
                View collageBg = findViewById(R.id.rl_collage_bg);
                if (collageBg.getVisibility() == View.VISIBLE) {
                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    collageBg.setVisibility(View.GONE);
                    return;
                }
                if (moreButton.isSelected()) {
                    hideMorePanel();
                    return;
                }
                if (capturing) {
                    hideBottomPanel();
                    return;
                }
                // With touch shutter on, any tap on the preview shoots and no focus happens.
                if (settingValues.get(4).equals("touch_on")) {
                    handleShutter();
                    return;
                }
                float x = event.getX();
                float y = event.getY();
                touchRect.set(accelX, accelY, accelZ, focusRectBottom);
                // A tap inside the rectangle shoots instead of focusing.
                if (touchRect.contains(x, y)) {
                    handleShutter();
                    // Zeroing leaves an empty rect, and RectF.contains is false for an empty rect.
                    // The next tap on the same spot therefore focuses instead of shooting again.
                    accelX = 0.0F;
                    accelY = 0.0F;
                    accelZ = 0.0F;
                    focusRectBottom = 0.0F;
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "focus_click_photo");
                    return;
                }
                CameraEngine engine = cameraView.getCameraEngine();
                if (engine != null) {
                    // Locks the engine object, so the preview check and the focus calls run as one
                    // step against other code that synchronizes on the same engine.
                    synchronized (engine) {
                        if (engine.isPreviewRunning()) {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_screen");
                            // A RuntimeException from focusing is reported to analytics with its
                            // message and then swallowed, so the tap does not crash.
                            try {
                                cameraView.cancelFocus();
                                cameraView.focusAt(event);
                            } catch (RuntimeException e) {
                                MobclickAgent.onEvent(CameraPreviewActivity.this, "camera_release_focus",
                                        e.getMessage());
                            }
                            // The exposure bar is shown only on the rear camera, and only when no
                            // panel is up, pro and food mode are off and focus is not locked.
                            if (!glRender.isFrontCamera()) {
                                try {
                                    if (!capturing && !isProOn() && !cameraView.isMirrored() && !isFoodOn()) {
                                        applyCameraSettings();
                                    }
                                } catch (RuntimeException e) {}
                            }
                        }
                    }
                }
            }

            @Override
            public void onClick() {}

            @Override
            public void onLongClick() {}
        });
        cameraView.setSwipeListener(new CameraView.RootViewSwipeListener() {
            @Override
            public void onSwipeUp() {
                hideTopTip();
                hideRecordTimeText();
                // Ignored while a camera switch is running or a video is recording.
                if (cameraReady && !isFlashEnabled) {
                    try {
                        if (cameraReady) {
                            switchCamera(1);
                        }
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onSwipeDown() {
                hideTopTip();
                hideRecordTimeText();
                if (cameraReady && !isFlashEnabled) {
                    try {
                        if (cameraReady) {
                            switchCamera(2);
                        }
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onSwipeLeft() {
                // With the filter list open, swiping left moves to the next filter. Outside it,
                // the swipe opens the sticker list instead.
                if (capturing && filterList.getVisibility() == View.VISIBLE) {
                    int selected = filterAdapter.getSelectedPosition();
                    int next;
                    // With n = FilterType.values().length: any index below n - 2 steps forward and
                    // shows the remove button. For n = 100, index 97 goes to 98 with the button
                    // shown.
                    if (selected < FilterType.values().length - 2) {
                        next = selected + 1;
                        filterActive = true;
                        filterPanel.setVisibility(View.VISIBLE);
                        aspectButtonFrame.setVisibility(View.INVISIBLE);
                        filterButton2.setImageResource(R.drawable.selector_filter_slt);
                    } else {
                        // Only index n - 2 can step onto the last entry. At n - 1 the swipe does
                        // nothing.
                        if (selected != FilterType.values().length - 2) {
                            return;
                        }
                        // Stepping onto the last entry (98 to 99 when n = 100) keeps
                        // isFilterApplied true but hides the remove-filter button.
                        next = FilterType.values().length - 1;
                        filterActive = true;
                        filterPanel.setVisibility(View.INVISIBLE);
                        filterButton2.setImageResource(R.drawable.selector_filter_slt);
                    }
                    filterAdapter.setSelectedPosition(next);
                    glRender.setFilterType(FilterType.values()[next]);
                    showMessage(FilterResourceHelper.getFilterName(FilterType.values()[next]), 18);
                    filterList.smoothScrollToPosition(next);
                    updateHdrOption();
                    applyFilterButton.setVisibility(View.VISIBLE);
                    return;
                }
                // Opens the sticker list only when no panel is up, pro mode is off, the beauty
                // button is visible and no timer countdown is running.
                if (!capturing && !isProOn()
                        && beautyButton != null && beautyButton.getVisibility() == View.VISIBLE
                        && !beautyEnabled) {
                    effectScrollView.setVisibility(View.VISIBLE);
                    loadStickerTab();
                    filterRecyclerView.setVisibility(View.INVISIBLE);
                    stickerTab.setVisibility(View.VISIBLE);
                    showStickerPanel();
                    beautyLayout.setVisibility(View.INVISIBLE);
                    if (beautyPanelShown) {
                        aspectButtonFrame.setVisibility(View.VISIBLE);
                        filterPanel.setVisibility(View.INVISIBLE);
                    } else if (filterActive) {
                        filterPanel.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onSwipeRight() {
                if (capturing && filterList.getVisibility() == View.VISIBLE) {
                    int selected = filterAdapter.getSelectedPosition();
                    int previous;
                    // Index 0 counts as no filter. Indexes above 1 step back with the filter still
                    // applied, for example 2 to 1.
                    if (selected > 1) {
                        previous = selected - 1;
                        filterActive = true;
                        filterPanel.setVisibility(View.VISIBLE);
                        aspectButtonFrame.setVisibility(View.INVISIBLE);
                        filterButton2.setImageResource(R.drawable.selector_filter_slt);
                        applyFilterButton.setVisibility(View.VISIBLE);
                    } else {
                        // At index 0 there is nothing before it, and the swipe does nothing.
                        if (selected != 1) {
                            return;
                        }
                        // Going from 1 to 0 clears the filter state: the plain filter icon returns
                        // and the compare and remove buttons are hidden.
                        filterActive = false;
                        filterPanel.setVisibility(View.INVISIBLE);
                        filterButton2.setImageResource(R.drawable.selector_filter);
                        applyFilterButton.setVisibility(View.INVISIBLE);
                        previous = 0;
                    }
                    filterAdapter.setSelectedPosition(previous);
                    glRender.setFilterType(FilterType.values()[previous]);
                    filterList.smoothScrollToPosition(previous);
                    showMessage(FilterResourceHelper.getFilterName(FilterType.values()[previous]), 18);
                    updateHdrOption();
                    return;
                }
                // With a panel up but the filter list hidden, swiping right just closes the panel.
                if (capturing) {
                    hideBottomPanel();
                }
            }
        });
        flashButton = (ImageButton) findViewById(R.id.ib_flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked before anything else, so the tips are not hidden either while the camera
                // is not ready.
                if (!cameraReady) {
                    return;
                }
                hideTopTip();
                hideRecordTimeText();
                if (StorageUtils.isBlocked(appName)) {
                    return;
                }
                CameraEngine engine = cameraView.getCameraEngine();
                // Video mode toggles only between off and torch, and the choice is not written to
                // preferences.
                if (isVideoMode) {
                    if (flashMode.equals("flash_off")) {
                        flashMode = "flash_torch";
                        engine.setFlashMode("flash_torch");
                        flashButton.setImageResource(R.drawable.ic_flash_on);
                    } else {
                        flashMode = "flash_off";
                        engine.setFlashMode("flash_off");
                        flashButton.setImageResource(R.drawable.ic_flash_off);
                    }
                } else {
                    // Food mode also toggles only between off and torch. It stores the choice as a
                    // boolean under its own key, apart from the photo flash mode.
                    boolean foodMode = isFoodFlash;
                    int firstIndex = 0;
                    if (foodMode) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .edit();
                        if (flashMode.equals("flash_off")) {
                            flashMode = "flash_torch";
                            engine.setFlashMode("flash_torch");
                            flashButton.setImageResource(R.drawable.ic_food_flash_torch);
                            editor.putBoolean(PreferenceKeys.foodFlashKey(), true);
                        } else {
                            flashMode = "flash_off";
                            engine.setFlashMode("flash_off");
                            flashButton.setImageResource(R.drawable.ic_food_flash_off);
                            editor.putBoolean(PreferenceKeys.foodFlashKey(), false);
                        }
                        editor.apply();
                    } else {
                        // Cycles through the flash modes the camera supports
                        List list = new ArrayList<>();
                        list.add("flash_off");
                        list.add("flash_auto");
                        list.add("flash_on");
                        list.add("flash_torch");
                        // indexOf returns -1 for a mode that is not in the list, and the next step
                        // then becomes index 0. Examples: "flash_on" (index 2) goes to
                        // "flash_torch"; "flash_torch" (index 3, the last) wraps to "flash_off";
                        // an unknown value gives -1 + 1 = 0, also "flash_off".
                        int indexOf = list.indexOf(flashMode);
                        String mode = (String) list.get(indexOf != list.size() - 1 ? indexOf + 1 : firstIndex);
                        // A mode the camera lacks leaves flashMode and the icon unchanged. The
                        // preference below is still written with the current flashMode.
                        if (cameraView.hasSupportedFeature(mode)) {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_" + mode);
                            engine.setFlashMode(mode);
                            Map map = createFlashIconMap();
                            // getFlashIconMap must hold an Integer for every mode in the list. A
                            // missing key would unbox null here.
                            flashButton.setImageResource((Integer) map.get(mode));
                            flashMode = mode;
                        }
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                .putString(PreferenceKeys.getFlashPreferenceKey(), flashMode).apply();
                    }
                }
            }
        });
        flashButton2 = (ImageButton) findViewById(R.id.ib_led);
        flashButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cameraReady) {
                    return;
                }
                hideTopTip();
                hideRecordTimeText();
                if (ButtonUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                // In pro mode the LED button does nothing beyond hiding the tips.
                if (!isProOn()) {
                    if (capturing) {
                        hideBottomPanel();
                    }
                    // Cycles front flash off -> screen flash -> LED -> off
                    if (frontFlashMode.equals("front_flash_off")) {
                        // isFrontFlashOn is true only in the front_flash_on state, and both other
                        // states clear it. A frontFlashMode outside the three values matches no
                        // branch, so the tap only closes the panel.
                        CameraApplication.isFrontFlashOn = true;
                        frontFlashMode = "front_flash_on";
                        flashButton2.setImageResource(R.drawable.ic_flash_on);
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                .putString(PreferenceKeys.frontFlashModeKey(), "front_flash_on").apply();
                        MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_frontflash");
                    } else if (frontFlashMode.equals("front_flash_on")) {
                        CameraApplication.isFrontFlashOn = false;
                        // The LED is turned on when entering front_led_on and turned off only when
                        // leaving it.
                        turnLedOn();
                        frontFlashMode = "front_led_on";
                        flashButton2.setImageResource(R.drawable.ic_led_on);
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                .putString(PreferenceKeys.frontFlashModeKey(), "front_led_on").apply();
                    } else if (frontFlashMode.equals("front_led_on")) {
                        CameraApplication.isFrontFlashOn = false;
                        turnLedOff();
                        frontFlashMode = "front_flash_off";
                        flashButton2.setImageResource(R.drawable.ic_flash_off);
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                .putString(PreferenceKeys.frontFlashModeKey(), "front_flash_off").apply();
                    }
                }
            }
        });
        settingsButton = (ImageButton) findViewById(R.id.ib_collage);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The collage button toggles the ratio panel. When opening it, the bottom panel is
                // closed first.
                View collageBg = findViewById(R.id.rl_collage_bg);
                if (collageBg.getVisibility() == View.VISIBLE) {
                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    collageBg.setVisibility(View.GONE);
                    return;
                }
                if (isCapturing()) {
                    hideBottomPanel();
                }
                hideTopTip();
                hideRecordTimeText();
                MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_ratio");
                updateCollageLayout(false);
            }
        });
        videoSizeButton = (ImageButton) findViewById(R.id.ib_video_size);
        videoSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the sheet hides the cancel bar while pro, food or night mode is on, and
                // closing it brings the bar back. updateVideoSizeItems runs only after the sheet
                // is visible.
                if (bottomSheet != null && bottomSheet.getVisibility() == View.VISIBLE) {
                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    bottomSheet.setVisibility(View.GONE);
                } else {
                    if (isMeteringSelected()) {
                        hideMorePanel();
                    }
                    if (isCapturing()) {
                        hideBottomPanel();
                    }
                    if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        bottomBar.setVisibility(View.GONE);
                    }
                    if (bottomSheet != null) {
                        bottomSheet.setVisibility(View.VISIBLE);
                    }
                    updateVideoSizeIcons();
                }
            }
        });
        moreButton = (ImageButton) findViewById(R.id.ib_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTopTip();
                hideRecordTimeText();
                if (StringUtils.isBlocked(AppUtils.getAppPackageName())) {
                    return;
                }
                if (!moreButton.isSelected()) {
                    // Runs once per install. The HDR entry is set from hardware support before the
                    // more panel is first shown, and the flag is then cleared.
                    if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getBoolean("first_open_more", true)) {
                        if (isFeatureSupported()) {
                            settingValues.set(1, "hdr_off");
                        } else {
                            settingValues.set(1, "hdr_useless");
                        }
                        moreAdapter.notifyDataSetChanged();
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                .putBoolean("first_open_more", false).apply();
                    }
                    showMorePanel();
                    // The refresh runs 100 ms after opening and is skipped if mainUi is null by
                    // then.
                    moreButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mainUi != null) {
                                mainUi.rotateControls();
                            }
                        }
                    }, 100L);
                } else {
                    hideMorePanel();
                }
            }
        });
        bottomBar = (LinearLayout) findViewById(R.id.cancel_pro_mode);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
                // One tap exits one mode, and the order depends on isModeSwitched. When set, the
                // order is pro, then night, then food. When clear, it is pro, then food, then
                // night. Exiting one of food or night while the other is still on relabels the bar
                // for the remaining mode instead of hiding it.
                if (isModeSwitched) {
                    if (isProOn()) {
                        exitProMode();
                    } else if (settingValues.get(12).equals("night_on")) {
                        toggleNight();
                        if (isFoodOn()) {
                            ((TextView) findViewById(R.id.tv_pro_mode))
                                    .setText(getResources().getString(R.string.food_mode));
                            bottomBar.setVisibility(View.VISIBLE);
                        } else {
                            bottomBar.setVisibility(View.GONE);
                        }
                    } else if (isFoodOn()) {
                        disableFood();
                    }
                    isModeSwitched = false;
                } else if (isProOn()) {
                    exitProMode();
                } else if (isFoodOn()) {
                    disableFood();
                    if (settingValues.get(12).equals("night_on")) {
                        ((TextView) findViewById(R.id.tv_pro_mode))
                                .setText(getResources().getString(R.string.more_night_scene));
                        bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        bottomBar.setVisibility(View.GONE);
                    }
                } else if (settingValues.get(12).equals("night_on")) {
                    toggleNight();
                }
            }
        });
        galleryThumbnail = (CircleImageView) findViewById(R.id.ib_switch_video);
        galleryThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cameraReady) {
                    return;
                }
                hideTopTip();
                hideRecordTimeText();
                // Runs once per install, before the double-click guard. The flag is cleared after
                // this first attempt.
                if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("first_create_folder", true)) {
                    File file = new File(getStorageUtils().getSaveDirectory().getAbsolutePath());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putBoolean("first_create_folder", false).apply();
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.ib_switch_video)) {
                    if (ButtonUtils.isBlocked(AppUtils.getAppPackageName())) {
                        return;
                    }
                    if (isMeteringSelected()) {
                        hideMorePanel();
                    }
                    hideBottomPanel();
                    // Pro settings are hidden only when no countdown is running and both the timer
                    // and collage settings are off.
                    if (!beautyEnabled && !isTimerOn() && !isCollageMode) {
                        hideSettingsPanel();
                    }
                    // While recording in video mode, this button stops the recording instead of
                    // switching modes.
                    if (focusLocked && isFlashEnabled) {
                        stopRecordingVideo();
                        return;
                    }
                    if (isVideoMode) {
                        // Back to photo mode
                        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_camera");
                        // Stops a recording that is still running before the mode flags are
                        // cleared.
                        if (isFlashEnabled) {
                            glRender.stopRecording();
                            refreshGalleryThumbnail();
                        }
                        isVideoModeSelected = false;
                        isFlashEnabled = false;
                        isVideoMode = false;
                        if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .getBoolean("take_filter_photo_to_prime", false)
                                && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .getBoolean("take_sticker_photo_to_prime", false)) {
                            // Either prime preference switches every shutter drawable to its
                            // ic_prime_ variant. Screens with an aspect ratio above 1.8 use the
                            // _s8 variant. The same pair of checks picks the drawable everywhere
                            // the shutter icon changes.
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                            }
                            floatingCameraButton.setImageResource(R.drawable.ic_take_photo);
                        } else {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                            }
                            floatingCameraButton.setImageResource(R.drawable.ic_prime_take_photo);
                        }
                        galleryThumbnail.setImageResource(R.drawable.selector_switch_video);
                        // In photo mode the rear flash button is hidden on the front camera.
                        if (glRender.isFrontCamera()) {
                            flashButton.setVisibility(View.INVISIBLE);
                        } else {
                            flashButton.setVisibility(View.VISIBLE);
                        }
                        // Leaving video mode restores the HDR entry according to support, because
                        // video mode sets it to hdr_useless.
                        if (isFeatureSupported()) {
                            settingValues.set(1, "hdr_off");
                        } else {
                            settingValues.set(1, "hdr_useless");
                        }
                        settingValues.set(11, "collage_off");
                        moreAdapter.notifyDataSetChanged();
                        settingsButton.setVisibility(View.VISIBLE);
                        videoSizeButton.setVisibility(View.GONE);
                        focusLocked = false;
                        exposureLocked = false;
                    } else {
                        // Into video mode
                        isVideoModeSelected = true;
                        if (hasStickers()) {
                            stickerView.clearStickers();
                        }
                        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_video");
                        if (isCountdownRunning()) {
                            stopCountdown();
                        }
                        isVideoMode = true;
                        if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .getBoolean("take_filter_photo_to_prime", false)
                                && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                .getBoolean("take_sticker_photo_to_prime", false)) {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_record);
                            }
                            floatingCameraButton.setImageResource(R.drawable.ic_record);
                        } else {
                            if (screenAspectRatio > 1.8) {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_record_s8);
                            } else {
                                takePhotoButton.setImageResource(R.drawable.ic_prime_record);
                            }
                            floatingCameraButton.setImageResource(R.drawable.ic_prime_record);
                        }
                        galleryThumbnail.setImageResource(R.drawable.selector_switch_picture);
                        // In video mode the flash button is hidden when the camera has no torch,
                        // since video flash uses only the torch.
                        if (!cameraView.hasSupportedFeature("flash_torch")) {
                            flashButton.setVisibility(View.INVISIBLE);
                        }
                        // HDR and collage are marked hdr_useless and collage_useless in video
                        // mode, and the collage button is replaced by the video size button.
                        settingValues.set(1, "hdr_useless");
                        settingValues.set(11, "collage_useless");
                        moreAdapter.notifyDataSetChanged();
                        settingsButton.setVisibility(View.GONE);
                        videoSizeButton.setVisibility(View.VISIBLE);
                        updateVideoSizeIcons();
                    }
                    // The preview restarts first. The layout refresh then goes through
                    // glRootView.queueEvent and back to the UI thread through runOnUiThread, since
                    // views may be changed only on the UI thread.
                    cameraView.getCameraEngine().reopenCamera();
                    glRootView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainUi.refreshLayout();
                                    mainUi.updateRatioButtons();
                                }
                            });
                        }
                    });
                }
            }
        });
        recordProgressBar = (CircleProgressBar) findViewById(R.id.video_progress);
        hintText = (TextView) findViewById(R.id.long_press_tip);
        hideRecordTimeText();
        takePhotoButton = (TakePhotoButton) findViewById(R.id.tpb);
        takePhotoButton.setOnClickListener(new TakePhotoButton.OnClickListener() {
            @Override
            public void onClick() {
                hideTopTip();
                hideRecordTimeText();
                // Analytics and the tap count apply only in photo mode.
                if (!isVideoMode) {
                    if (glRender != null) {
                        if (glRender.isFrontCamera()) {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_selfieshutter");
                        } else {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_shutter");
                        }
                    } else {
                        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_shutter");
                    }
                    // Counted before the double-click guard, so rejected fast taps still count.
                    shutterClickCount++;
                    if (shutterClickCount == 3) {
                        MobclickAgent.onEvent(CameraPreviewActivity.this, "main_click_3times");
                    }
                }
                // The shutter itself is guarded against fast double taps.
                if (!ButtonUtils.isFastDoubleClick(R.id.tpb)) {
                    handleShutter();
                }
            }
        });
        countdownText = (TextView) findViewById(R.id.take_photo_count);
        takePhotoButton.setScrollListener(new TakePhotoButton.ScrollListener() {
            @Override
            public void onScroll(float distance) {
                // Zoom is applied only when an engine exists. The gallery and switch-video buttons
                // hide either way while the finger slides.
                CameraEngine engine = cameraView.getCameraEngine();
                if (engine != null) {
                    engine.adjustZoom(distance);
                    showMessage("x " + StringUtils.formatZoom(cameraView.getZoomRatio()), 18);
                }
                galleryThumbnail2.setVisibility(View.INVISIBLE);
                galleryThumbnail.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollEnd() {
                // The two buttons come back only if no panel is up. Otherwise they stay hidden
                // until something else shows them.
                if (!capturing) {
                    galleryThumbnail2.setVisibility(View.VISIBLE);
                    galleryThumbnail.setVisibility(View.VISIBLE);
                }
            }
        });
        takePhotoButton.setOnLongClickListener(new TakePhotoButton.OnLongClickListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                // When nothing is stored, a long press records video.
                String longPressAction = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getString(PreferenceKeys.longPressActionKey(), "long_press_record_video");
                if (ButtonUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                if (longPressAction != null) {
                    if (longPressAction.equals("long_press_record_video")) {
                        // Long-press recording starts only from photo mode and not while a picture
                        // is being taken.
                        if (!isVideoMode && !isCollageMode) {
                            try {
                                // Without the audio permission, the press only asks for it, and
                                // the user must long-press again once it is granted.
                                if (!isGranted(new String[]{"android.permission.RECORD_AUDIO"})) {
                                    requestMicrophonePermission();
                                    return;
                                }
                                if (hasStickers()) {
                                    stickerView.clearStickers();
                                }
                                if (isCountdownRunning()) {
                                    stopCountdown();
                                }
                                hideRecordTimeText();
                                hideRecordTimeText();
                                // When the preview size does not fit video, the preview is
                                // covered, and the camera is reopened in video mode 50 ms later
                                // before recording starts.
                                if (isPreviewSizeMismatched()) {
                                    // Cover the preview while it is reopened for recording
                                    cameraHintLayout.setVisibility(View.VISIBLE);
                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // isVideoModeSelected stays false here. The release
                                            // handler uses that to treat this as a long-press
                                            // recording and to switch back to photo mode.
                                            isVideoMode = true;
                                            cameraView.getCameraEngine().reopenCamera();
                                            mainUi.refreshLayout();
                                            recordProgressBar.setVisibility(View.VISIBLE);
                                            // Message 275 is sent after the same 350 ms that the
                                            // scale animation runs.
                                            recordProgressBar.animate().scaleX(1.2F).scaleY(1.2F)
                                                    .setDuration(350L).start();
                                            recordHandler.sendEmptyMessageDelayed(275, 350L);
                                        }
                                    }, 50L);
                                } else {
                                    recordProgressBar.setVisibility(View.VISIBLE);
                                    recordProgressBar.animate().scaleX(1.2F).scaleY(1.2F).setDuration(350L)
                                            .start();
                                    recordHandler.sendEmptyMessageDelayed(275, 350L);
                                }
                            } catch (Exception e) {}
                        }
                    } else if (longPressAction.equals("long_press_take_pictures") && !isVideoMode
                            && !settingValues.get(1).equals("hdr_on")
                            && !isCollageMode) {
                        // Burst needs photo mode, HDR not on, and no picture in progress. It stops
                        // when the press is released.
                        isCountingDown = true;
                        hideRecordTimeText();
                        CameraApplication.isBurstShooting = true;
                        uiHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onLongPressRelease(MotionEvent event) {
                String longPressAction = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getString(PreferenceKeys.longPressActionKey(), "long_press_record_video");
                if (longPressAction != null) {
                    if (longPressAction.equals("long_press_record_video")) {
                        // Only long-press recordings are handled here. A recording started from
                        // video mode is stopped by its own buttons.
                        if (!isVideoModeSelected) {
                            if (CameraApplication.isRecordStarted) {
                                // Cleared first, so a repeated release cannot stop the same
                                // recording twice.
                                CameraApplication.isRecordStarted = false;
                                if (takePhotoButton != null) {
                                    if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                            .getBoolean("take_filter_photo_to_prime", false)
                                            && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                            .getBoolean("take_sticker_photo_to_prime", false)) {
                                        if (screenAspectRatio > 1.8) {
                                            takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed_s8);
                                        } else {
                                            takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed);
                                        }
                                    } else if (screenAspectRatio > 1.8) {
                                        takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed_s8);
                                    } else {
                                        takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed);
                                    }
                                }
                                // A recording whose elapsed time is between 1200 and 10000 ms
                                // stops now. Otherwise the stop is delayed by 1900 - elapsed ms:
                                // at 500 ms it waits 1400 ms more, ending about 1.9 s after the
                                // start. Past 10000 ms the delay is negative, which Handler treats
                                // as 0, so the stop runs without waiting.
                                if (System.currentTimeMillis() - elapsedTime >= 1200L
                                        && System.currentTimeMillis() - elapsedTime <= 10000L) {
                                    // The preview is covered before stopping when it was reopened
                                    // at a different size.
                                    if (isPreviewSizeMismatched() && cameraHintLayout != null) {
                                        cameraHintLayout.setVisibility(View.VISIBLE);
                                    }
                                    stopRecordTimer();
                                    resetRecordProgress();
                                    if (cameraView != null) {
                                        cameraView.stopRecording();
                                        refreshGalleryThumbnail();
                                    }
                                } else {
                                    // Too short: keep recording until the minimum length is reached
                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isPreviewSizeMismatched() && cameraHintLayout != null) {
                                                cameraHintLayout.setVisibility(View.VISIBLE);
                                            }
                                            stopRecordTimer();
                                            resetRecordProgress();
                                            if (cameraView != null) {
                                                cameraView.stopRecording();
                                                refreshGalleryThumbnail();
                                            }
                                        }
                                    }, 1900L - (System.currentTimeMillis() - elapsedTime));
                                }
                            } else {
                                // Released before message 275 fired, so recording never started.
                                // The pending start is dropped, and a preview reopened for video
                                // goes back to photo mode.
                                recordHandler.removeMessages(275);
                                stopRecordTimer();
                                resetRecordProgress();
                                if (isPreviewSizeMismatched()) {
                                    if (cameraHintLayout != null) {
                                        cameraHintLayout.setVisibility(View.VISIBLE);
                                    }
                                    // Undoes the isVideoMode set by the delayed long-press
                                    // runnable.
                                    isVideoMode = false;
                                    cameraView.getCameraEngine().reopenCamera();
                                    mainUi.refreshLayout();
                                    if (takePhotoButton != null) {
                                        if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                                .getBoolean("take_filter_photo_to_prime", false)
                                                && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                                                .getBoolean("take_sticker_photo_to_prime", false)) {
                                            if (screenAspectRatio > 1.8) {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                                            } else {
                                                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                                            }
                                        } else if (screenAspectRatio > 1.8) {
                                            takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                                        } else {
                                            takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                                        }
                                    }
                                    // The cover lifts 200 ms after the preview restart is
                                    // requested.
                                    if (cameraHintLayout != null) {
                                        cameraHintLayout.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                cameraHintLayout.setVisibility(View.GONE);
                                            }
                                        }, 200L);
                                    }
                                }
                            }
                        }
                    } else if (longPressAction.equals("long_press_take_pictures")) {
                        // Ends the burst, and both the count and its label are reset for the next
                        // one.
                        isCountingDown = false;
                        burstCount2 = 0;
                        CameraApplication.isBurstShooting = false;
                        countdownText.setText("");
                        countdownText.setVisibility(View.GONE);
                    }
                }
            }
        });
        takePhotoButton.setOnTouchListener(new TakePhotoButton.OnTouchListener() {
            @Override
            public void onPressed() {
                // While recording, the record-end drawable is shown, which has no prime variant.
                // Otherwise the record or take-photo drawable is used, picked by the prime and
                // aspect rules.
                if (isVideoMode) {
                    if (isFlashEnabled) {
                        if (screenAspectRatio > 1.8) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end_pressed_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end_pressed);
                        }
                    } else if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getBoolean("take_filter_photo_to_prime", false)
                            && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getBoolean("take_sticker_photo_to_prime", false)) {
                        if (screenAspectRatio > 1.8) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_pressed_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record_pressed);
                        }
                    } else if (screenAspectRatio > 1.8) {
                        takePhotoButton.setImageResource(R.drawable.ic_prime_record_pressed_s8);
                    } else {
                        takePhotoButton.setImageResource(R.drawable.ic_prime_record_pressed);
                    }
                } else if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("take_filter_photo_to_prime", false)
                        && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("take_sticker_photo_to_prime", false)) {
                    if (screenAspectRatio > 1.8) {
                        takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed_s8);
                    } else {
                        takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed);
                    }
                } else if (screenAspectRatio > 1.8) {
                    takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed_s8);
                } else {
                    takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed);
                }
            }

            @Override
            public void onReleased() {
                // Same choice as onPressed, but with the unpressed drawables.
                if (isVideoMode) {
                    if (isFlashEnabled) {
                        if (screenAspectRatio > 1.8) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end);
                        }
                    } else if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getBoolean("take_filter_photo_to_prime", false)
                            && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getBoolean("take_sticker_photo_to_prime", false)) {
                        if (screenAspectRatio > 1.8) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record);
                        }
                    } else if (screenAspectRatio > 1.8) {
                        takePhotoButton.setImageResource(R.drawable.ic_prime_record_s8);
                    } else {
                        takePhotoButton.setImageResource(R.drawable.ic_prime_record);
                    }
                } else if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("take_filter_photo_to_prime", false)
                        && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("take_sticker_photo_to_prime", false)) {
                    if (screenAspectRatio > 1.8) {
                        takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                    } else {
                        takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                    }
                } else if (screenAspectRatio > 1.8) {
                    takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                } else {
                    takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                }
            }
        });
        galleryThumbnail2 = (CircleImageView) findViewById(R.id.civ_gallery);
        galleryThumbnail2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While recording this button pauses and resumes the video
                if (focusLocked) {
                    if (!exposureLocked) {
                        exposureLocked = true;
                        if (cameraView != null) {
                            cameraView.pauseRecording();
                        }
                        galleryThumbnail2.setImageResource(R.drawable.ic_video_pause);
                        View videoTime = findViewById(R.id.ll_video_time);
                        // Created once and reused. The timer label blinks from alpha 0 to 1 to 0
                        // every 1000 ms until the recording is resumed.
                        if (videoTimeAnimator == null) {
                            videoTimeAnimator = ObjectAnimator.ofFloat(videoTime, "alpha",
                                    new float[]{0.0F, 1.0F, 0.0F});
                            videoTimeAnimator.setRepeatMode(ObjectAnimator.RESTART);
                            videoTimeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                            videoTimeAnimator.setDuration(1000L);
                            videoTimeAnimator.start();
                        } else {
                            videoTimeAnimator.start();
                        }
                    } else {
                        exposureLocked = false;
                        if (cameraView != null) {
                            cameraView.resumeRecording();
                        }
                        galleryThumbnail2.setImageResource(R.drawable.ic_video_play);
                        // The alpha is set back to 1 because cancel() leaves the label at whatever
                        // alpha the blink had reached.
                        findViewById(R.id.ll_video_time).setAlpha(1.0F);
                        if (videoTimeAnimator != null) {
                            videoTimeAnimator.cancel();
                        }
                    }
                    return;
                }
                // While canOpenGallery is false, taps only show the "generating" toast.
                if (canOpenGallery) {
                    if (!cameraReady) {
                        return;
                    }
                    dismissPopup();
                    refreshGalleryThumbnail();
                    openGallery();
                } else {
                    try {
                        int screenHeight = ScreenUtils.getScreenHeight();
                        ToastCompat compat = ToastCompat.makeText(CameraPreviewActivity.this, "", 0);
                        View toastView = View.inflate(CameraPreviewActivity.this, R.layout.toast_generating_view, null);
                        TextView messageView = (TextView) toastView.findViewById(R.id.text);
                        if (isVideoMode) {
                            messageView.setText("Generating video");
                        } else {
                            messageView.setText(getResources().getString(R.string.generating_image));
                        }
                        compat.setView(toastView);
                        compat.setDuration(0);
                        // 80 is the value of Gravity.BOTTOM. The offset lifts the toast by a third
                        // of the screen height, for example 1920 / 3 = 640 px.
                        compat.setGravity(80, 0, screenHeight / 3);
                        compat.show();
                    } catch (Exception e) {}
                }
            }
        });
        filterPanel = (FrameLayout) findViewById(R.id.remove_filter_effect);
        filterPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                resetFilter();
                filterPanel.setVisibility(View.INVISIBLE);
                applyFilterButton.setVisibility(View.INVISIBLE);
                // The compare button stays visible while a sticker or an effect is still applied.
                if (beautyPanelShown || beautyOn) {
                    applyFilterButton.setVisibility(View.VISIBLE);
                }
                // After a random pick, the list jumps to position 6 first, so the smooth scroll
                // back to 0 crosses only a few items.
                if (isRandomFilterActive) {
                    isRandomFilterActive = false;
                    filterList.scrollToPosition(6);
                    filterList.smoothScrollToPosition(0);
                }
            }
        });
        aspectButtonFrame = (FrameLayout) findViewById(R.id.remove_sticker_effect);
        aspectButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isBlocked(AppUtils.getAppPackageName())) {
                    return;
                }
                resetAllEffects();
                aspectButtonFrame.setVisibility(View.INVISIBLE);
                applyFilterButton.setVisibility(View.INVISIBLE);
                // The compare button stays visible while a filter or an effect is still applied.
                if (filterActive || beautyOn) {
                    applyFilterButton.setVisibility(View.VISIBLE);
                }
            }
        });
        applyFilterButton = (ImageButton) findViewById(R.id.ib_compare);
        applyFilterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Shows the unfiltered preview while held
                switch (event.getAction()) {
                    // onTouch returns true for every event, claiming the gesture. Without that,
                    // ACTION_UP would not be delivered here after ACTION_DOWN.
                    case MotionEvent.ACTION_DOWN:
                        resetToOriginal();
                        applyFilterButton.setImageResource(R.drawable.ic_compare_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        restoreEffects();
                        applyFilterButton.setImageResource(R.drawable.ic_compare);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        randomFilterButton = (ImageButton) findViewById(R.id.ib_random_filter);
        randomFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_random_filter");
                if (StorageUtils.isBlocked(CameraApplication.appKey)) {
                    return;
                }
                isRandomFilterActive = true;
                // Picks an index from 0 to 94, so FilterType must have at least 95 constants.
                // Index 0 can be picked too, and isFilterApplied is still set true.
                int nextInt = new Random().nextInt(95);
                glRender.setFilterType(FilterType.values()[nextInt]);
                showMessage(FilterResourceHelper.getFilterName(FilterType.values()[nextInt]), 18);
                filterList.smoothScrollToPosition(nextInt);
                filterAdapter.setSelectedPosition(nextInt);
                filterActive = true;
                filterPanel.setVisibility(View.VISIBLE);
                aspectButtonFrame.setVisibility(View.INVISIBLE);
                filterButton2.setImageResource(R.drawable.selector_filter_slt);
                applyFilterButton.setVisibility(View.VISIBLE);
                updateHdrOption();
                // Any filter waiting to be applied is dropped in favour of the random one.
                currentEffectName = null;
                currentFilterType2 = null;
            }
        });
        floatingCameraButton = (FloatingCameraButton) findViewById(R.id.floating_camera_button);
        floatingCameraButton.setOnFloatingCBClickListener(new FloatingCameraButton.OnFloatingCBClickListener() {
            @Override
            public void onClick() {
                // Unlike the main shutter, this path has no double-click guard and logs no
                // analytics.
                handleShutter();
            }
        });
        exposureButton = (ImageButton) findViewById(R.id.exposure_lock);
        exposureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!exposureButton.isSelected()) {
                    lockExposure();
                } else {
                    unlockExposure();
                }
            }
        });
        // Starts the sticker button animation 2 s after wiring. The catch covers a drawable that
        // is not an AnimationDrawable, where the cast would throw.
        stickerButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    stickerButton.setImageResource(R.drawable.anim_sticker_btn);
                    animationDrawable = (AnimationDrawable) stickerButton.getDrawable();
                    animationDrawable.start();
                } catch (Exception e) {}
            }
        }, 2000L);
        // Each field holds the view of the ID it is assigned from, whatever its name. beautyPanel
        // is vidoe_size_fhd_layout, morePanel is vidoe_size_vga_layout, and doneIcon, backIcon,
        // hdIcon, closeIcon and helpIcon are the uhd, fhd, hd, 1_1 and vga icons.
        bottomSheet = (LinearLayout) findViewById(R.id.video_size_layout);
        fourKOption = (LinearLayout) findViewById(R.id.vidoe_size_uhd_layout);
        beautyPanel = (LinearLayout) findViewById(R.id.vidoe_size_fhd_layout);
        hdLayout = (LinearLayout) findViewById(R.id.vidoe_size_hd_layout);
        oneToOneLayout = (LinearLayout) findViewById(R.id.vidoe_size_1_1_layout);
        morePanel = (LinearLayout) findViewById(R.id.vidoe_size_vga_layout);
        doneIcon = (ImageView) findViewById(R.id.vidoe_size_uhd);
        backIcon = (ImageView) findViewById(R.id.vidoe_size_fhd);
        hdIcon = (ImageView) findViewById(R.id.vidoe_size_hd);
        closeIcon = (ImageView) findViewById(R.id.vidoe_size_1_1);
        helpIcon = (ImageView) findViewById(R.id.vidoe_size_vga);
        // modeLabel is the uhd text and durationLabel the vga text. The other labels follow their
        // IDs.
        modeLabel = (TextView) findViewById(R.id.vidoe_size_uhd_text);
        fhdLabel = (TextView) findViewById(R.id.vidoe_size_fhd_text);
        hdLabel = (TextView) findViewById(R.id.vidoe_size_hd_text);
        oneToOneText = (TextView) findViewById(R.id.vidoe_size_1_1_text);
        durationLabel = (TextView) findViewById(R.id.vidoe_size_vga_text);
        // Swallow touches so they don't reach the preview below
        bottomSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        fourKOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                bottomSheet.setVisibility(View.GONE);
                videoSizeButton.setImageResource(R.drawable.ic_video_uhd);
                doneIcon.setImageResource(R.drawable.ic_video_item_uhd_sel);
                backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                // Opaque yellow 0xFFFFFF00 marks the chosen row, and the rest reset to opaque
                // white 0xFFFFFFFF. Each size handler sets all five icons and colours, so exactly
                // one row ends up highlighted.
                modeLabel.setTextColor(0xFFFFFF00);
                fhdLabel.setTextColor(0xFFFFFFFF);
                hdLabel.setTextColor(0xFFFFFFFF);
                oneToOneText.setTextColor(0xFFFFFFFF);
                durationLabel.setTextColor(0xFFFFFFFF);
                // The application context and the activity give the same default preferences file,
                // so both writes land in one place. The uhd row has no front-camera branch and
                // writes only the rear size.
                PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                        .putBoolean("change_rear_video_size", true).apply();
                PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                        .putString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_uhd").apply();
                // uhd, fhd and hd use the "fs" ratio, the 1_1 row uses "1x1" and the vga row uses
                // "4x3".
                setAspectRatio("fs", 0);
            }
        });
        beautyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                bottomSheet.setVisibility(View.GONE);
                videoSizeButton.setImageResource(R.drawable.ic_video_fhd);
                doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                backIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
                closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                modeLabel.setTextColor(0xFFFFFFFF);
                fhdLabel.setTextColor(0xFFFFFF00);
                hdLabel.setTextColor(0xFFFFFFFF);
                oneToOneText.setTextColor(0xFFFFFFFF);
                durationLabel.setTextColor(0xFFFFFFFF);
                // The size is stored for whichever camera is active, front or rear, each under its
                // own key.
                if (glRender.isFrontCamera()) {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_front_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_fhd").apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_rear_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_fhd").apply();
                }
                setAspectRatio("fs", 0);
            }
        });
        hdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                bottomSheet.setVisibility(View.GONE);
                videoSizeButton.setImageResource(R.drawable.ic_video_hd);
                doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                hdIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
                helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                modeLabel.setTextColor(0xFFFFFFFF);
                fhdLabel.setTextColor(0xFFFFFFFF);
                hdLabel.setTextColor(0xFFFFFF00);
                oneToOneText.setTextColor(0xFFFFFFFF);
                durationLabel.setTextColor(0xFFFFFFFF);
                if (glRender.isFrontCamera()) {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_front_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_hd").apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_rear_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_hd").apply();
                }
                setAspectRatio("fs", 0);
            }
        });
        oneToOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                bottomSheet.setVisibility(View.GONE);
                videoSizeButton.setImageResource(R.drawable.ic_video_1_1);
                doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                closeIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
                hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                modeLabel.setTextColor(0xFFFFFFFF);
                fhdLabel.setTextColor(0xFFFFFFFF);
                hdLabel.setTextColor(0xFFFFFFFF);
                oneToOneText.setTextColor(0xFFFFFF00);
                durationLabel.setTextColor(0xFFFFFFFF);
                if (glRender.isFrontCamera()) {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_front_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_1_1").apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_rear_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_1_1").apply();
                }
                setAspectRatio("1x1", 0);
            }
        });
        morePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                bottomSheet.setVisibility(View.GONE);
                videoSizeButton.setImageResource(R.drawable.ic_video_vga);
                doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                helpIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
                modeLabel.setTextColor(0xFFFFFFFF);
                fhdLabel.setTextColor(0xFFFFFFFF);
                hdLabel.setTextColor(0xFFFFFFFF);
                oneToOneText.setTextColor(0xFFFFFFFF);
                durationLabel.setTextColor(0xFFFFFF00);
                if (glRender.isFrontCamera()) {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_front_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_vga").apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).edit()
                            .putBoolean("change_rear_video_size", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                            .putString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_vga").apply();
                }
                setAspectRatio("4x3", 0);
            }
        });
    }

    private void updateRecordOptions() {
        // Does nothing while isPreviewReady() is false, so both rows keep their previous
        // visibility.
        if (isPreviewReady()) {
            // With glRender.k() true, the 4K option is always hidden. The 1:1 row follows
            // "is_support_preview_square_1440" in both branches. Both flags count as false when
            // never written.
            if (glRender.isFrontCamera()) {
                fourKOption.setVisibility(View.GONE);
                if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("is_support_preview_square_1440", false)) {
                    oneToOneLayout.setVisibility(View.VISIBLE);
                } else {
                    oneToOneLayout.setVisibility(View.GONE);
                }

            } else {
                if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("is_support_4k_record", false)) {
                    fourKOption.setVisibility(View.VISIBLE);

                } else {
                    fourKOption.setVisibility(View.GONE);
                }
                if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                        .getBoolean("is_support_preview_square_1440", false)) {
                    oneToOneLayout.setVisibility(View.VISIBLE);
                } else {
                    oneToOneLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideSettingsPanel() {
        if (bottomSheet != null && bottomSheet.getVisibility() == View.VISIBLE) {

            // settingValues must be non-null and hold a non-null entry at index 12, or this
            // throws. The bottom bar is brought back only in the pro, food or night states. These
            // are the same states in which updateCollageLayout and showMorePanel hide it.
            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            bottomSheet.setVisibility(View.GONE);
        }
    }

    private void updateVideoSizeIcons() {
        if (isPreviewReady()) {
            if (glRender.isFrontCamera()) {
                String videoSize;
                // This branch reads the front video size key, not the rear one, and its default is vga at
                // 1024 or less and hd above, never fhd. It never touches doneIcon or modeLabel, so
                // those keep whatever the other branch last set.
                if (CameraApplication.getTotalMemory() <= 1024L) {
                    videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_vga");
                } else {
                    videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_hd");
                }
                // Exactly one item icon gets its _sel variant and exactly one label turns yellow.
                // A stored string matching none of the cases leaves every icon and colour as it
                // was. Null is shown the same as vga.
                if (videoSize != null) {
                    if (videoSize.equals("video_size_fhd")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_fhd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        fhdLabel.setTextColor(Color.YELLOW);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_1_1")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_1_1);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.YELLOW);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_hd")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_hd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.YELLOW);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_vga")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_vga);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.YELLOW);
                    }
                } else {
                    videoSizeButton.setImageResource(R.drawable.ic_video_vga);
                    backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                    closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                    hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                    helpIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
                    fhdLabel.setTextColor(Color.WHITE);
                    oneToOneText.setTextColor(Color.WHITE);
                    hdLabel.setTextColor(Color.WHITE);
                    durationLabel.setTextColor(Color.YELLOW);
                }
            } else {
                String videoSize;
                // When no size is stored, the default depends on CameraApplication.getTotalMemory(): 1024 or
                // less gives vga, above 1024 up to 2048 gives hd, and above that fhd. For example,
                // 1500 gives hd. A stored value is returned instead of any of these defaults.
                if (CameraApplication.getTotalMemory() <= 1024L) {
                    videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_vga");
                } else if (CameraApplication.getTotalMemory() > 1024L && CameraApplication.getTotalMemory() <= 2048L) {
                    videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_hd");
                } else {
                    videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_fhd");
                }
                if (videoSize != null) {
                    if (videoSize.equals("video_size_uhd")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_uhd);
                        doneIcon.setImageResource(R.drawable.ic_video_item_uhd_sel);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        modeLabel.setTextColor(Color.YELLOW);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_fhd")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_fhd);
                        doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        modeLabel.setTextColor(Color.WHITE);
                        fhdLabel.setTextColor(Color.YELLOW);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_1_1")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_1_1);
                        doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        modeLabel.setTextColor(Color.WHITE);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.YELLOW);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_hd")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_hd);
                        doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga);
                        modeLabel.setTextColor(Color.WHITE);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.YELLOW);
                        durationLabel.setTextColor(Color.WHITE);
                    } else if (videoSize.equals("video_size_vga")) {
                        videoSizeButton.setImageResource(R.drawable.ic_video_vga);
                        doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                        backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                        closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                        hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                        helpIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
                        modeLabel.setTextColor(Color.WHITE);
                        fhdLabel.setTextColor(Color.WHITE);
                        oneToOneText.setTextColor(Color.WHITE);
                        hdLabel.setTextColor(Color.WHITE);
                        durationLabel.setTextColor(Color.YELLOW);
                    }
                } else {
                    videoSizeButton.setImageResource(R.drawable.ic_video_vga);
                    doneIcon.setImageResource(R.drawable.ic_video_item_uhd);
                    backIcon.setImageResource(R.drawable.ic_video_item_fhd);
                    closeIcon.setImageResource(R.drawable.ic_video_item_1_1);
                    hdIcon.setImageResource(R.drawable.ic_video_item_hd);
                    helpIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
                    modeLabel.setTextColor(Color.WHITE);
                    fhdLabel.setTextColor(Color.WHITE);
                    oneToOneText.setTextColor(Color.WHITE);
                    hdLabel.setTextColor(Color.WHITE);
                    durationLabel.setTextColor(Color.YELLOW);
                }
            }
        }
    }

    private void updateCollageLayout(boolean need3GRID) {
        // The more panel is closed first so it and the collage background are never open at the
        // same time.
        if (moreButton.isSelected()) {
            hideMorePanel();
        }
        if (isProOn() || isFoodOn() || settingValues.get(12).equals
                ("night_on")) {
            // The bottom bar is hidden while the collage background is open, but only in the pro,
            // food or night states. hideCollageBackground shows it again under the same condition.
            bottomBar.setVisibility(View.GONE);
        }
        findViewById(R.id.rl_collage_bg).setVisibility(View.VISIBLE);
        // In collage mode the indicator is hidden while the collage background is open. Nothing
        // here makes it visible again.
        if (isCollageMode) {
            collageIndicator.setVisibility(View.GONE);
        }
        Fragment collageFragment = getFragmentManager().findFragmentById
                (R.id.fragment_collage);
        // When cameraView.c("1x1") is false, the 1x1 button stays on screen with the unusable
        // icon. Its click listener is replaced by one that only shows a toast. Nothing in this
        // method puts a previous listener back.
        if (!cameraView.hasSizesForRatio("1x1") && collageFragment != null) {
            View collageView = collageFragment.getView();
            if (collageView != null) {
                ImageButton ratio1x1Button = collageView.findViewById(R.id
                        .ib_ratio_1x1);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1_useless);
                ratio1x1Button.setOnClickListener(new View.OnClickListener
                        () {
                    @Override
                    public void onClick(View v) {
                        // Any exception while building or showing the toast is swallowed, so the
                        // click itself never throws.
                        try {
                            Toast tst = ToastCompat.a(CameraPreviewActivity
                                    .this, getResources().getString(R.string
                                    .do_not_support_1x1), Toast.LENGTH_SHORT);
                            // The toast sits a quarter of the screen height above the bottom edge. For
                            // example, a value of 1920 gives an offset of 480.
                            tst.setGravity(Gravity.BOTTOM, 0, ScreenUtils.getScreenHeight
                                    () / 4);
                            tst.show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
        // The full set of collage choices appears only in photo mode with beauty off. Video mode
        // or beauty shows collage_layout_1 and the ratio buttons, with every grid hidden.
        if (!isVideoMode && !beautyEnabled) {
            if (collageFragment != null) {
                View collageView = collageFragment.getView();
                // The fragment's view is null before it is created, and then none of the buttons
                // change. Every id looked up below must exist in that view, because the results
                // are used without null checks.
                if (collageView != null) {
                    View ratio2x1 = collageView.findViewById(R.id
                            .collage_layout_1);
                    View ratio4x3 = collageView.findViewById(R.id
                            .collage_layout_2);
                    View ratio1x1 = collageView.findViewById(R.id
                            .collage_layout_3);
                    View ratio3x4 = collageView.findViewById(R.id
                            .ib_ratio_16x9);
                    View ratio1x2 = collageView.findViewById(R.id.ib_ratio_1x1);
                    View ratio1x3 = collageView.findViewById(R.id.ib_ratio_4x3);
                    View collage1x2 = collageView.findViewById(R.id
                            .ib_collage_1x2);
                    View collage2x1 = collageView.findViewById(R.id
                            .ib_collage_2x1);
                    View collage2x2 = collageView.findViewById(R.id
                            .ib_collage_2x2);
                    View collage1x3 = collageView.findViewById(R.id
                            .ib_collage_1x3);
                    View collage3x1 = collageView.findViewById(R.id
                            .ib_collage_3x1);
                    View collage3x3 = collageView.findViewById(R.id
                            .ib_collage_3x3);
                    // need3GRID hides collage_layout_1 and the ratio buttons. collage_layout_2
                    // then drops its top margin, since the view above it is gone.
                    if (need3GRID) {
                        ratio2x1.setVisibility(View.GONE);
                        ratio4x3.setVisibility(View.VISIBLE);
                        ratio1x1.setVisibility(View.VISIBLE);
                        // This cast requires collage_layout_2 to be a direct child of a
                        // LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratio4x3.getLayoutParams();
                        params.topMargin = 0;
                        ratio4x3.setLayoutParams(params);
                        ratio3x4.setVisibility(View.GONE);
                        ratio1x2.setVisibility(View.GONE);
                        ratio1x3.setVisibility(View.GONE);
                        collage1x2.setVisibility(View.VISIBLE);
                        collage2x1.setVisibility(View.VISIBLE);
                        collage2x2.setVisibility(View.VISIBLE);
                        collage1x3.setVisibility(View.VISIBLE);
                        collage3x1.setVisibility(View.VISIBLE);
                        collage3x3.setVisibility(View.VISIBLE);
                    } else {
                        ratio2x1.setVisibility(View.VISIBLE);
                        ratio4x3.setVisibility(View.VISIBLE);
                        ratio1x1.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratio4x3.getLayoutParams();
                        // The margin from ConvertUtils.dp2px(86f) is restored because collage_layout_1
                        // is visible again above it.
                        params.topMargin = ConvertUtils.dp2px(86f);
                        ratio4x3.setLayoutParams(params);
                        ratio3x4.setVisibility(View.VISIBLE);
                        ratio1x2.setVisibility(View.VISIBLE);
                        ratio1x3.setVisibility(View.VISIBLE);
                        collage1x2.setVisibility(View.VISIBLE);
                        collage2x1.setVisibility(View.VISIBLE);
                        collage2x2.setVisibility(View.VISIBLE);
                        collage1x3.setVisibility(View.VISIBLE);
                        collage3x1.setVisibility(View.VISIBLE);
                        collage3x3.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (collageFragment != null) {
                View collageView = collageFragment.getView();
                if (collageView != null) {
                    View ratio2x1 = collageView.findViewById(R.id
                            .collage_layout_1);
                    View ratio4x3 = collageView.findViewById(R.id
                            .collage_layout_2);
                    View ratio1x1 = collageView.findViewById(R.id
                            .collage_layout_3);
                    View ratio3x4 = collageView.findViewById(R.id
                            .ib_ratio_16x9);
                    View ratio1x2 = collageView.findViewById(R.id.ib_ratio_1x1);
                    View ratio1x3 = collageView.findViewById(R.id.ib_ratio_4x3);
                    View collage1x2 = collageView.findViewById(R.id
                            .ib_collage_1x2);
                    View collage2x1 = collageView.findViewById(R.id
                            .ib_collage_2x1);
                    View collage2x2 = collageView.findViewById(R.id
                            .ib_collage_2x2);
                    View collage1x3 = collageView.findViewById(R.id
                            .ib_collage_1x3);
                    View collage3x1 = collageView.findViewById(R.id
                            .ib_collage_3x1);
                    View collage3x3 = collageView.findViewById(R.id
                            .ib_collage_3x3);
                    ratio2x1.setVisibility(View.VISIBLE);
                    ratio4x3.setVisibility(View.GONE);
                    ratio1x1.setVisibility(View.GONE);
                    ratio3x4.setVisibility(View.VISIBLE);
                    ratio1x2.setVisibility(View.VISIBLE);
                    ratio1x3.setVisibility(View.VISIBLE);
                    collage1x2.setVisibility(View.GONE);
                    collage2x1.setVisibility(View.GONE);
                    collage2x2.setVisibility(View.GONE);
                    collage1x3.setVisibility(View.GONE);
                    collage3x1.setVisibility(View.GONE);
                    collage3x3.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideCollageBackground() {
        View collageBg = findViewById(R.id.rl_collage_bg);
        if (collageBg.getVisibility() == View.VISIBLE) {
            if (isProOn() || isFoodOn() || settingValues.get(12).equals
                    ("night_on")) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            collageBg.setVisibility(View.GONE);
        }
        // hideSettingsPanel runs even when the collage background was already hidden.
        hideSettingsPanel();
    }

    private void showMorePanel() {
        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_more");
        hideCollageBackground();
        // This must come after hideCollageBackground, which may have just made the bottom bar
        // visible again.
        if (isProOn() || isFoodOn() || settingValues.get(12).equals
                ("night_on")) {
            bottomBar.setVisibility(View.GONE);
        }
        // Any bottom panel is closed so the more panel is the only one open.
        if (isCapturing()) {
            hideBottomPanel();
        }
        FrameLayout morePanel = findViewById(R.id.rl_more);
        morePanel.setVisibility(View.VISIBLE);
        moreButton.setSelected(true);
        moreButton.setImageResource(R.drawable.ic_more_slt);
    }

    private void hideMorePanel() {
        if (isProOn() || isFoodOn() || settingValues.get(12).equals
                ("night_on")) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        FrameLayout morePanel = findViewById(R.id.rl_more);
        morePanel.setVisibility(View.GONE);
        // updateCollageLayout and disableMoreButton read this selected state to decide whether the
        // panel needs closing.
        moreButton.setSelected(false);
        moreButton.setImageResource(R.drawable.ic_more);
    }

    private void disableMoreButton() {
        // The panel is closed before the button stops responding to clicks, so it is not left open
        // behind an inert toggle.
        if (moreButton.isSelected()) {
            hideMorePanel();
        }
        hideCollageBackground();
        moreButton.setClickable(false);
        moreButton.setImageResource(R.drawable.ic_more_useless);
    }

    private void enableMoreButton() {
        moreButton.setClickable(true);
        moreButton.setImageResource(R.drawable.ic_more);
    }

    private void turnLedOn() {
        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_led");
        CameraEngine.CameraFeatures ledFeatures = cameraView.getCameraEngine().getCameraFeatures();
        if (ledFeatures != null) {
            // Progress is -d plus half of e rounded up. For example, d = -4 and e = 8 gives 4 + 4
            // = 8, and d = -4 with an odd e = 7 gives 4 + ceil(3.5) = 8. turnLedOff sets -d alone,
            // so the on and off positions differ by ceil(e / 2).
            exposureSeekBar2.setProgress(-ledFeatures.minExposureCompensation + (int) Math.ceil
                    (ledFeatures.maxExposureCompensation / 2.0));
            // The stored "front_camera_exposure" value is reset to 0 every time the LED turns on.
            PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity
                    .this).edit().putInt("front_camera_exposure", 0).apply();
        } else {
            // Without camera features the progress stays where it was and an error toast is shown.
            // The LED button and exposure controls still switch to the on state below.
            try {
                ToastCompat.a(CameraPreviewActivity.this, getResources()
                        .getString(R.string.error), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
        flashButton2.setSelected(true);
        flashButton2.setImageResource(R.drawable.ic_led_on);
        exposureSeekBar2.setVisibility(View.VISIBLE);
        exposureButton.setVisibility(View.INVISIBLE);
        exposureIconLeft.setVisibility(View.VISIBLE);
        exposureIconRight.setVisibility(View.VISIBLE);
    }

    private void turnLedOff() {
        // The exposure lock is released before the progress is reset below.
        if (exposureButton.isSelected()) {
            unlockExposure();
        }
        CameraEngine.CameraFeatures ledFeatures = cameraView.getCameraEngine().getCameraFeatures();
        if (ledFeatures != null) {
            exposureSeekBar2.setProgress(-ledFeatures.minExposureCompensation);
        } else {
            // As in turnLedOn, a missing feature set still leaves the controls switched to the off
            // state. Toast failures are swallowed.
            try {
                ToastCompat.a(CameraPreviewActivity.this, getResources()
                        .getString(R.string.error), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
        flashButton2.setSelected(false);
        flashButton2.setImageResource(R.drawable.ic_flash_off);
        exposureSeekBar2.setVisibility(View.INVISIBLE);
        exposureButton.setVisibility(View.INVISIBLE);
        exposureIconLeft.setVisibility(View.INVISIBLE);
        exposureIconRight.setVisibility(View.INVISIBLE);
    }

    private void updateHdrOption() {
        // Index 1 of settingValues holds the HDR state. Video mode always marks it unusable,
        // whatever isFeatureSupported() returns.
        if (isVideoMode) {
            // A null settingValues skips the update, but the adapter is still refreshed below.
            if (settingValues != null) {
                settingValues.set(1, "hdr_useless");
            }
        } else if (isFeatureSupported()) {
            if (settingValues != null) {
                settingValues.set(1, "hdr_off");
            }
        } else {
            if (settingValues != null) {
                settingValues.set(1, "hdr_useless");
            }
        }
        if (moreAdapter != null) {
            moreAdapter.notifyDataSetChanged();
        }
    }

    private void hdr() {
        // HDR first resets the mode, closes the pro panel, tilt-shift, effect panel and food mode,
        // and clears beauty and tone. Only then is it marked on.
        resetToDefaultMode();
        if (isProOn()) {
            exitProMode();
        }
        if (isTiltShiftOn()) {
            disableTiltShift();
        }
        if (isTiltLineShift()) {
            disableTiltShift();
        }
        if (beautyEnabled) {
            disableReduction();
        }
        if (isFoodOn()){
            disableFood();
        }
        disableVignette();
        if (beautyOn) {
            setBeautyLevel(0);
        }
        // The tone counter is reset along with the renderer level, so restoreEffects will not
        // apply it again.
        if (effectCounter != 0) {
            glRender.setToneLevel(0);
            effectCounter = 0;
        }
        if (capturing) {
            hideBottomPanel();
        }
        SharedPreferences mySp = PreferenceManager.getDefaultSharedPreferences(this);
        // The tip is shown only while the first-use flag is missing or true. The flag is cleared
        // after the try block, so a failed show still counts as shown.
        if (mySp.getBoolean(PreferenceKeys.firstUseHdrKey(), true)) {
            View view = View.inflate(this, R.layout.dialog_tip, null);
            TextView tip_title = (TextView) view.findViewById(R.id.tip_title);
            TextView tip_msg = (TextView) view.findViewById(R.id.tip_msg);
            LinearLayout tip_ok = (LinearLayout) view.findViewById(R.id.tip_ok);
            tip_title.setText(R.string.hdr_dialog_title);
            tip_msg.setText(R.string.hdr_dialog_message);

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(view);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The title divider is looked up by name. The id may not resolve, so the view can be
            // null, hence the check.
            int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }

            tip_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            try {
                dialog.show();
                Window window = dialog.getWindow();
                // The dialog is 330 dp wide and centred vertically. Back dismisses it, but a touch
                // outside does not.
                WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) window.getAttributes();
                windowParams.width = Math.round(DensityUtil.dpToPx(this, 330));
                windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                windowParams.gravity = Gravity.CENTER_VERTICAL;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                window.setAttributes((android.view.WindowManager.LayoutParams) windowParams);
            } catch (Exception e) {

            }

            SharedPreferences.Editor spEdit = mySp.edit();
            spEdit.putBoolean(PreferenceKeys.firstUseHdrKey(), false);
            spEdit.apply();
        }

        // Entry 1 of settingValues holds the HDR state shown by the settings adapter.
        settingValues.set(1, "hdr_on");
        moreAdapter.notifyDataSetChanged();
        MobClickUtil.onEvent(this, "main_click_hdr");
    }

    public void lockExposure() {
        exposureButton.setImageResource(R.drawable.exposure_locked);
        exposureButton.setSelected(true);
        // Both branches hide the exposure slider and its two icons. On the rear camera an open
        // exposure bar is closed first.
        if (!glRender.isFrontCamera()) {
            if (isExposureBarShown()) {
                hideExposureBar();
            }
            exposureSeekBar2.setVisibility(View.INVISIBLE);
            exposureIconLeft.setVisibility(View.INVISIBLE);
            exposureIconRight.setVisibility(View.INVISIBLE);
        } else {
            exposureSeekBar2.setVisibility(View.INVISIBLE);
            exposureIconLeft.setVisibility(View.INVISIBLE);
            exposureIconRight.setVisibility(View.INVISIBLE);
        }

        cameraView.toggleMirror();
        showMessage(getResources().getString(R.string.exposure_lock), 18);
    }

    public void unlockExposure() {
        exposureButton.setImageResource(R.drawable.exposure_unlocked);
        exposureButton.setSelected(false);
        // On the rear camera, unlocking also hides the exposure button while the slider comes
        // back.
        if (!glRender.isFrontCamera()) {
            exposureButton.setVisibility(View.INVISIBLE);
            exposureSeekBar2.setVisibility(View.VISIBLE);
            exposureIconLeft.setVisibility(View.VISIBLE);
            exposureIconRight.setVisibility(View.VISIBLE);
        } else {
            exposureSeekBar2.setVisibility(View.VISIBLE);
            exposureIconLeft.setVisibility(View.VISIBLE);
            exposureIconRight.setVisibility(View.VISIBLE);
        }
        cameraView.toggleMirror();
    }

    private void restoreEffects() {
        TextView showMessage = (TextView) CameraPreviewActivity.this.findViewById(R.id.show_message);
        if (showMessage != null) {
            showMessage.setVisibility(View.GONE);
        }

        // A LUT filter needs both its name and type. Otherwise the plain filter saved by
        // resetToOriginal is put back.
        if (currentEffectName != null && currentFilterType2 != null) {
            glRender.setLutFilter(currentEffectName, currentFilterType2);
        } else {
            glRender.setFilterType(savedFilterType);
        }

        // The parked effect takes priority over the selected one. Online and beauty items only set
        // the flag here and are not applied again.
        if (selectedEffect != null) {
            if (currentEffect != null) {
                applyEffect(currentEffect);
                beautyPanelShown = true;
            } else {
                applyEffect(selectedEffect);
                beautyPanelShown = true;
            }
        } else if (selectedOnlineEffect != null) {
            beautyPanelShown = true;
        } else if (selectedBeautyEffect != null) {
            beautyPanelShown = true;
        } else {
            beautyPanelShown = false;
        }
        // Zero levels are skipped because resetToOriginal already set both levels to zero in the
        // renderer.
        if (beautyLevel != 0) {
            glRender.setBeautifyLevel(this, beautyLevel);
        }
        if (effectCounter != 0) {
            glRender.setToneLevel(effectCounter);
        }
    }

    private void resetToOriginal() {
        // The current filter type is saved before it is cleared, so restoreEffects can put it
        // back. beautyLevel and effectCounter are left as they are, so only the renderer levels
        // drop to zero.
        savedFilterType = glRender.getFilterType();
        glRender.setFilterType(FilterType.NONE);
        glRender.setBeautifyLevel(this, 0);
        glRender.setToneLevel(0);
        applyPassthroughFilter();
        beautyPanelShown = false;
        showMessage(getResources().getString(R.string.original), 18);
    }

    public void showMessage(String text, int textSize) {
        // The layout must contain show_message. Here, unlike restoreEffects, a missing view is not
        // checked for.
        TextView tv = (TextView) this.findViewById(R.id.show_message);
        // The single-argument setTextSize takes scaled pixels, so 18 means 18 sp.
        tv.setTextSize(textSize);
        tv.setText(text);
        // Cancelling runs the old listener's end callback, which sets the view to GONE. The view
        // is therefore made visible only after the cancel, or a new message would stay hidden.
        if (animators != null) {
            animators.cancel();
        }

        tv.setVisibility(View.VISIBLE);

        // The keyframes 1, 1, 0 spread over 3000 ms keep the text fully opaque for about the first
        // half, then fade it out. The end callback then removes it from layout.
        animators = ObjectAnimator.ofFloat(tv, "alpha", 1f, 1f, 0f);
        animators.setDuration(3000);
        animators.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animators.start();
    }

    private void showStickerPanel() {
        MobClickUtil.onEvent(this, "main_click_sticker");
        effectListView2.setVisibility(View.VISIBLE);
        beautyListView.setVisibility(View.VISIBLE);
        // The shared effect list is pointed at the online effect adapter, while the filter list
        // stays in layout but is hidden.
        beautyListView.setAdapter(onlineEffectAdapter);
        filterList.setVisibility(View.INVISIBLE);
        findViewById(R.id.effect_top_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.effect_bottom_divider).setVisibility(View.VISIBLE);
        mainUi.layoutPreview();
        showBottomPanel();

        // Stops the looping icon animation when the sticker panel opens. If animationDrawable is
        // unset, the button's drawable is cast to AnimationDrawable, and a failed cast is ignored.
        try{
            if (animationDrawable != null){
                animationDrawable.stop();
            }else if (stickerButton != null){
                ((AnimationDrawable)stickerButton.getDrawable()).stop();
            }
        }catch (Exception e){

        }
    }

    private void switchCamera(int orientation) {
        // While the app reports busy, the whole switch is skipped and no state below changes.
        if (ScreenUtils.isBusy(CameraApplication.instance)) {
            return;
        }

        // Cleared before any switch work starts. It is set back to true only at the end of the
        // UI-thread step after the switch, not when the delayed refresh ends. The busy check above
        // returns without touching it.
        cameraReady = false;
        if (isMeteringSelected()) {
            hideMorePanel();
        }
        hideCollageBackground();

        if (flashButton2.isSelected()) {
            turnLedOff();

        }
        if (exposureButton.isSelected()) {
            unlockExposure();
        }

        // This tests the camera still in use before the switch, so this branch runs when leaving
        // the front camera for the rear one.
        if (glRender.isFrontCamera()) {
            // Only the first built-in effect is parked in juanxiangeffect and swapped for a
            // passthrough item while the rear camera is used. The front branch below applies it
            // again on the way back.
            if (selectedEffect != null) {
                if (selectedEffect == HardCodeData.effectItems.get(0)) {
                    currentEffect = selectedEffect;
                    // A passthrough item with id -1 stands in while the parked effect is kept
                    // aside.
                    HardCodeData.EffectItem temp = new HardCodeData.EffectItem("none", -1, "none", "passthrough");
                    applyEffect(temp);
                }

            }

            MobClickUtil.onEvent(this, "main_click_rear_camera");
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Leaving the front camera always resets the stored front flash setting to off.
            preferences.edit().putString(PreferenceKeys.frontFlashModeKey(), "front_flash_off").apply();
        } else {

            // Applies the effect parked when the front camera was last left. The field is not
            // cleared here, so it is applied again on every switch while it is set.
            if (currentEffect != null) {
                applyEffect(currentEffect);
            }

            MobClickUtil.onEvent(this, "main_click_front_camera");
        }
        // The icon alternates with switchIconSelected on each call, apart from which camera is
        // actually in use.
        if (!switchIconSelected) {
            switchIconSelected = true;
            if (switchCameraButton != null) {
                switchCameraButton.setImageResource(R.drawable.ic_switch_camera_sel);
            }
        } else {
            switchIconSelected = false;
            if (switchCameraButton != null) {
                switchCameraButton.setImageResource(R.drawable.ic_switch_camera);
            }
        }

        // Any recording in progress is stopped before the camera changes.
        stopRecordingVideo();
        dismissPopup();

        // The button's selected state also flips on every call that gets past the busy check.
        switchCameraButton.setSelected(!switchCameraButton.isSelected());

        // The snapshot is taken on the render thread before the camera changes, so the blur
        // overlay shows the last frame from the old camera. Only the view work is moved to the UI
        // thread.
        glRender.postRunnable(new Runnable() {
            @Override
            public void run() {
                glRender.allocateSnapshot();
                final Bitmap snapshot = glRender.captureSnapshot();
                final Bitmap flipped = glRender.flipBitmap(snapshot);
                CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        blurContainer.setVisibility(View.VISIBLE);
                        // Orientations 0 and 1 turn the transition by 180 degrees and 2 by -180.
                        // Any other value gets no transition, but the blur frame above is still
                        // made visible.
                        switch (orientation) {
                            case 1:
                                showBlurTransition(flipped, 180F);
                                break;
                            case 0:
                                showBlurTransition(flipped, 180F);
                                break;
                            case 2:
                                showBlurTransition(flipped, -180F);
                                break;
                            default:
                                break;
                        }
                        // The switch itself starts 500 ms after the transition begins.
                        CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                glRender.switchCamera();
                                cameraView.cancelFocus();

                                glRender.runOnFilterThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isCollageMode) {
                                                    collageUtils.resetCollage();
                                                }

                                                updateControlState();
                                                setupExposureSeekBar();

                                                if (isProOn()) {
                                                    initExposureSlider();
                                                    resetPanels();
                                                    if (glRender.isFrontCamera()){
                                                        colorBar.setVisibility(View.GONE);
                                                    }else {
                                                        colorBar.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                                if (!isProOn()) {
                                                    showCameraModeHint();
                                                }

                                                glRender.postRunnableLater(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Time since the last capture. Under one second, the
                                                        // refresh below waits out the rest of that second: a
                                                        // capture 300 ms ago gives a 700 ms delay. Otherwise
                                                        // it runs at once. Both branches do the same work,
                                                        // so a change to one has to be made to the other
                                                        // too.
                                                        final long interval = System.currentTimeMillis() - lastCaptureTime;
                                                        if (interval < 1000L) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            final CameraEngine cameraEngine = cameraView.getCameraEngine();
                                                                            if (cameraEngine != null) {
                                                                                cameraEngine.notifyPreviewSize();
                                                                            }
                                                                            mainUi.refreshLayout();
                                                                            if (!isCollageMode) {
                                                                                updateRatioButton();
                                                                            }
                                                                            blurContainer.setVisibility(View.GONE);
                                                                            if (!isProOn()) {
                                                                                updateTakePhotoMode();
                                                                            }
                                                                            // On the front camera, food and night mode are
                                                                            // turned off and their entries 10 and 12 are marked
                                                                            // unusable. restoreFood and restoreNight record
                                                                            // whether each was on, so the rear branch can turn
                                                                            // it back on.
                                                                            if (glRender.isFrontCamera()) {
                                                                                if (isFoodOn()) {
                                                                                    disableFood();
                                                                                    restoreFood = true;
                                                                                } else {
                                                                                    restoreFood = false;
                                                                                }
                                                                                // toggleNightMode flips the mode. It is called here
                                                                                // only when night is on, to turn it off, and in the
                                                                                // rear branch only when restoreNight is set, to turn
                                                                                // it on again.
                                                                                if (settingValues.get(12).equals("night_on")) {
                                                                                    toggleNight();
                                                                                    restoreNight = true;
                                                                                } else {
                                                                                    restoreNight = false;
                                                                                }
                                                                                cameraIdle = false;
                                                                                // Entries 10 and 12 of settingValues hold the food
                                                                                // and night states drawn by the settings adapter.
                                                                                settingValues.set(10, "food_useless");//自拍状态下拍照食物不可用
                                                                                settingValues.set(12, "night_useless");
                                                                                moreAdapter.notifyDataSetChanged();
                                                                            } else {
                                                                                cameraIdle = true;
                                                                                if (restoreFood) {
                                                                                    enableFood();
                                                                                } else {
                                                                                    // Rear camera with nothing to restore: the unusable
                                                                                    // marks set on the front camera are replaced with
                                                                                    // plain off values.
                                                                                    settingValues.set(10, "food_off");
                                                                                    moreAdapter.notifyDataSetChanged();
                                                                                }
                                                                                if (restoreNight) {
                                                                                    toggleNight();
                                                                                } else {
                                                                                    settingValues.set(12, "night_off");
                                                                                    moreAdapter.notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                            // The round blur is turned off and turned on again
                                                                            // 200 ms later, after the camera has changed. The
                                                                            // null check is repeated inside because the view is
                                                                            // read again when the delayed runnable fires.
                                                                            if (isTiltShiftOn()) {
                                                                                if (cameraView != null) {
                                                                                    cameraView.setRoundBlurEnabled(false);
                                                                                    CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (cameraView != null) {
                                                                                                cameraView.setRoundBlurEnabled(true);
                                                                                            }
                                                                                        }
                                                                                    }, 200L);

                                                                                }
                                                                            }
                                                                            if (isTiltLineShift()) {
                                                                                if (cameraView != null) {
                                                                                    cameraView.setLineBlurEnabled(false);
                                                                                    CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (cameraView != null) {
                                                                                                cameraView.setLineBlurEnabled(true);
                                                                                            }
                                                                                        }
                                                                                    }, 200L);

                                                                                }
                                                                            }
                                                                            applyExposureCompensation();
                                                                        }
                                                                    }, 1000L - interval);
                                                                }
                                                            });
                                                        } else {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    final CameraEngine cameraEngine = cameraView.getCameraEngine();
                                                                    if (cameraEngine != null) {
                                                                        cameraEngine.notifyPreviewSize();
                                                                    }
                                                                    mainUi.refreshLayout();
                                                                    if (!isCollageMode) {
                                                                        updateRatioButton();
                                                                    }
                                                                    blurContainer.setVisibility(View.GONE);
                                                                    if (!isProOn()) {
                                                                        updateTakePhotoMode();
                                                                    }
                                                                    if (glRender!=null){
                                                                        if (glRender.isFrontCamera()){
                                                                            if (isFoodOn()){
                                                                                disableFood();
                                                                                restoreFood = true;
                                                                            }else {
                                                                                restoreFood = false;
                                                                            }
                                                                            if (settingValues.get(12).equals("night_on")){
                                                                                toggleNight();
                                                                                restoreNight = true;
                                                                            }else {
                                                                                restoreNight = false;
                                                                            }
                                                                            cameraIdle = false;
                                                                            settingValues.set(10,"food_useless");
                                                                            settingValues.set(12,"night_useless");
                                                                            moreAdapter.notifyDataSetChanged();
                                                                        }else {
                                                                            cameraIdle = true;
                                                                            if (restoreFood){
                                                                                enableFood();
                                                                            }else {
                                                                                settingValues.set(10,"food_off");
                                                                                moreAdapter.notifyDataSetChanged();
                                                                            }
                                                                            if (restoreNight){
                                                                                toggleNight();
                                                                            }else {
                                                                                settingValues.set(12,"night_off");
                                                                                moreAdapter.notifyDataSetChanged();
                                                                            }
                                                                        }
                                                                    }
                                                                    if (isTiltShiftOn()){
                                                                        if (cameraView!=null){
                                                                            cameraView.setRoundBlurEnabled(false);
                                                                            CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (cameraView!=null){
                                                                                        cameraView.setRoundBlurEnabled(true);
                                                                                    }
                                                                                }
                                                                            },200L);

                                                                        }
                                                                    }
                                                                    if (isTiltLineShift()){
                                                                        if (cameraView!=null){
                                                                            cameraView.setLineBlurEnabled(false);
                                                                            CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (cameraView!=null){
                                                                                        cameraView.setLineBlurEnabled(true);
                                                                                    }
                                                                                }
                                                                            },200L);

                                                                        }
                                                                    }
                                                                    applyExposureCompensation();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                                // These calls run right after the delayed refresh is
                                                // queued, not after it finishes. So canSwitchCamera
                                                // becomes true again while the blur overlay may
                                                // still be shown.
                                                adjustFilterLayoutOffset();
                                                updateRecordOptions();
                                                updateVideoSizeIcons();
                                                updateFlashLayoutVisibility();
                                                cameraReady = true;
                                            }
                                        });
                                    }
                                });
                            }
                        }, 500L);
                    }
                });
            }
        });
    }

    /**
     * Stores the best 4:3 picture size for the current camera unless the stored size is already
     * 4:3.
     */
    private void applyFourThreeSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedEditor = prefs.edit();
        String resolutionKey = "";


        if (glRender.isFrontCamera()) {
            resolutionKey = PreferenceKeys.frontCameraResolutionKey();
        } else {
            resolutionKey = PreferenceKeys.rearCameraResolutionKey();
        }
        // A single space marks "nothing stored" and is treated as full screen ("fs").
        String resolution = prefs.getString(resolutionKey, " ");

        // Only switch when the stored ratio is not already 4:3
        if (!(resolution.equals(" ") ? "fs" : toAspectRatio(resolution)).equals("4x3")) {

            List<Camera.Size> supportSizes = cameraView.getPreviewSizes();
            if (supportSizes != null) {
                List<Camera.Size> sizesOfRatio = new ArrayList<>();

                for (Camera.Size size : supportSizes) {
                    // Keeps sizes within 0.05 of 4:3. 1440x1080 and 1280x960 give 1.333 and pass,
                    // while 1920x1080 gives 1.778 and is dropped.
                    if (Math.abs((double) size.width / (double) size.height - 1.3333333333333333) < 0.05) {
                        sizesOfRatio.add(size);
                    }
                }

                if (sizesOfRatio.size() != 0) {
                    final CameraEngine cameraEngine = this.cameraView.getCameraEngine();
                    if (cameraEngine != null) {
                        Camera.Size bestSize = cameraEngine.selectPictureSizeByHeight(sizesOfRatio);
                        if (bestSize != null) {
                            // Saved as width, a space, then height, e.g. "1440 1080", under the
                            // same key read above.
                            sharedEditor.putString(resolutionKey, bestSize.width + " " + bestSize.height);
                            sharedEditor.apply();
                        }
                    }
                }
                // Runs whenever preview sizes are available, even if no 4:3 size was stored.
                cameraView.cancelCameraFocus();
            }
        }
    }

    /**
     * Sets the ratio icon from the current camera's stored size and broadcasts the matching state.
     */
    private void updateRatioButton() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String key = "";


        if (glRender.isFrontCamera()) {
            key = PreferenceKeys.frontCameraResolutionKey();
        } else {
            key = PreferenceKeys.rearCameraResolutionKey();
        }
        String resolution = prefs.getString(key, " ");
        String aspectRatio = resolution.equals(" ") ? "fs" : toAspectRatio(resolution);

        switch (aspectRatio) {
            case "1x1":
                settingsButton.setImageResource(R.drawable.ic_ratio_1x1);
                sendBroadcast(new Intent("update_1x1_btn_state"));
                break;
            case "fs":
                settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                sendBroadcast(new Intent("update_fs_btn_state"));
                break;
            case "4x3":
                settingsButton.setImageResource(R.drawable.ic_ratio_4x3);
                sendBroadcast(new Intent("update_4x3_btn_state"));
                break;
            // Any ratio other than 1x1 or 4x3 shows the full-screen icon and sends the full-screen
            // broadcast.
            default:
                settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                sendBroadcast(new Intent("update_fs_btn_state"));
                break;
        }
    }

    /**
     * Shows the captured frame on one side and a blurred copy on the other, then flips the
     * container by rotationDegrees over 500.
     */
    private void showBlurTransition(Bitmap originalBitmap, float rotationDegrees) {
        Matrix matrix = new Matrix();
        // Scales to a tenth and flips vertically, so a 1080x1920 frame becomes 108x192 before
        // blurring. This keeps the blur cheap.
        matrix.postScale(0.1f, -0.1f);

        Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
        Bitmap blurredBitmap = FastBlur.blur(scaledBitmap, 5, false);

        blurImageFirst.setImageBitmap(originalBitmap);
        blurImageBack.setImageBitmap(blurredBitmap);

        // A large camera distance flattens the perspective of the flip. At density 3.0 this is
        // 30000.
        float cameraDistance = getResources().getDisplayMetrics().density * 10000;
        blurContainer.setCameraDistance(cameraDistance);

        Rotatable rotatable = new Rotatable.Builder(blurContainer).sides(R.id.blur_image1, R.id.blur_image2).direction(1).rotationCount(1.0f).build();
        rotatable.setTouchEnabled(false);

        // The first transition starts from the flipped side
        if (lastCaptureTime == 0) {
            rotatable.rotate(1, 180.0f, 0);
        }

        rotatable.rotate(1, 0.0f, 0);
        // Set before the final rotation, so the 180-degree start applies only to the first
        // transition in this activity instance.
        lastCaptureTime = System.currentTimeMillis();
        rotatable.rotate(1, rotationDegrees, 500);
    }

    private void stopRecordingVideo() {
        if (this.isFlashEnabled) {
            sendBroadcast(new Intent("end_record_video"));
            glRender.stopRecording();

            this.isFlashEnabled = false;

            // Tall screens use the _s8 icons. A ratio of 2.0 gets them and 1.78 does not.
            if (screenAspectRatio > 1.8D) {
                takePhotoButton.setImageResource(R.drawable.ic_record_s8);
            } else {
                takePhotoButton.setImageResource(R.drawable.ic_record);
            }

            floatingCameraButton.setImageResource(R.drawable.ic_record);
            enableMoreButton();
        }
    }

    /**
     * Shutter press. In video mode it starts or stops recording. Otherwise it takes a photo or a
     * collage frame.
     */
    private void handleShutter() {
        try {
            // Each guard returns before any UI or camera state changes.
            if (StringUtils.isEmpty(com.blankj.utilcode.util.AppUtils.getAppPackageName())) {
                return;
            }
            if (cameraReady == false) {
                return;
            }
            // With less than 10 MB free, both photo and video capture are refused.
            if (availableSpaceMb < 10) {
                try {
                    ToastCompat.makeText(this, "Not enough storage", 0).show();
                } catch (Exception e) {
                }
                return;
            }

            // While the "new_6" effect is active and the flag is unset, a press opens the share
            // dialog and captures nothing.
            boolean hasRated = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("not_show_share_dialog", false);
            if (!hasRated && currentEffectTag.equals("new_6")) {
                showShareDialog();
                return;
            }

            if (isVideoMode) {

                if (isFlashEnabled) {
                    isFlashEnabled = false;

                    if (cameraView != null) {
                        cameraView.stopRecording();
                        enableMoreButton();
                    }

                    if (takePhotoButton != null) {
                        if (screenAspectRatio > 1.8D) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record);
                        }
                    }

                    if (floatingCameraButton != null) {
                        floatingCameraButton.setImageResource(R.drawable.ic_record);
                    }


                    MobclickAgent.onEvent(this, "main_click_videostop");
                } else {
                    // Returns before any state changes, so after the permission request the next
                    // press starts recording from the beginning.
                    if (!isGranted(new String[]{"android.permission.RECORD_AUDIO"})) {
                        requestMicrophonePermission();
                        return;
                    }

                    // isFlashEnabled is the recording flag here. It is set true when recording
                    // starts and false when it stops, and stopRecordingVideo acts only while it is
                    // true.
                    isFlashEnabled = true;

                    if (takePhotoButton != null) {
                        if (screenAspectRatio > 1.8D) {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end_s8);
                        } else {
                            takePhotoButton.setImageResource(R.drawable.ic_record_end);
                        }
                    }
                    if (floatingCameraButton != null) {
                        floatingCameraButton.setImageResource(R.drawable.ic_record_end);
                    }


                    if (codecSupported) {
                        if (glRender != null) {
                            // The callback is installed before startRecording so it is in place
                            // when the recording is saved after stop.
                            glRender.setSavedCallback(new FileUtils.FileSavedCallback() {
                                @Override
                                public void onFileSaved(final String path) {
                                    if (path != null) {
                                        // Runs 500 ms after the file is saved. It scans the file
                                        // into the media store and refreshes the thumbnail before
                                        // restoring the UI on the main thread.
                                        CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                isCapturing = true;
                                                FileUtils.scanVideoFile(CameraPreviewActivity.this.getApplicationContext(), path);
                                                CameraPreviewActivity.this.refreshGalleryThumbnail();
                                                CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // This matches the condition that hid the bottom bar
                                                        // before startRecording, so the bar returns only in
                                                        // the modes that hid it. settingValues must hold at
                                                        // least 13 entries, because index 12 is compared
                                                        // with "night_on".
                                                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                                            bottomBar.setVisibility(View.VISIBLE);
                                                        }
                                                        findViewById(R.id.ll_video_time).setAlpha(1.0F);
                                                        if (videoTimeAnimator != null) {
                                                            videoTimeAnimator.cancel();
                                                        }

                                                    }
                                                });
                                            }
                                        }, 500);
                                    }
                                }
                            });
                        }
                        if (cameraView != null) {
                            cameraView.startRecording();
                            disableMoreButton();
                        }
                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                            bottomBar.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(getString(R.string.not_support_media_codec));
                    }
                }
            } else {
                if (isMeteringSelected()) {
                    hideMorePanel();
                }

                hideCollageBackground();


                isBusy = true;


                if (!isCollageMode) {
                    onTakePictureClicked();
                } else {
                    // Mode 0 captures one frame per press. Modes 3, 2 and 1 start automatic
                    // capture with 2000, 500 and 125. Any other value captures nothing, although
                    // isBusy is already true.
                    if (autoCollageMode == 0) {
                        // Queued on glRender so the snapshot is read where the renderer holds its
                        // GL context. The frame goes to collageUtils after the engine capture is
                        // triggered.
                        glRender.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                glRender.allocateSnapshot();
                                Bitmap captureBitmap = glRender.captureSnapshot();
                                Bitmap capturedBitmap = glRender.flipBitmap(captureBitmap);
                                cameraView.getCameraEngine().captureImage();
                                collageUtils.addFrame(capturedBitmap);
                            }
                        });
                    } else if (autoCollageMode == 3) {
                        collageUtils.startAutoCollage(2000);
                    } else if (autoCollageMode == 2) {
                        collageUtils.startAutoCollage(500);
                    } else if (autoCollageMode == 1) {
                        collageUtils.startAutoCollage(125);
                    }
                }
            }

        } catch (Exception e) {
            try {
                ToastCompat.makeText(this, getResources().getString(R.string.error), 0).show();
            } catch (Exception e2) {
            }
            setGalleryBlinking(false);
        }


    }

    /**
     * The rear camera shows the main flash button. The front camera shows flashButton2 instead,
     * which is disabled in pro mode and otherwise reset to off. Collage mode then overrides the
     * main flash button whichever camera is active.
     */
    private void updateControlState() {
        if (glRender != null && !glRender.isFrontCamera()) {
            if (flashButton != null) {

                flashButton.setClickable(true);
                flashButton.setVisibility(View.VISIBLE);
            }
            if (flashButton2 != null) {

                flashButton2.setVisibility(View.INVISIBLE);
            }

        } else {
            if (flashButton != null) {
                flashButton.setClickable(false);
                flashButton.setVisibility(View.INVISIBLE);
            }
            if (flashButton2 != null) {
                flashButton2.setSelected(false);
                flashButton2.setVisibility(View.VISIBLE);

                if (this.isProOn()) {
                    flashButton2.setClickable(false);
                    flashButton2.setImageResource(R.drawable.ic_flash_useless);
                } else {
                    flashButton2.setClickable(true);
                    flashButton2.setImageResource(R.drawable.ic_flash_off);
                    frontFlashMode = "front_flash_off";
                }
            }
        }

        if (isCollageMode) {
            if (flashButton != null) {
                flashButton.setImageResource(R.drawable.ic_flash_useless);
                flashButton.setClickable(false);
            }
        } else {
            this.restoreFlashMode();
        }
    }

    private void dismissPopup() {
        if (isExposureBarShown()) {
            hideExposureBar();
        }
    }

    /**
     * Shows the exposure bar and restores the saved exposure value.
     */
    private void applyCameraSettings() {
        CameraEngine.CameraFeatures cameraFeatures = cameraView.getCameraEngine().getCameraFeatures();


        // isAutoFocus serves as a first-call flag, so the seek bar is wired only once.
        if (isAutoFocus) {
            setupExposureSeekBar();
            isAutoFocus = false;
        }

        if (isExposureBarShown()) {
            hideExposureBar();
        }

        // Hiding the bar first lets it be shown again with 4500 on every call. A touch on the bar
        // uses 3000 instead.
        showExposureBar(4500L);

        if (cameraFeatures != null) {
            int maxExposure = cameraFeatures.maxExposureCompensation;
            int minExposure = cameraFeatures.minExposureCompensation;
            // The fallback is the middle of the bar. With min -12 and max 12 it is 12, which maps
            // back to compensation 0. The rear key is read for both cameras, and
            // onStopTrackingTouch writes the same value under both keys.
            int savedExposure = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).
                    getInt("rear_camera_exposure", (maxExposure - minExposure) / 2);

            exposureSeekBar2.setProgress(savedExposure);
        }
    }

    /**
     * Sizes the exposure bar to the camera's compensation range and wires its listeners. When
     * compensation is unsupported, only the value is reset. Any exception leaves the bar as it
     * was.
     */
    public void setupExposureSeekBar() {
        try {
            final CameraEngine engine = this.cameraView.getCameraEngine();
            if (engine != null) {
                final CameraEngine.CameraFeatures features = engine.getCameraFeatures();
                if (features != null) {
                    if (features.exposureCompensationSupported) {
                        // The bar runs from 0 to max minus min, and progress is the compensation
                        // minus min. With min -12 and max 12 the bar spans 0 to 24, and progress
                        // 12 means compensation 0.
                        this.exposureSeekBar2.setMax(features.maxExposureCompensation - features.minExposureCompensation);
                        this.exposureSeekBar2.setProgress(engine.getExposureCompensation2() - features.minExposureCompensation);
                        this.exposureSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Holds the engine lock and applies the value only while the
                                // preview runs. A RuntimeException from the camera becomes a
                                // toast.
                                synchronized (engine) {
                                    if (engine.isPreviewRunning()) {
                                        try {
                                            engine.setExposureCompensation(features.minExposureCompensation + progress);
                                        } catch (RuntimeException exception) {
                                            try {
                                                ToastCompat.makeText(CameraPreviewActivity.this, CameraPreviewActivity.this.getResources().getString(R.string.failed_to_adjust_exposure_compensation), 0).show();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                }
                            }

                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            public void onStopTrackingTouch(SeekBar seekBar) {
                                int newValue = seekBar.getProgress();
                                PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                        .putInt("front_camera_exposure", newValue).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit()
                                        .putInt("rear_camera_exposure", newValue).apply();
                                isExposureChanged = true;
                            }
                        });
                        // Returning false leaves the drag to the SeekBar. On the rear camera each
                        // touch shows the bar again with 3000.
                        this.exposureSeekBar2.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                if (glRender.isFrontCamera()) {
                                    return false;
                                } else {
                                    if (isExposureBarShown()) {
                                        hideExposureBar();
                                    }

                                    showExposureBar(3000L);
                                    return false;
                                }
                            }
                        });
                        engine.setExposureCompensation(0);
                    } else {
                        engine.setExposureCompensation(0);
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    private void startTakePictureTimer(long delayMillis) {
        // captureState is 1 while the countdown runs and returns to 0 in takePictureNow.
        // lastActionTime holds the deadline, e.g. now plus 3000 for a 3000 ms delay.
        this.captureState = 1;
        this.lastActionTime = System.currentTimeMillis() + delayMillis;

        // Takes the picture on the UI thread when the countdown ends, unless it was cancelled
        class TakePictureTimerTask extends TimerTask {
            public void run() {
                CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked after the hop to the UI thread, so a countdown that is cleared
                        // before this runs takes no picture.
                        if (CameraPreviewActivity.this.countdownTask != null) {
                            CameraPreviewActivity.this.takePictureNow();
                        }

                    }
                });
            }
        }

        this.countdownTask = new TakePictureTimerTask();
        // All countdowns share the single uiTimer thread.
        this.uiTimer.schedule(this.countdownTask, delayMillis);
    }

    private void takePictureNow() {
        this.captureState = 0;

        if (this.cameraView != null) {
            CameraEngine engine = this.cameraView.getCameraEngine();
            if (engine != null) {
                if (glRender != null && glRender.isFrontCamera()) {
                    // With front flash on, the overlay layer is shown and the brightness reset
                    // before prepareCapture, so the screen is lit when capture begins.
                    if (CameraApplication.isFrontFlashOn) {
                        cameraLayer.setVisibility(View.VISIBLE);
                        resetScreenBrightness();
                    }
                }

                engine.prepareCapture();
            }
        }

    }

    public void flashWhiteOverlay() {
        if (captureView != null) {
            captureView.setVisibility(View.VISIBLE);
            // 0x80 alpha is half opacity. With the view alpha peaking at 1.0, the flash reaches at
            // most half-strength white.
            captureView.setBackgroundColor(0x80FFFFFF);
            RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            RelativeLayout.LayoutParams captureLayoutParams = (RelativeLayout.LayoutParams) captureView.getLayoutParams();
            // Copies the preview's margins and size so the flash covers only the preview area.
            captureLayoutParams.topMargin = previewLayoutParams.topMargin;
            captureLayoutParams.bottomMargin = previewLayoutParams.bottomMargin;
            captureLayoutParams.width = previewLayoutParams.width;
            captureLayoutParams.height = previewLayoutParams.height;
            captureView.setLayoutParams(captureLayoutParams);
        }

        if (this.pulseAnimSet != null) {
            this.pulseAnimSet.cancel();
            this.pulseAnimSet = null;
        }
        this.pulseAnimSet = new AnimatorSet();


        // Alpha goes 0, 0.5, 1, 0.5, 0 over 100 ms, giving one quick pulse. The previous set is
        // cancelled above so pulses do not overlap.
        ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(this.captureView, "alpha", new float[]{0.0F, 0.5F, 1.0F, 0.5F, 0.0F});
        pulseAnimSet.setDuration(100L);
        pulseAnimSet.play(flashAnimator);
        pulseAnimSet.start();
        pulseAnimSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (CameraPreviewActivity.this.captureView != null) {
                    CameraPreviewActivity.this.captureView.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    public void flashBlackOverlay() {
        if (captureView != null) {

            captureView.setVisibility(View.VISIBLE);
            captureView.setBackgroundColor(0x80000000);
            RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            RelativeLayout.LayoutParams captureLayoutParams = (RelativeLayout.LayoutParams) captureView.getLayoutParams();
            captureLayoutParams.topMargin = previewLayoutParams.topMargin;
            captureLayoutParams.bottomMargin = previewLayoutParams.bottomMargin;
            captureLayoutParams.width = previewLayoutParams.width;
            captureLayoutParams.height = previewLayoutParams.height;
            captureView.setLayoutParams(captureLayoutParams);
        }

        if (this.captureFlashAnimator != null) {
            this.captureFlashAnimator.cancel();
            this.captureFlashAnimator = null;
        }
        this.captureFlashAnimator = new AnimatorSet();

        ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(this.captureView, "alpha", new float[]{0.0F, 0.5F, 1.0F, 0.5F, 0.0F});
        this.captureFlashAnimator.setDuration(100L);
        this.captureFlashAnimator.play(flashAnimator);

        captureFlashAnimator.start();

        captureFlashAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (CameraPreviewActivity.this.captureView != null) {
                    CameraPreviewActivity.this.captureView.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Same flash as flashWhiteOverlay, but the loading spinner appears once the flash ends.
     */
    public void flashAndShowLoading() {
        if (captureView != null) {
            captureView.setVisibility(View.VISIBLE);
            captureView.setBackgroundColor(0x80FFFFFF);
            RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            RelativeLayout.LayoutParams captureLayoutParams = (RelativeLayout.LayoutParams) captureView.getLayoutParams();
            captureLayoutParams.topMargin = previewLayoutParams.topMargin;
            captureLayoutParams.bottomMargin = previewLayoutParams.bottomMargin;
            captureLayoutParams.width = previewLayoutParams.width;
            captureLayoutParams.height = previewLayoutParams.height;
            captureView.setLayoutParams(captureLayoutParams);
        }

        if (this.fadeAnimSet != null) {
            this.fadeAnimSet.cancel();
            this.fadeAnimSet = null;
        }
        this.fadeAnimSet = new AnimatorSet();


        ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(this.captureView, "alpha", new float[]{0.0F, 0.5F, 1.0F, 0.5F, 0.0F});
        fadeAnimSet.setDuration(100L);
        fadeAnimSet.play(flashAnimator);

        fadeAnimSet.start();

        fadeAnimSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (CameraPreviewActivity.this.captureView != null) {
                    CameraPreviewActivity.this.captureView.setVisibility(View.INVISIBLE);
                }

                if (CameraPreviewActivity.this.loadingLayout != null) {
                    CameraPreviewActivity.this.loadingLayout.setVisibility(View.VISIBLE);
                }

                if (CameraPreviewActivity.this.rotateLoading != null) {
                    CameraPreviewActivity.this.rotateLoading.start();
                }

            }
        });
    }

    public void hideLoading() {
        // Posted to the UI thread so it can be called from threads other than the main one.
        runOnUiThread(new Runnable() {
            public void run() {
                if (CameraPreviewActivity.this.loadingLayout != null) {
                    CameraPreviewActivity.this.loadingLayout.setVisibility(View.GONE);
                }

                if (CameraPreviewActivity.this.rotateLoading != null) {
                    CameraPreviewActivity.this.rotateLoading.stop();
                }

                if (CameraPreviewActivity.this.fadeAnimSet != null) {
                    CameraPreviewActivity.this.fadeAnimSet.cancel();
                    CameraPreviewActivity.this.fadeAnimSet = null;
                }

            }
        });
    }

    /**
     * Starts, skips or cancels the capture countdown depending on the delay and whether a
     * countdown is running.
     */
    private void onTakePictureClicked() {
        // A press during the countdown cancels it instead of capturing.
        if (isCountdownRunning()) {
            stopCountdown();
            if (cameraView != null) {
                try {
                    ToastCompat.makeText(this, getResources().getString(R.string.cancelled_timer), 0).show();
                } catch (Exception e) {
                }
            }
        } else {
            long delay = getDelayMillis();
            // A zero delay captures at once without entering the countdown state.
            if (delay == 0L) {
                takePictureNow();
            } else {
                startTakePictureTimer(delay);
            }
        }

    }

    // 获取延迟时间（毫秒）
    public long getDelayMillis() {
        String value = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PreferenceKeys.timerKey(), "0");
        try {
            return Integer.parseInt(value) * 1000L;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Runs only while capturing is false, then sets it to true, so a second call before
     * hideBottomPanel does nothing. The lift for the capture button, progress bar, countdown text
     * and filter row depends on the aspect-ratio band and on whether effectScrollView is shown.
     * With it shown, every band uses a value 80 larger, so 157 becomes 237.
     */
    private void showBottomPanel() {
        if (!capturing) {
            float cameraContainerTranslationY;
            cancelToast();
            hideRecordTimeText();
            hideExposureBar();
            cameraContainer.setVisibility(View.VISIBLE);
            cameraContainer.animate().setDuration(250).translationY(0);
            capturing = true;
            if (colorTemperatureButton.isSelected()) {
                findViewById(R.id.sb_color_temperature).setVisibility(View.INVISIBLE);
            }
            colorTemperatureButton.setVisibility(View.INVISIBLE);
            beautyButton.setVisibility(View.INVISIBLE);
            filterButton2.setVisibility(View.INVISIBLE);
            galleryThumbnail.setVisibility(View.INVISIBLE);
            stickerButton.setVisibility(View.INVISIBLE);
            galleryThumbnail2.setVisibility(View.INVISIBLE);
            ratioButton.setVisibility(View.INVISIBLE);
            if (glRender != null && glRender.isFrontCamera() && flashButton2 != null && flashButton2.isSelected()) {
                exposureSeekBar2.setVisibility(View.INVISIBLE);
                exposureButton.setVisibility(View.INVISIBLE);
                exposureIconLeft.setVisibility(View.INVISIBLE);
                exposureIconRight.setVisibility(View.INVISIBLE);
            }
            // A null effectScrollView counts as hidden and takes the smaller offsets.
            if (effectScrollView == null || effectScrollView.getVisibility() != View.VISIBLE) {
                // The bands are checked in order: above 2.05, above 1.9 up to 2.05, above 1.8,
                // above 1.52, then the rest. The two tallest bands add 10 on a full-screen device
                // with a visible navigation bar. The band above 1.8 looks only at the navigation
                // bar and adds 46 when it is visible.
                if (screenAspectRatio > 2.05) {
                    if (ScreenUtils.isFullScreenDevice(this) && ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(167);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(157);
                    }
                } else if (screenAspectRatio > 1.9 && screenAspectRatio <= 2.05) {
                    if (ScreenUtils.isFullScreenDevice(this) && ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(157);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(147);
                    }
                } else if (screenAspectRatio > 1.8) {
                    if (ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(158);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(112);
                    }
                } else if (screenAspectRatio > 1.52) {
                    cameraContainerTranslationY = -ConvertUtils.dp2px(167);
                } else {
                    cameraContainerTranslationY = -ConvertUtils.dp2px(187);
                }
            } else {
                if (screenAspectRatio > 2.05) {
                    if (ScreenUtils.isFullScreenDevice(this) && ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(247);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(237);
                    }
                } else if (screenAspectRatio > 1.9 && screenAspectRatio <= 2.05) {
                    if (ScreenUtils.isFullScreenDevice(this) && ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(237);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(227);
                    }
                } else if (screenAspectRatio > 1.8) {
                    if (ScreenUtils.navigationBarVisible) {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(238);
                    } else {
                        cameraContainerTranslationY = -ConvertUtils.dp2px(192);
                    }
                } else if (screenAspectRatio > 1.52) {
                    cameraContainerTranslationY = -ConvertUtils.dp2px(247);
                } else {
                    cameraContainerTranslationY = -ConvertUtils.dp2px(267);
                }
            }
            // Cancels the capture button's running animation, so a half-finished hide does not
            // keep moving it while the new translation starts. The other views are not cancelled.
            takePhotoButton.animate().cancel();
            // startListener is attached to both the button and the progress bar animators, so it
            // receives callbacks from each.
            takePhotoButton.animate().setListener(startListener).translationY(cameraContainerTranslationY).scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
            takePhotoButton.setActive(false);
            recordProgressBar.animate().setListener(startListener).translationY(cameraContainerTranslationY).scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
            countdownText.animate().translationY(cameraContainerTranslationY).setDuration(250).start();
            if (randomFilterButton.getVisibility() == View.VISIBLE) {
                // When filterButton is visible, the second gallery thumbnail sits a further 45 dp
                // higher. Duration 0 moves it at once instead of sliding.
                galleryThumbnail2.animate().translationY(cameraContainerTranslationY - DensityUtil.dpToPx(this, 45)).setDuration(0).start();
            } else {
                galleryThumbnail2.animate().translationY(cameraContainerTranslationY).setDuration(0).start();
            }
            findViewById(R.id.filter_auxiliary_layout).animate().translationY(cameraContainerTranslationY).setDuration(0).start();
        }
    }

    /**
     * Mirrors showBottomPanel. It runs only while capturing is true, puts the moved views back to
     * translation 0 and scale 1, and clears the sticker selection.
     */
    private void hideBottomPanel() {
        if (capturing) {
            if (isHideGalleryPending()) {
                cancelHideGallery();
            }
            cameraContainer.animate().setDuration(250).translationY(ScreenUtils.getScreenHeight());
            cameraContainer.setVisibility(View.GONE);
            capturing = false;
            if (colorTemperatureButton.isSelected()) {
                findViewById(R.id.sb_color_temperature).setVisibility(View.VISIBLE);
            }
            // Food mode brings back the color temperature button in place of the beauty button.
            if (isFoodOn()) {
                colorTemperatureButton.setVisibility(View.VISIBLE);
            } else {
                beautyButton.setVisibility(View.VISIBLE);
            }
            if (glRender != null && glRender.isFrontCamera() && flashButton2 != null && flashButton2.isSelected()) {
                exposureSeekBar2.setVisibility(View.VISIBLE);
                exposureButton.setVisibility(View.INVISIBLE);
                exposureIconLeft.setVisibility(View.VISIBLE);
                exposureIconRight.setVisibility(View.VISIBLE);
            }
            filterButton2.setVisibility(View.VISIBLE);
            galleryThumbnail.setVisibility(View.VISIBLE);
            if (beautyEnabled || isFoodOn()) {
                stickerButton.setVisibility(View.INVISIBLE);
            } else {
                stickerButton.setVisibility(View.INVISIBLE);
            }
            galleryThumbnail2.setVisibility(View.VISIBLE);
            // ratioButton is restored only in collage mode. Outside it, the button stays INVISIBLE
            // as showBottomPanel left it.
            if (isCollageMode && ratioButton != null) {
                ratioButton.setVisibility(View.VISIBLE);
            }
            aspectButtonFrame.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.INVISIBLE);
            randomFilterButton.setVisibility(View.INVISIBLE);
            takePhotoButton.animate().cancel();
            takePhotoButton.animate().setListener(endListener).translationY(0).scaleX(1).scaleY(1).setDuration(250).start();
            recordProgressBar.animate().setListener(endListener).translationY(0).scaleX(1).scaleY(1).setDuration(250).start();
            countdownText.animate().translationY(0).setDuration(250).start();
            galleryThumbnail2.animate().translationY(0).setDuration(0).start();
            stickerAdapter.clearSelection();
            // Must follow capturing = false above, because adjustFilterLayoutOffset does nothing
            // while capturing is true.
            adjustFilterLayoutOffset();
        }
    }

    /**
     * Places filter_auxiliary_layout by the gap between the tpb and bottom_bar top margins, plus a
     * band constant. With a tpb top margin of 900 and a bottom_bar margin of 700 the gap is 200.
     * In the tallest band, on a full-screen device with a hidden navigation bar, the offset is
     * then -200 - ConvertUtils.dp2px(62). There is no 1.52 band here: every ratio of 1.8 or below uses
     * 54.
     */
    private void adjustFilterLayoutOffset() {
        if (!capturing) {
            RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) findViewById(R.id.bottom_bar).getLayoutParams();
            RelativeLayout.LayoutParams tpbParams = (RelativeLayout.LayoutParams) findViewById(R.id.tpb).getLayoutParams();
            float translationY;
            if (screenAspectRatio > 2.05) {
                if (ScreenUtils.isFullScreenDevice(this) && !ScreenUtils.navigationBarVisible) {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.dp2px(62);
                } else {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.dp2px(63);
                }
            } else if (screenAspectRatio > 1.9 && screenAspectRatio <= 2.05) {
                if (ScreenUtils.isFullScreenDevice(this) && !ScreenUtils.navigationBarVisible) {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.dp2px(62);
                } else {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.dp2px(63);
                }
            } else if (screenAspectRatio > 1.8) {
                if (ScreenUtils.navigationBarVisible) {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.dp2px(70);
                } else {
                    translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.dp2px(70);
                }
            } else {
                translationY = -(tpbParams.topMargin - bottomBarParams.topMargin) - ConvertUtils.dp2px(54);
            }
            findViewById(R.id.filter_auxiliary_layout).animate().translationY(translationY).setDuration(0).start();
        }
    }

    /**
     * Sensor removal and analytics happen at once, and the rest of the teardown waits 200 ms on
     * the decor view. focusLocked and exposureLocked are static and are cleared immediately,
     * before that runnable runs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
        }
        MobclickAgent.onPageEnd("CameraPreviewActivity");
        MobclickAgent.onPause(this);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSleepTimer();
                try {
                    if (orientationListener != null) {
                        orientationListener.disable();
                    }
                } catch (Exception e) {
                }
                if (cameraView != null) {
                    cameraView.onPause();
                }
                // Video is stopped only when the preview is ready and isFlashEnabled is set.
                if (isPreviewReady() && isFlashEnabled) {
                    stopRecordingVideo();
                }
                if (isHideGalleryPending()) {
                    cancelHideGallery();
                }
                if (isExposureBarShown()) {
                    hideExposureBar();
                }
                if (isTimerPending()) {
                    cancelDelayedTask();
                }
                if (exposureButton.isSelected()) {
                    unlockExposure();
                }
                if (moreButton.isSelected()) {
                    hideMorePanel();
                }
                hideCollageBackground();
                if (onlineEffectAdapter != null) {
                    onlineEffectAdapter.resetDownloadStates();
                }
                if (onlineGlassesAdapter != null) {
                    onlineGlassesAdapter.refreshDownloadStates();
                }
                if (onlineScenesAdapter != null) {
                    onlineScenesAdapter.cancelAllDownloads();
                }
                if (onlineFrameAdapter != null) {
                    onlineFrameAdapter.cancelPendingDownloads();
                }
                if (onlineNewAdapter != null) {
                    onlineNewAdapter.cancelDownloads();
                }
                if (onlineSummerAdapter != null) {
                    onlineSummerAdapter.resetDownloads();
                }
                if (stickerTabAdapter != null) {
                    stickerTabAdapter.clearPendingDownloads();
                }
            }
        }, 200);
        focusLocked = false;
        exposureLocked = false;
    }

    /**
     * Sensor registration and analytics happen at once. Camera resume and the UI refresh wait 200
     * ms, matching the delay in onPause. Everything in that runnable shares one try, so the first
     * exception skips all later steps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
        }
        MobclickAgent.onPageStart("CameraPreviewActivity");
        MobclickAgent.onResume(this);
        try {
            refreshGalleryThumbnail();
        } catch (Exception e) {
        }
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (orientationListener != null) {
                        orientationListener.enable();
                    }
                    if (cameraView != null) {
                        cameraView.onResume();
                    }
                    mainUi.refreshLayout();
                    // Flash mode is applied or restored only outside collage mode. Food mode takes
                    // applyFlashMode.
                    if (!isCollageMode) {
                        if (isFoodOn()) {
                            applyFlashMode();
                        } else {
                            restoreFlashMode();
                        }
                    }
                    applyExposureCompensation();
                    if (!isCollageMode) {
                        mainUi.updateRatioButtons();
                    }
                    // The exposure slider and panel reset run only when pro mode is on.
                    if (isProOn()) {
                        initExposureSlider();
                        resetPanels();
                    }
                    if (glRender != null) {
                        if (glRender.isFrontCamera()) {
                            if (switchCameraButton != null) {
                                switchCameraButton.setImageResource(R.drawable.ic_switch_camera_sel);
                            }
                        } else {
                            if (switchCameraButton != null) {
                                switchCameraButton.setImageResource(R.drawable.ic_switch_camera);
                            }
                        }
                    }
                    refreshSettingValues();
                    startSleepTimer();
                    if (filterAdapter != null) {
                        filterAdapter.notifyDataSetChanged();
                    }
                    updateVideoSizeIcons();
                } catch (Exception e) {
                }
            }
        }, 200);
        // This flag is reset on each resume. onStop acts on it only if something set it to true
        // after this point, while the activity was in front.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("share_to_get_sticker", false).apply();
        // Both branches rebuild deleteEffectNames the same way. It starts with "delete", then
        // every file name in the online effect directory, then "null" entries until the list holds
        // 20. With 5 files that is 1 + 5 + 14 = 20 entries. With 19 or more files no padding is
        // added and the list grows past 20. Only this branch goes on to restore or clear the
        // selection.
        boolean showFlag = beautyPanelShown;
        try {
            if (showFlag) {
                deleteEffectNames.clear();
                deleteEffectNames.add("delete");
                File dir = new File(DemoConstants.getOnlineEffectDir());
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files.length > 0) {
                        for (int j = 0; j < files.length; j++) {
                            deleteEffectNames.add(files[j].getName());
                        }
                    }
                }
                // 不足 20 项时用 "null" 占位
                if (deleteEffectNames.size() < 20) {
                    int diff = 20 - deleteEffectNames.size();
                    for (int m = 0; m < diff; m++) {
                        deleteEffectNames.add("null");
                    }
                }
                downloadAdapter.setItems(deleteEffectNames);
                int count = deleteEffectNames.size();
                if (count > 0) {
                    boolean found = false;
                    for (int k = 0; k < count; k++) {
                        // This is a substring test on each entry, so any entry whose name merely
                        // contains selectedOnlineEffect.name counts as found. A null
                        // selectedOnlineEffect leaves found false, and every selection is then
                        // cleared below.
                        if (selectedOnlineEffect != null && deleteEffectNames.get(k).contains(selectedOnlineEffect.name)) {
                            found = true;
                        }
                    }
                    // No entry matches the selected online effect. The aspect frame click is
                    // replayed, and every online adapter and the download adapter drop their
                    // selection. If one of these calls throws, the catch below swallows it and the
                    // remaining clears are skipped.
                    if (!found) {
                        aspectButtonFrame.performClick();
                        onlineGlassesAdapter.clearSelection();
                        onlineScenesAdapter.clearSelection();
                        onlineFrameAdapter.clearSelection();
                        onlineNewAdapter.clearSelection();
                        onlineSummerAdapter.clearSelection();
                        downloadAdapter.clearSelection();
                    } else {
                        // Selects the first matching position. Later entries that also contain the
                        // name are ignored.
                        for (int k = 0; k < count; k++) {
                            if (selectedOnlineEffect != null && deleteEffectNames.get(k).contains(selectedOnlineEffect.name)) {
                                downloadAdapter.setSelectedPosition(k);
                                break;
                            }
                        }
                    }
                } else {
                    aspectButtonFrame.performClick();
                    onlineGlassesAdapter.clearSelection();
                    onlineScenesAdapter.clearSelection();
                    onlineFrameAdapter.clearSelection();
                    onlineNewAdapter.clearSelection();
                    onlineSummerAdapter.clearSelection();
                    downloadAdapter.clearSelection();
                }
            } else {
                // The selection is dropped before the list is rebuilt, and nothing in this branch
                // sets it again.
                downloadAdapter.clearSelection();
                deleteEffectNames.clear();
                deleteEffectNames.add("delete");
                File dir = new File(DemoConstants.getOnlineEffectDir());
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files.length > 0) {
                        for (int j = 0; j < files.length; j++) {
                            deleteEffectNames.add(files[j].getName());
                        }
                    }
                }
                if (deleteEffectNames.size() < 20) {
                    int diff = 20 - deleteEffectNames.size();
                    for (int i1 = 0; i1 < diff; i1++) {
                        deleteEffectNames.add("null");
                    }
                }
                downloadAdapter.setItems(deleteEffectNames);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flash controls are hidden only for the front camera in pro mode. Any exception, such as a
     * null glRender in that mode, leaves the layout as it was.
     */
    private void updateFlashLayoutVisibility() {
        try {
            if (isProOn()) {
                if (glRender.isFrontCamera()) {
                    findViewById(R.id.flash_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.flash_layout).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.flash_layout).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * When the share flag was set since the last resume, the current effect tag is cleared and the
     * share dialog is suppressed. The floating button position is saved on every stop, as two
     * separate apply() calls.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("share_to_get_sticker", false)) {
            currentEffectTag = "";
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("not_show_share_dialog", true).apply();
        }
        FloatingCameraButton fcb = findViewById(R.id.floating_camera_button);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("float_button_position_x", fcb.getFloatButtonPositionX()).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("float_button_position_y", fcb.getFloatButtonPositionY()).apply();
    }

    /**
     * The finish_onepixel_activity broadcast goes out 1500 ms after every focus change, whether
     * focus is gained or lost. Permissions are requested and the navigation bar state is refreshed
     * only on gain.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent finishIntent = new Intent("finish_onepixel_activity");
                    sendBroadcast(finishIntent);
                }
            }, 1500);
        } catch (Exception e) {
        }
        if (hasFocus) {
            requestCameraPermissions();
            // Stored in the static ScreenUtils.navigationBarVisible, which the offset tables in
            // showBottomPanel and adjustFilterLayoutOffset read. They use the last value seen on
            // focus gain.
            ScreenUtils.navigationBarVisible = ScreenUtils.isNavigationBarVisible(this);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraHintLayout != null) {
                        // The hint is hidden 250 ms later for the default rear camera setting and
                        // 750 ms later otherwise, about 450 or 950 ms after focus is gained. A
                        // missing preference counts as rear.
                        String cameraKey = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getString(PreferenceKeys.defaultCameraKey(), "default_rear_camera");
                        if (cameraKey.equals("default_rear_camera")) {
                            cameraHintLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraHintLayout.setVisibility(View.GONE);
                                }
                            }, 250);
                        } else {
                            cameraHintLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraHintLayout.setVisibility(View.GONE);
                                }
                            }, 750);
                        }
                    }
                    if (ScreenUtils.navigationBarVisible && Build.VERSION.SDK_INT >= 21) {
                        BarUtils.setStatusBarColor(CameraPreviewActivity.this, getResources().getColor(R.color.primary_background));
                    }
                }
            }, 200);
        }
    }

    /**
     * Loads the saved flash mode, updates its icon and applies it to the camera 700 ms later. An
     * unsupported mode skips everything, and any exception is dropped with flashMode left as read.
     */
    private void restoreFlashMode() {
        try {

            flashMode = PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceKeys.getFlashPreferenceKey(), "flash_off");


            if (cameraView != null && cameraView.hasSupportedFeature(flashMode)) {
                Map<String, Integer> flashIconMap = createFlashIconMap();

                if (flashButton != null) {
                    // Every supported mode needs an entry in the icon map. A missing entry fails
                    // unboxing, and the catch below then skips the delayed apply.
                    flashButton.setImageResource(flashIconMap.get(flashMode));
                }

                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Support is checked again when the task runs because the camera may have
                        // switched during the 700 ms wait.
                        if (cameraView != null && cameraView.hasSupportedFeature(flashMode)) {
                            CameraEngine cameraEngine = cameraView.getCameraEngine();
                            if (cameraEngine != null) {
                                cameraEngine.setFlashMode(flashMode);
                            }
                        }
                    }
                }, 700);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Restores the saved exposure offset for the active camera, counted in steps above the
     * camera's minimum compensation. Does nothing while glRender is null, and the camera work is
     * deferred by 200 ms.
     */
    private void applyExposureCompensation() {
        if (glRender != null) {
            if (glRender.isFrontCamera()) {
                // A saved offset of 0 is read the same as no saved value, so the front LED path
                // applies 6 instead of 0.
                final int frontCameraExposure = PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "front_camera_exposure", 0);

                frontFlashMode = PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceKeys.frontFlashModeKey(), "front_flash_off");
                // Only the LED mode schedules an exposure change. Flash on and flash off just
                // record the state and set the icon. An unknown stored mode changes neither.
                if (frontFlashMode.equals("front_flash_off")) {
                    CameraApplication.isFrontFlashOn = false;
                    flashButton2.setImageResource(R.drawable.ic_flash_off);
                } else if (frontFlashMode.equals("front_flash_on")) {
                    CameraApplication.isFrontFlashOn = true;
                    flashButton2.setImageResource(R.drawable.ic_flash_on);
                } else if (frontFlashMode.equals("front_led_on")) {
                    CameraApplication.isFrontFlashOn = false;
                    flashButton2.setImageResource(R.drawable.ic_led_on);

                    // This runs 200 ms later on the UI thread and reads the camera again then,
                    // since it may have been replaced or closed during the wait.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cameraView != null) {
                                CameraEngine cameraEngine = cameraView.getCameraEngine();
                                if (cameraEngine != null) {
                                    CameraEngine.CameraFeatures cameraFeatures = cameraEngine.getCameraFeatures();
                                    if (cameraFeatures != null) {
                                        // No saved value: the front LED mode starts six steps above the minimum
                                        if (frontCameraExposure == 0) {
                                            // The open check and the set run under the engine's
                                            // monitor. Code that closes the camera while holding
                                            // the same lock cannot run between them.
                                            synchronized (cameraEngine) {
                                                if (cameraEngine.isPreviewRunning()) {
                                                    try {
                                                        cameraEngine.setExposureCompensation(cameraFeatures.minExposureCompensation + 6);

                                                    } catch (final RuntimeException e) {

                                                        try {
                                                            ToastCompat.makeText(CameraPreviewActivity.this, getResources()
                                                                            .getString(R.string.failed_to_adjust_exposure_compensation),
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
                                                        } catch (Exception e2) {
                                                        }
                                                    }
                                                }
                                            }
                                            // The seek bar holds the offset from minExposure, not
                                            // the absolute value. Progress 6 matches minExposure +
                                            // 6 above.
                                            exposureSeekBar2.setProgress(6);
                                        } else {
                                            synchronized (cameraEngine) {
                                                if (cameraEngine.isPreviewRunning()) {
                                                    try {
                                                        // For example, with minExposure -12 and a saved
                                                        // offset of 8, exposure is set to -4 and the seek
                                                        // bar to 8.
                                                        cameraEngine.setExposureCompensation(cameraFeatures.minExposureCompensation + frontCameraExposure);
                                                    } catch (final RuntimeException e) {

                                                        try {
                                                            ToastCompat.makeText(CameraPreviewActivity.this, getResources()
                                                                            .getString(R.string.failed_to_adjust_exposure_compensation),
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
                                                        } catch (Exception e2) {
                                                        }

                                                    }
                                                }
                                            }
                                            exposureSeekBar2.setProgress(frontCameraExposure);
                                        }
                                    }

                                    // These view changes run even when no camera features are
                                    // available. In that case the exposure controls appear without
                                    // any exposure being applied.
                                    flashButton2.setSelected(true);
                                    flashButton2.setImageResource(R.drawable.ic_led_on);
                                    exposureSeekBar2.setVisibility(View.VISIBLE);
                                    exposureButton.setVisibility(View.INVISIBLE);
                                    exposureIconLeft.setVisibility(View.VISIBLE);
                                    exposureIconRight.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, 200);
                }
            } else {
                // The rear path ignores the flash preference. A saved offset of 0 again counts as
                // unset and becomes 4.
                final int rearCameraExposure = PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "rear_camera_exposure", 0);

                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraView != null) {
                            CameraEngine cameraEngine = cameraView.getCameraEngine();
                            if (cameraEngine != null) {

                                CameraEngine.CameraFeatures cameraFeatures = cameraEngine.getCameraFeatures();
                                // Rear exposure is reapplied only once isExposureChanged is set.
                                // onDestroy clears it.
                                if (cameraFeatures != null && isExposureChanged) {

                                    // No saved value: the rear camera starts four steps above the minimum
                                    if (rearCameraExposure == 0) {

                                        synchronized (cameraEngine) {
                                            if (cameraEngine.isPreviewRunning()) {
                                                try {
                                                    cameraEngine.setExposureCompensation(cameraFeatures.minExposureCompensation + 4);
                                                } catch (final RuntimeException e) {

                                                    try {
                                                        ToastCompat.makeText(CameraPreviewActivity.this, getResources()
                                                                        .getString(R.string.failed_to_adjust_exposure_compensation),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    } catch (Exception e2) {
                                                    }

                                                }
                                            }
                                        }
                                        exposureSeekBar2.setProgress(4);
                                    } else {
                                        synchronized (cameraEngine) {
                                            if (cameraEngine.isPreviewRunning()) {
                                                try {
                                                    cameraEngine.setExposureCompensation(cameraFeatures.minExposureCompensation + rearCameraExposure);
                                                } catch (final RuntimeException e) {

                                                    try {
                                                        ToastCompat.makeText(CameraPreviewActivity.this, getResources()
                                                                        .getString(R.string.failed_to_adjust_exposure_compensation),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    } catch (Exception e2) {
                                                    }

                                                }
                                            }
                                        }
                                        exposureSeekBar2.setProgress(rearCameraExposure);
                                    }
                                }
                            }
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Same delayed apply as restoreFlashMode, but with the current flashMode and without touching
     * the icon or preferences.
     */
    private void applyFlashMode() {
        try {
            if (cameraView != null && cameraView.hasSupportedFeature(flashMode)) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraView != null && cameraView.hasSupportedFeature(flashMode)) {
                            CameraEngine cameraEngine = cameraView.getCameraEngine();
                            if (cameraEngine != null) {
                                cameraEngine.setFlashMode(flashMode);
                            }
                        }
                    }
                }, 700);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops the preview before releasing the camera and view, then drops the filters and the
     * static state. Static fields outlive this activity, so they are reset here for the next
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (actionReceiver != null) unregisterReceiver(actionReceiver);

        if (cameraView != null) {
            cameraView.getCameraEngine().stopPreview();
            cameraView.getCameraEngine().releaseCamera();
            cameraView.release();
        }

        releasePipeline();

        AudioFocusCore.release();
        lastX = 0;
        exposureValue = 0;
        if (uiHandler != null) {
            // A null token removes every pending callback and message on this handler, so
            // timerRunnable cannot run after destroy.
            uiHandler.removeCallbacksAndMessages(null);

        }

        // Cancels all outstanding OkGo requests, not only those started by this screen.
        OkGo.getInstance().cancelAll();
        selectSkinMode();
        recordProgress = 0;
        isExposureChanged = false;
        // Clears the static reference so the destroyed activity is no longer reachable through it.
        instance = null;

        accelX = 0.0F;
        accelY = 0.0F;
        accelZ = 0.0F;
        focusRectBottom = 0.0F;
        // Set to null here although it starts as an empty string, so readers after destroy must
        // handle both.
        currentEffectTag = null;
        CameraApplication.previewActive = false;

        if (glRootView != null) {
            glRootView.setOnSpreadHeightListener(null);

        }
        System.gc();
        Runtime.getRuntime().gc();
        System.gc();
        Runtime.getRuntime().gc();
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Can be called from any thread. The toast is always shown on the UI thread, and any failure
     * is ignored.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ToastCompat.makeText(CameraPreviewActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Stops the direction detector before the face wrapper is released. Afterwards faceWrapper is
     * null, so the apply methods build a group but never install it. filterGroup stays null until
     * initPipeline runs again.
     */
    private void releaseFilters() {
        if (directionDetector != null) {
            directionDetector.stop();
            directionDetector = null;
        }
        if (faceWrapper != null) {
            faceWrapper.release();
            faceWrapper = null;
        }
        filterGroup = null;
    }

    /**
     * Type -1 makes createFilterGroup return only the passthrough filter. directionDetector is
     * read whenever faceWrapper exists; initPipeline creates both and releaseFilters clears both.
     */
    private void applyPassthroughFilter() {
        final HardCodeData.EffectItem effect = new HardCodeData.EffectItem("none", -1, "none", "passthrough");
        GPUImageFilterGroupBase data = createFilterGroup(effect.index, DemoConstants.getLocalEffectDir() + "/" + effect.fileName);
        data.setGroupStateChangedListener(this);
        if (faceWrapper != null) {
            filterGroup = data;
            filterGroup.setDirection(directionDetector.getOrientation());
            faceWrapper.setFilterGroup(filterGroup);
        }
        // The beauty level is capped at 5 before it reaches the renderer, since
        // onGroupStateChanged may have stored a larger value.
        if (beautyLevel2 > 5) {
            beautyLevel2 = 5;
        }
        if (faceWrapper != null && faceWrapper.getRender() != null) {
            faceWrapper.getRender().setBeautifyLevel(CameraPreviewActivity.this, beautyLevel2);
        }
    }

    private void applyEffect(final HardCodeData.EffectItem effect) {
        // Selecting "none" keeps the previous selectedEffect and only clears the online and beauty
        // selections.
        if (!effect.name.equals("none")) {
            selectedEffect = effect;
            selectedOnlineEffect = null;
            selectedBeautyEffect = null;
            // the effect's filters follow the face: detection runs until resetAllEffects
            glRender.startFaceDetection();
            CameraApplication.effectEnabled = true;
        } else {
            selectedOnlineEffect = null;
            selectedBeautyEffect = null;
        }
        GPUImageFilterGroupBase data = createFilterGroup(effect.index, DemoConstants.getLocalEffectDir() + "/" + effect.fileName);
        data.setGroupStateChangedListener(this);
        if (faceWrapper != null) {
            filterGroup = data;
            filterGroup.setDirection(directionDetector.getOrientation());
            faceWrapper.setFilterGroup(filterGroup);
        }
        if (beautyLevel2 > 5) {
            beautyLevel2 = 5;
        }
        if (faceWrapper != null && faceWrapper.getRender() != null) {
            faceWrapper.getRender().setBeautifyLevel(CameraPreviewActivity.this, beautyLevel2);
        }


    }

    private void applyOnlineEffect(HardCodeData.EffectOnLineItem effect) {
        selectedOnlineEffect = effect;
        selectedEffect = null;
        selectedBeautyEffect = null;
        // Unlike applyEffect, an online effect also clears currentEffect.
        currentEffect = null;
        glRender.startFaceDetection();
        CameraApplication.effectEnabled = true;
        GPUImageFilterGroupBase data = createFilterGroup(effect.index, DemoConstants.getOnlineEffectDir() + "/" + effect.zipFile);
        data.setGroupStateChangedListener(this);
        if (faceWrapper != null) {
            filterGroup = data;
            filterGroup.setDirection(directionDetector.getOrientation());
            faceWrapper.setFilterGroup(filterGroup);
        }

        if (beautyLevel2 > 5) {
            beautyLevel2 = 5;
        }
        if (faceWrapper != null && faceWrapper.getRender() != null) {
            faceWrapper.getRender().setBeautifyLevel(CameraPreviewActivity.this, beautyLevel2);
        }

    }

    /**
     * Resets the renderer before setting the level. It runs on a background thread from
     * initPipeline, returns quietly if the wrapper or renderer is not ready, and drops any
     * exception.
     */
    private void applyBeautyLevel() {
        try {
            if (faceWrapper == null) {
                return;
            }
            GLRender render;
            render = faceWrapper.getRender();
            if (render == null) {
                return;
            }
            render.pauseFaceDetection();
            render.setBeautifyLevel(CameraPreviewActivity.this, beautyLevel2);


        } catch (Exception ignored) {
        }
    }

    /**
     * Every group starts with one passthrough GPUImageFilter. A negative type, an unknown type, or
     * an IOException or JSONException while reading the effect files all return that
     * passthrough-only group, never null.
     */
    protected GPUImageFilterGroupBase createFilterGroup(int type, String jsonFolder) {
        GPUImageFilterGroupBase newfilterGroup = new GPUImageFilterGroup();
        newfilterGroup.addFilter(new GPUImageFilter());
        if (type < 0)
            return newfilterGroup;
        try {
            switch (type) {
                case 0:
                {
                    ChangeFaceInfo info = FilterFactory.readChangeFaceInfo(jsonFolder);
                    ChangeFaceNet net = new ChangeFaceNet(jsonFolder, info);
                    newfilterGroup.addFilter(net);
                    break;
                }
                case 1:
                {
                    DynamicStickerData info = FilterFactory.readDynamicStickerData(jsonFolder);
                    DynamicStickerMulti network = new DynamicStickerMulti(jsonFolder, info);
                    newfilterGroup.addFilter(network);
                    break;
                }
                case 2:
                {
                    SwitchFaceInfo info = FilterFactory.readSwitchFaceInfo(jsonFolder);
                    SwitchFaceNet net = new SwitchFaceNet(jsonFolder, info);
                    newfilterGroup.addFilter(net);
                    break;
                }
                case 3:
                    // A multi-section effect replaces the group and gets its own passthrough filter
                    MultiSectionInfo sectionInfo = FilterFactory.readMultiSectionInfo(jsonFolder);
                    // The info is read before the group is replaced, so a read failure still
                    // returns the plain group built above.
                    newfilterGroup = new GPUImageMultiSectionGroup(jsonFolder, sectionInfo);
                    newfilterGroup.addFilter(new GPUImageFilter());
                    break;
                case 4:
                {
                    MultiTriangleInfo multiTriangleInfo = FilterFactory.readMultiTriangleInfo(jsonFolder);
                    DrawMultiTriangleNet drawMultiTriangleNet = new DrawMultiTriangleNet(jsonFolder,
                            multiTriangleInfo);
                    newfilterGroup.addFilter(drawMultiTriangleNet);
                    break;
                }
                // Types 5 and 6 read no files, so jsonFolder is not used for them.
                case 5:
                    newfilterGroup.addFilter(new TwoPeopleSwitch());
                    break;

                case 6:
                    newfilterGroup.addFilter(new CloneFaceFilter());
                    break;
                default:
                    break;
            }
        } catch (IOException | JSONException e) {
            return newfilterGroup;
        }

        return newfilterGroup;
    }

    /**
     * cameraView, its engine and glRender must already be set. The detector is created once and
     * reused across calls.
     */
    protected void initPipeline() {
        AudioFocusCore.init(CameraApplication.getInstance());
        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(new GPUImageFilter());

        if (directionDetector == null) {
            directionDetector = new DirectionDetector(this.getApplicationContext(),
                    false);
            directionDetector.start();
        }

        faceWrapper = new FaceWrapper(this,
                glRender);
        faceWrapper.setDirectionDetector(directionDetector);

        faceWrapper.getRender().setRotationDegrees(cameraView.getCameraEngine().getCameraOrientation(), glRender.isFrontCamera(), false);
        // Both branches start with the passthrough effect. The effect lists are loaded only when
        // none are cached yet.
        if (HardCodeData.effectItems != null && HardCodeData.effectItems.size() > 0) {
            applyEffect(new HardCodeData.EffectItem("none", -1, "none", "passthrough"));
        } else {
            applyEffect(new HardCodeData.EffectItem("none", -1, "none", "passthrough"));
            HardCodeData.initEffectItems();
            HardCodeData.initBeautyEffectItems();
        }
        // The beauty level is applied off the UI thread at background priority.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                applyBeautyLevel();
            }
        });

        thread.start();
    }

    protected void releasePipeline() {
        releaseFilters();
    }

    /**
     * The level is stored without the cap of 5. The cap is applied the next time an effect is
     * built.
     */
    @Override
    public void onGroupStateChanged(int beautyLevel, String faceMode, int force) {
        beautyLevel2 = beautyLevel;
        if (faceWrapper != null && faceWrapper.getRender() != null) {
            faceWrapper.getRender().setBeautifyLevel(CameraPreviewActivity.this, beautyLevel2);
        }
        if (faceMode != null) {
            // Only "no_need_face" and "need_face" change the flag. Null or any other value leaves
            // it as it was.
            if (faceMode.equals("no_need_face")) {

                CameraApplication.faceNotRequired = true;

                if (glRootView != null) {
                    // The task is queued on the GL thread first, so the aspect change reaches the
                    // UI thread only after GL events queued before it.
                    glRootView.queueEvent(new Runnable() {
                        @Override
                        public void run() {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCollageMode) {
                                        setAspectRatio("fs", 0);
                                        settingsButton.setImageResource(R.drawable.ic_ratio_fs);

                                        sendBroadcast(new Intent("update_fs_btn_state"));

                                        ratioButton.setVisibility(View.INVISIBLE);
                                        hideCollageBackground();
                                    } else {
                                        setAspectRatio("fs", 0);
                                        settingsButton.setImageResource(R.drawable.ic_ratio_fs);

                                        sendBroadcast(new Intent("update_fs_btn_state"));
                                    }
                                }
                            });
                        }
                    });

                }

            } else if (faceMode.equals("need_face")) {
                CameraApplication.faceNotRequired = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only while no preference fragment is shown; otherwise default
        // handling runs. Each press closes one layer: collage background, then bottom sheet, then
        // the more panel, then the bottom panel while capturing, or else the activity itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final MyPreferenceFragment photoFragment = getPreferenceFragment();
            View collageBackgroundView = findViewById(R.id.rl_collage_bg);
            if (photoFragment == null) {
                if (capturing) {
                    if (collageBackgroundView.getVisibility() == View.VISIBLE) {
                        // settingValues needs at least 13 entries. The bottom bar comes back only
                        // when pro, food or night mode is on.
                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                        collageBackgroundView.setVisibility(View.GONE);
                    } else {

                        if (bottomSheet.getVisibility() == View.VISIBLE) {

                            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }

                            bottomSheet.setVisibility(View.GONE);
                        } else {
                            if (moreButton.isSelected()) {

                                hideMorePanel();
                            } else {
                                hideBottomPanel();
                            }
                        }
                    }
                } else {
                    if (collageBackgroundView.getVisibility() == View.VISIBLE) {
                        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }

                        collageBackgroundView.setVisibility(View.GONE);
                    } else {

                        if (bottomSheet.getVisibility() == View.VISIBLE) {

                            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                            bottomSheet.setVisibility(View.GONE);
                        } else {
                            if (moreButton.isSelected()) {
                                hideMorePanel();
                            } else {

                                finish();
                                overridePendingTransition(0, R.anim.activity_out);

                            }
                        }

                    }
                }
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume keys are always consumed, so the system volume changes only through the
            // volume_system_volume option.
            String volumeKeyConfig = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_volume", "volume_take_pictures");


            if (volumeKeyConfig != null) {
                if (volumeKeyConfig.equals("volume_take_pictures")) {
                    handleShutter();
                } else if (volumeKeyConfig.equals("volume_record_video")) {
                    if (isVideoMode) {

                        toggleRecording();
                    } else {
                        toggleCaptureMode();
                    }
                } else if (volumeKeyConfig.equals("volume_zoom")) {

                    // Each volume-down press subtracts another 0.01 and resets the volume-up step,
                    // so repeated presses speed up. Three presses zoom by -0.01, -0.02, then
                    // -0.03, and the next volume-up press starts again at +0.01.
                    exposureValue = exposureValue - 0.01;
                    lastX = 0;
                    cameraView.getCameraEngine().adjustZoom(exposureValue);
                    showMessage("x " + StringUtils.formatZoom(cameraView.getZoomRatio()), 18);

                } else if (volumeKeyConfig.equals("volume_system_volume")) {

                    try {
                        // adjustStreamVolume can throw SecurityException here; it is reported as a
                        // generic error toast.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI);
                    } catch (SecurityException e) {
                        try {

                            ToastCompat.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                    }

                }
            }


            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            String volumeKeyConfig = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_volume", "volume_take_pictures");


            if (volumeKeyConfig != null) {
                if (volumeKeyConfig.equals("volume_take_pictures")) {
                    handleShutter();
                } else if (volumeKeyConfig.equals("volume_record_video")) {
                    if (isVideoMode) {
                        toggleRecording();
                    } else {
                        toggleCaptureMode();
                    }
                } else if (volumeKeyConfig.equals("volume_zoom")) {

                    // This mirrors volume-down. The step grows by 0.01 per press (+0.01, +0.02,
                    // +0.03), and any volume-down press resets it to zero.
                    lastX = lastX + 0.01;
                    exposureValue = 0;
                    cameraView.getCameraEngine().adjustZoom(lastX);
                    showMessage("x " + StringUtils.formatZoom(cameraView.getZoomRatio()), 18);

                } else if (volumeKeyConfig.equals("volume_system_volume")) {

                    try {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI);
                    } catch (SecurityException e) {
                        try {
                            ToastCompat.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();

                        } catch (Exception ignored) {
                        }
                    }

                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void cancelToast() {
        if (toast != null) toast.cancel();
    }

    /**
     * Flips between photo and video mode. Both directions need RECORD_AUDIO first; without it,
     * only the permission request happens and the mode stays unchanged.
     */
    private void toggleCaptureMode() {
        if (!isGranted(new String[]{Manifest.permission.RECORD_AUDIO})) {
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
            if (!isGranted(new String[]{Manifest.permission.RECORD_AUDIO})) {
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
                if (!isGranted(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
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
            if (glRender.isFrontCamera() && CameraApplication.isFrontFlashOn) {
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
            if (!prefs.getBoolean(PreferenceKeys.getWatermarkKey(), true) && !hasStickers() && !beautyOn && !filterActive && !beautyPanelShown) {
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

    public void resetFilter() {
        filterAdapter.resetSelection();
        glRender.setFilterType(FilterType.NONE);
        filterActive = false;
        filterButton2.setImageResource(R.drawable.selector_filter);
        // apply() updates the in-memory preferences at once, so receivers of the broadcast below
        // already read false.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("take_filter_photo_to_prime", false).apply();
        sendBroadcast(new Intent("update_takephoto_btn_state"));

        currentEffectName = null;
        currentFilterType2 = null;
    }

    /**
     * 重置视频特效和相机特效
     */
    public void resetAllEffects() {
        effectAdapter.clearSelection();
        onlineEffectAdapter.clearSelection();
        onlineGlassesAdapter.clearSelection();
        onlineScenesAdapter.clearSelection();
        onlineFrameAdapter.clearSelection();
        onlineNewAdapter.clearSelection();
        onlineSummerAdapter.clearSelection();
        downloadAdapter.clearSelection();
        // Applies a passthrough item with index -1 so the renderer drops any active effect instead
        // of keeping the last one.
        applyEffect(new HardCodeData.EffectItem("none", -1, "none", "passthrough"));
        beautyPanelShown = false;
        stickerButton.setImageResource(R.drawable.selector_sticker);
        if (selectedEffect != null) {
            selectedEffect = null;
        }
        if (currentEffect != null) {
            currentEffect = null;
        }
        if (CameraApplication.effectEnabled){
            CameraApplication.effectEnabled = false;

        }
        if (glRender != null) {
            glRender.pauseFaceDetection();
        }

        // clearSelection above also cleared the scenes adapter; when tilt-shift is on, position 0
        // is selected again afterwards.
        if (isTiltShiftOn() || isTiltLineShift()) {
            onlineScenesAdapter.setSelectedPosition(0);
        }
        // Cleared before the broadcast so the shutter button state is refreshed from the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("take_sticker_photo_to_prime", false).apply();
        sendBroadcast(new Intent("update_takephoto_btn_state"));
    }

    private void resetToDefaultMode() {
        // Effects and the filter are reset only when active. The beauty level, shape parameters
        // and online adapter selections are always reset.
        if (beautyPanelShown) {
            resetAllEffects();
        }
        if (filterActive) {
            resetFilter();
        }
        resetShapeParams();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(PreferenceKeys.beautyToneLevelKey(), 0).apply();
        setBeautyLevel(0);
        beautyButton.setImageResource(R.drawable.selector_beauty);

        applyFilterButton.setVisibility(View.INVISIBLE);

        onlineGlassesAdapter.clearSelection();
        onlineScenesAdapter.clearSelection();
        onlineFrameAdapter.clearSelection();
        onlineNewAdapter.clearSelection();
        onlineSummerAdapter.clearSelection();
        downloadAdapter.clearSelection();
    }

    private void cancelStickerPending() {

        // Beauty level is restored only while beautyPanelShown is set.
        if (beautyPanelShown) {
            int requestCode = 10000 + 4;
            restoreBeautyLevel(requestCode);
        }

    }

    public GLRender getRender() {
        return this.glRender;
    }

    public static boolean isPreviewReady() {
        return isVideoMode;
    }

    public boolean isCountdownRunning() {
        return captureState == 1;
    }

    public long getStartTime() {
        return lastActionTime;
    }

    public void stopCountdown() {
        // captureState 1 means a countdown is running; in any other state nothing is cancelled.
        if (isCountdownRunning()) {
            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }

            captureState = 0;
        }
    }

    private Map<String, Integer> createFlashIconMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("flash_on", R.drawable.ic_flash_on);
        map.put("flash_auto", R.drawable.ic_flash_auto);
        map.put("flash_off", R.drawable.ic_flash_off);
        map.put("flash_torch", R.drawable.ic_food_flash_torch);
        return map;
    }

    // Maps a "width height" size string to an aspect ratio label.
    public String toAspectRatio(String size) {
        String[] dimensions = size.split(" ");
        // A string with no space, such as a single number, falls back to "4x3".
        if (dimensions.length < 2) {
            return "4x3";
        }

        // Example: "1440 1440" gives 1.0, which is "1x1". "4000 3000" gives 1.333, which is "4x3".
        // "1920 1080" gives 1.78, which is "fs". Both ratio checks allow a tolerance of 0.05. A
        // height of 0 yields Infinity or NaN; neither passes a check, so the result is "fs". A
        // part that is not an integer throws NumberFormatException.
        double ratio = Integer.valueOf(dimensions[0]) / (double) Integer.valueOf(dimensions[1]);
        if (Math.abs(ratio - 1.0) < 0.05) {
            return "1x1";
        } else if (Math.abs(ratio - (4.0f / 3.0f)) < 0.05) {
            return "4x3";
        } else {
            return "fs";
        }
    }

    /**
     * Uses the same 0.05 tolerance as toAspectRatio. UHD at 3840/2160, FHD and HD all come out as
     * 1.78 and map to "fs". "video_size_1_1" maps to "1x1". VGA and any unknown value are 640/480
     * = 1.333 and map to "4x3". A null size maps to "fs".
     */
    public String videoSizeToRatio(String sizeType) {
        if (sizeType == null) return "fs";

        int width, height;
        if (sizeType.equals("video_size_uhd")) {
            width = 3840; height = 2160;
        } else if (sizeType.equals("video_size_fhd")) {
            width = 1920; height = 1080;
        } else if (sizeType.equals("video_size_1_1")) {
            width = 1440; height = 1440;
        } else if (sizeType.equals("video_size_hd")) {
            width = 1280; height = 720;
        } else {
            // "video_size_vga" and any other value
            width = 640; height = 480;
        }

        double ratio = width / (double) height;
        if (Math.abs(ratio - 1.0) < 0.05) {
            return "1x1";
        } else if (Math.abs(ratio - (4.0f / 3.0f)) < 0.05) {
            return "4x3";
        } else {
            return "fs";
        }
    }

    public MainUI getMainUi() {
        return this.mainUi;
    }

    public boolean isCapturing() {
        return this.capturing;
    }

    public boolean isMeteringSelected() {
        // A missing moreButton counts as not selected.
        if (moreButton == null) return false;
        return moreButton.isSelected();
    }

    public StorageUtils getStorageUtils() {
        return this.storageUtils;
    }

    public boolean hasStickers() {
        // Returns false when there is no sticker view, as well as when its bank is empty.
        return stickerView != null
                && stickerView.getBank().size() != 0;
    }

    public void scheduleHideGallery() {
        this.effectCounter2 = 1;

        // The thumbnail is hidden 3000 ms after this call. effectCounter is set to 1 before
        // scheduling so that isHideGalleryPending reports the pending hide from the moment it is
        // queued.
        focusTimer.schedule(focusResetTask = new TimerTask() {
            public void run() {
                CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // 检查任务是否还有效
                        if (CameraPreviewActivity.this.focusResetTask != null) {
                            Animation hideAnimation = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.anim_gallery_scale_in);
                            galleryThumbnail2.startAnimation(hideAnimation);
                            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    galleryThumbnail2.setVisibility(View.INVISIBLE);
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    }
                });
            }
        }, 3000);
    }

    public void cancelHideGallery() {
        if (isHideGalleryPending()) {
            if (focusResetTask != null) {
                focusResetTask.cancel();
                focusResetTask = null;
            }
            this.effectCounter2 = 0;
        }
    }

    public boolean isHideGalleryPending() {
        return effectCounter2 == 1;
    }

    public void showGalleryThumbnail() {
        // The thumbnail is shown only while capturing is set and either isBusy or isCapturing is
        // set. isCapturing is consumed here, and any earlier hide is replaced by a new 3 s hide.
        if (capturing) {
            if (isBusy || isCapturing) {
                isCapturing = false;
                galleryThumbnail2.setVisibility(View.VISIBLE);
                Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_gallery_scale_out);
                galleryThumbnail2.startAnimation(showAnimation);
                if (isHideGalleryPending()) {
                    cancelHideGallery();
                }
                scheduleHideGallery();
            }
        }
    }

    public boolean isFeatureSupported() {
        // Requires API 21 or later, the large-memory flag and touch focus support. All three must
        // hold.
        return Build.VERSION.SDK_INT >= 21 && isProCapable() && this.cameraView.isTouchFocusSupported();
    }

    public boolean isProCapable() {
        return this.hasLargeMemory;
    }

    private void showExposureBar(long delay) {
        if (exposureSeekBar2 != null) {
            exposureSeekBar2.setVisibility(View.VISIBLE);
            exposureIconLeft.setVisibility(View.VISIBLE);
            exposureIconRight.setVisibility(View.VISIBLE);
        }
        if (exposureButton != null) {
            exposureButton.setVisibility(View.INVISIBLE);
        }
        this.burstIndex = 1;

        autoFocusTimer.schedule(exposureBarTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Same guard as the gallery hide: hideExposureBar nulls exposureBarTask,
                        // so a run already queued on the UI thread leaves the bar alone.
                        if (exposureBarTask != null) {
                            burstIndex = 0;
                            if (exposureSeekBar2 != null) {
                                exposureSeekBar2.setVisibility(View.INVISIBLE);
                                exposureIconLeft.setVisibility(View.INVISIBLE);
                                exposureIconRight.setVisibility(View.INVISIBLE);
                            }
                            if (exposureButton != null) {
                                exposureButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        }, delay);
    }

    public boolean isExposureBarShown() {
        return this.burstIndex == 1;
    }

    public void hideExposureBar() {
        if (isExposureBarShown()) {
            if (exposureBarTask != null) {
                exposureBarTask.cancel();
                exposureBarTask = null;
            }
            this.burstIndex = 0;
            exposureSeekBar2.setVisibility(View.INVISIBLE);
            exposureIconLeft.setVisibility(View.INVISIBLE);
            exposureIconRight.setVisibility(View.INVISIBLE);
            if (exposureButton.isSelected()) {
                exposureButton.setVisibility(View.INVISIBLE);
            } else {
                exposureButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isTimerPending() {
        return this.clickCount == 1;
    }

    public void scheduleDelayedTask(TimerTask task) {
        if (isTimerPending()) {
            cancelDelayedTask();
        }
        this.clickCount = 1;
        // Any previous task is cancelled first, so at most one delayed task is pending, and it
        // fires after 10000 ms (10 s). Timer.schedule throws IllegalStateException for a task that
        // was already scheduled or cancelled, so callers must pass a fresh TimerTask each time.
        autoTimer.schedule(delayedTask = task, 10000);
    }

    public void cancelDelayedTask() {
        if (isTimerPending()) {
            if (delayedTask != null) {
                delayedTask.cancel();
                delayedTask = null;
            }
            this.clickCount = 0;
        }
    }

    private void exitProMode() {
        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_pro_off");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout proMode = (RelativeLayout) findViewById(R.id.pro_mode);
        proMode.setVisibility(View.INVISIBLE);
        settingValues.set(2, "pro_off");
        // Night stays "night_on" if it was on. Any other value, including "night_useless" from
        // enterProMode, becomes "night_off". Collage is always reset to "collage_off".
        if (!settingValues.get(12).equals("night_on")) {
            settingValues.set(12, "night_off");
        }
        settingValues.set(11, "collage_off");
        moreAdapter.notifyDataSetChanged();

        cameraIdle = true;
        bottomBar.setVisibility(View.GONE);
        mainUi.layoutVideoTime();
        beautyButton.setVisibility(View.VISIBLE);
        filterButton2.setVisibility(View.VISIBLE);
        stickerButton.setVisibility(View.INVISIBLE);
        if (glRender != null) {
            if (glRender.isFrontCamera()) {
                flashButton2.setClickable(true);
                flashButton2.setImageResource(R.drawable.ic_flash_off);
                frontFlashMode = "front_flash_off";
            }
        }
        resetPanels();
        if (glRender != null) {
            if (glRender.isFrontCamera()) {
                // Only the front camera gets its saved beauty level back, defaulting to 3. This
                // runs after resetPanels so that the restored level is the last one set.
                int savedLevel = prefs.getInt(PreferenceKeys.frontBeautyLevelKey(), 3);
                setBeautyLevel(savedLevel);
            }
        }
        updateFlashLayoutVisibility();
        // The focus cancel is posted to run 100 ms later, after the layout changes above.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraView.cancelCameraFocus();
            }
        }, 100);
    }

    private void enterProMode() {
        MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_pro");
        // The exposure bar, bottom panel, exposure lock, food mode and night mode are all left
        // before pro mode starts, so none of them stays active underneath it.
        if (isExposureBarShown()) {
            hideExposureBar();
        }
        if (capturing) {
            hideBottomPanel();
        }
        if (exposureButton.isSelected()) {
            unlockExposure();
        }
        if (isFoodOn()) {
            disableFood();
        }
        if (settingValues.get(12).equals("night_on")) {
            toggleNight();
        }
        // Indices 12 and 11 of settingValues hold the night and collage entries. "_useless" marks
        // them unavailable while pro mode is on, and exitProMode writes them back.
        settingValues.set(12, "night_useless");
        settingValues.set(11, "collage_useless");
        moreAdapter.notifyDataSetChanged();

        cameraIdle = false;
        // The pro layout is applied 300 ms after the tear-down steps above. The focus cancel is
        // posted at 400 ms, so it runs after this layout runnable.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this);
                RelativeLayout proMode = (RelativeLayout) findViewById(R.id.pro_mode);
                proMode.setVisibility(View.VISIBLE);
                settingValues.set(2, "pro_on");
                moreAdapter.notifyDataSetChanged();

                resetToDefaultMode();
                ((TextView) findViewById(R.id.tv_pro_mode)).setText(getResources().getString(R.string.pro_mode));
                bottomBar.setVisibility(View.VISIBLE);
                mainUi.layoutVideoTime();

                applyFilterButton.setVisibility(View.INVISIBLE);
                beautyButton.setVisibility(View.INVISIBLE);
                filterButton2.setVisibility(View.INVISIBLE);
                stickerButton.setVisibility(View.INVISIBLE);
                if (glRender != null) {
                    // The front camera has no usable flash in pro mode: a lit LED is turned off
                    // and the button is disabled until exitProMode makes it clickable again.
                    if (glRender.isFrontCamera()) {
                        if (flashButton2.isSelected()) {
                            turnLedOff();
                        }
                        flashButton2.setClickable(false);
                        flashButton2.setImageResource(R.drawable.ic_flash_useless);
                    }
                }

                String isoStr = prefs.getString(PreferenceKeys.isoKey(), "auto");
                String exposureStr = prefs.getString(PreferenceKeys.whiteBalanceKey(), "auto");
                String sceneStr = prefs.getString(PreferenceKeys.getSceneModeKey(), "none");
                String colorStr = prefs.getString(PreferenceKeys.colorKey(), "auto");
                String focusStr = prefs.getString(PreferenceKeys.focusModeKey(), "focus_mode_auto");


                effectNameText.setText(StringUtils.toDisplayName(isoStr));
                modeTextTwo.setText(StringUtils.toDisplayName(exposureStr));
                // A stored "none" scene is shown as "standard".
                if (sceneStr.equals("none")) {
                    sceneStr = "standard";
                }
                firstLabel.setText(StringUtils.toDisplayName(sceneStr));
                marqueeTextView.setText(StringUtils.toDisplayName(colorStr));
                beautyNameView.setText("0");
                // Strips the "focus_mode_" prefix, so "focus_mode_auto" is shown as "auto". A
                // stored value shorter than the prefix would throw
                // StringIndexOutOfBoundsException.
                focusLabel.setText(StringUtils.toDisplayName(focusStr.substring("focus_mode_".length(), focusStr.length())));

                // Only the ISO query is wrapped: any exception here hides glassesLayout and setup
                // continues. The later queries are not guarded. (CameraView keeps the ISO values,
                // from setIso, under getFlashModes.)
                try {
                    if (cameraView != null) {
                        List<String> scenes = cameraView.getFlashModes();
                        if (scenes != null) {
                            // Each list is filled only while it is empty, so entering pro mode
                            // again does not add duplicate entries. Modes reported by the camera
                            // stay in place until the lists are cleared elsewhere.
                            if (isoNames.size() == 0) {
                                for (String scene : scenes) {
                                    isoNames.add(scene);
                                }
                                isoAdapter.notifyDataSetChanged();
                            }
                        } else {
                            glassesLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    glassesLayout.setVisibility(View.GONE);
                }

                List<String> filters = cameraView.getSceneModes();
                if (filters != null) {
                    if (sceneNames.size() == 0) {
                        for (String filter : filters) {
                            // Only modes that the adapter has an icon for are listed; any other
                            // mode the camera reports is dropped.
                            if (sceneAdapter.getResourceIds().containsKey(filter)) {
                                sceneNames.add(filter);
                            }
                        }
                        sceneAdapter.notifyDataSetChanged();
                    }
                } else {
                    filterLayout.setVisibility(View.GONE);
                }
                List<String> whiteBalance = cameraView.getWhiteBalanceModes();
                if (whiteBalance != null) {
                    if (filterNames.size() == 0) {
                        for (String wb : whiteBalance) {
                            if (whiteBalanceAdapter.getResourceIds().containsKey(wb)) {
                                filterNames.add(wb);
                            }
                        }
                        whiteBalanceAdapter.notifyDataSetChanged();
                    }
                } else {
                    effectLayout.setVisibility(View.GONE);
                }
                List<String> effects = cameraView.getColorEffects();
                if (effects != null) {
                    if (colorItems.size() == 0) {
                        for (String effect : effects) {
                            if (colorAdapter.getResourceIds().containsKey(effect)) {
                                colorItems.add(effect);
                            }
                        }
                        colorAdapter.notifyDataSetChanged();
                    }
                } else {
                    colorLayout.setVisibility(View.GONE);
                }
                if (glRender != null) {
                    if (glRender.isFrontCamera()) {
                        colorBar.setVisibility(View.GONE);
                    } else {
                        colorBar.setVisibility(View.VISIBLE);
                    }
                }

                initExposureSlider();

                List<String> focusModes = cameraView.getFocusModes();
                if (focusModes != null) {
                    if (filterNames2.size() == 0) {
                        for (String filterName : focusModes) {
                            if (focusAdapter.getResourceIds().containsKey(filterName)) {
                                filterNames2.add(filterName);
                            }
                        }
                        focusAdapter.notifyDataSetChanged();
                    }
                }
                setBeautyLevel(0);
                isAutoExposure = true;
                if(hasStickers()){
                    stickerView.removeAllStickers();
                }
                resetToDefaultMode();
            }
        }, 300);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraView != null) {
                    cameraView.cancelCameraFocus();
                }
            }
        }, 400);
    }

    /**
     * Closes all six settings panels and hides the countdownText2 value overlay.
     */
    public void resetPanels(){
        hideIsoPanel();
        hideScenePanel();
        hideColorPanel();
        hideWhiteBalancePanel();
        hideExposurePanel();
        hideFocusPanel();
        countdownText2.setVisibility(View.INVISIBLE);
    }

    private void initExposureSlider(){
        // The view's video width and height serve as the lowest and highest index. Every index in
        // between is one section, converted to a display value by indexToZoom.
        final int minIndex = cameraView.getVideoWidth();
        final int maxIndex = cameraView.getVideoHeight();
        float minZoom = cameraView.indexToZoom(minIndex);
        float maxZoom = cameraView.indexToZoom(maxIndex);
        final int span = maxIndex - minIndex;
        exposureSeekBar.getConfigBuilder()
                .min(minZoom)
                .max(maxZoom)
                .progress(0.0F)
                .floatType()
                .sectionCount(span)
                .showSectionText()
                .sectionTextPosition(2)
                .showSectionMark()
                .build();
        exposureSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array) {
                SparseArray<String> sparseArray = new SparseArray<>();
                for (int i = 0; i <= span; i++) {
                    float f = cameraView.indexToZoom(minIndex + i);
                    // Only values within 0.01 above a whole number get a label, because the cast
                    // truncates: 2.005 is labelled, 1.995 is not.
                    if (Math.abs(f - (int)f) < 0.01f) {
                        sparseArray.put(i, String.valueOf(roundToOneDecimal(f)));
                    }
                }
                return sparseArray;
            }
        });
        exposureSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                float currentZoom;
                // Finds the index whose value lies within 0.01 of the slider position and applies
                // it as exposure compensation. Positions between sections match nothing and change
                // nothing.
                for (int i = 0; i <= span; i++) {
                    try {
                        if (cameraView != null) {
                            currentZoom = cameraView.indexToZoom(minIndex + i);
                            if (Math.abs(progressFloat - currentZoom) < 0.01f) {
                                cameraView.getCameraEngine().setExposureCompensation(minIndex + i);
                                String valueStr = String.valueOf(roundToOneDecimal(cameraView.indexToZoom(minIndex + i)));
                                // A rounded zero shows as "0" instead of "0.0".
                                if (valueStr.equals("0.0")){
                                    valueStr = "0";
                                }
                                if (beautyNameView != null) {
                                    beautyNameView.setText(valueStr);
                                }
                                if (countdownText2 != null) {
                                    countdownText2.setText(valueStr);
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
                scheduleDelayedTask(new ShowProExposureTimerTask());

            }
            @Override
            public void onActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {


            }
            @Override
            public void onProgressFinally(BubbleSeekBar bubbleSeekBar, int i, float v) {


            }
        });
    }

    /**
     * Rounds half up to one decimal: 1.25 gives 1.3, and 0.96 gives 1.0.
     */
    private float roundToOneDecimal(float value) {
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    public boolean isProOn(){
        if (settingValues == null){
            return false;
        }
        // settingValues is read by fixed position: 1 HDR, 2 pro, 3 grid, 5 timer, 6 shutter sound,
        // 7 vignette, 8 tilt shift, 10 food, 11 collage, 12 night. Returns false until the list
        // exists.
        return settingValues.get(2).equals("pro_on");
    }

    public void hideIsoPanel(){
        glassesLayout.setSelected(false);
        isoButton.setImageResource(R.drawable.ic_iso);
        isoList.setVisibility(View.INVISIBLE);
        effectNameText.setTextColor(getResources().getColor(R.color.white));
    }

    public void hideScenePanel(){
        filterLayout.setSelected(false);
        sceneButton.setImageResource(R.drawable.ic_scene);
        sceneList.setVisibility(View.INVISIBLE);
        firstLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public void hideColorPanel(){
        colorLayout.setSelected(false);
        colorButton.setImageResource(R.drawable.ic_color);
        colorList.setVisibility(View.INVISIBLE);
        marqueeTextView.setTextColor(getResources().getColor(R.color.white));
    }

    public void hideWhiteBalancePanel(){
        effectLayout.setSelected(false);
        whiteBalanceButton.setImageResource(R.drawable.ic_white_balance);
        whiteBalanceList.setVisibility(View.INVISIBLE);
        modeTextTwo.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Hides the exposure seek bar and resets beautyNameView, the label that also shows the
     * selected exposure value.
     */
    public void hideExposurePanel(){
        exposureLayout.setSelected(false);
        exposureButton2.setImageResource(R.drawable.ic_exposure_btn);
        exposureSeekBar.setVisibility(View.INVISIBLE);
        beautyNameView.setTextColor(getResources().getColor(R.color.white));
    }

    public void hideFocusPanel(){
        colorBar.setSelected(false);
        focusButton.setImageResource(R.drawable.ic_focus);
        focusList.setVisibility(View.INVISIBLE);
        focusLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * These getters read the list without a null check, so settingValues must be set before they
     * are called.
     */
    public boolean isHdrOn(){
        return settingValues.get(1).equals("hdr_on");
    }

    public boolean isVignetteOn(){
        return settingValues.get(7).equals("vignette_on");
    }

    public boolean isTiltShiftOn(){
        return settingValues.get(8).equals("tilt_shift_on");
    }

    /**
     * Shares position 8 with isTiltShiftOn; at most one of the two can be true at a time.
     */
    public boolean isTiltLineShift(){
        return settingValues.get(8).equals("tilt_line_shift");
    }

    public boolean isFoodOn(){
        if (settingValues != null) {
            return settingValues.get(10).equals("food_on");
        }
        return false;
    }

    private void refreshSettingValues() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String grid = preferences.getString(PreferenceKeys.gridKey(), "preference_grid_none");
        String timer = preferences.getString(PreferenceKeys.timerKey(), "0");
        String shutterSound = preferences.getBoolean(PreferenceKeys.shutterSoundKey(), false) ? "sound_on" : "sound_off";
        // Strips the 11-character "preference_" prefix, so "preference_grid_none" is stored as
        // "grid_none". A value shorter than 11 characters throws.
        settingValues.set(3, grid.substring(11, grid.length()));
        // A timer of "3" becomes "timer_3s".
        settingValues.set(5, "timer_" + timer + "s");
        settingValues.set(6, shutterSound);
        moreAdapter.notifyDataSetChanged();
    }

    public void setAspectRatio(final String ratio, final int collageMode) {
        // Any ratio change leaves collage mode first, even when the ratio then turns out
        // unchanged. In that case a non-zero collageMode is set again in the early return below.
        if (isCollageMode) {
            collageIndicator.setVisibility(View.GONE);
            isCollageMode = false;
            cameraView.setCollageMode(0);
            settingValues.set(11, "collage_off");
            moreAdapter.notifyDataSetChanged();
        }

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();

            int mWidth = ScreenUtils.getScreenWidth();
            int mHeight = ScreenUtils.getScreenHeight();

            String key;
            if (isVideoMode) {
                String defaultValue;
                if (glRender.isFrontCamera()) {
                    key = PreferenceKeys.frontCameraVideoSizeKey();
                    defaultValue = "video_size_hd";
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());
                    // Flags that the front video size was set here; the rear branch sets its own
                    // flag.
                    sp.edit().putBoolean("change_front_video_size", true).apply();
                } else {
                    key = PreferenceKeys.rearCameraVideoSizeKey();
                    // The default rear video size depends on getTotalMemory: above 1024 up to 2048
                    // gets HD, anything else gets FHD. Values of 1024 or less are switched to VGA
                    // below.
                    if (CameraApplication.getTotalMemory() > (long) 1024 && CameraApplication.getTotalMemory() <= (long) 2048) {
                        defaultValue = "video_size_hd";
                    } else {
                        defaultValue = "video_size_fhd";
                    }
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());
                    sp.edit().putBoolean("change_rear_video_size", true).apply();
                }

                String videoSize;
                // At 1024 or less the stored size defaults to VGA instead of defaultValue.
                if (CameraApplication.getTotalMemory() <= 1024L) {
                    videoSize = prefs.getString(key, "video_size_vga");
                } else {
                    videoSize = prefs.getString(key, defaultValue);
                }

                // The ratio overrides a stored size of another ratio. 4x3 forces VGA and 1x1 forces
                // the square size. fs keeps a stored full-screen size (the one the video size sheet
                // just chose), else uses UHD only when the 4K item was selected, otherwise
                // defaultValue, ignoring the low-memory VGA default. Any other ratio string keeps
                // the stored size.
                if (ratio.equals("4x3")) {
                    MobClickUtil.onEvent(this, "main_click_43");
                    videoSize = "video_size_vga";
                } else if (ratio.equals("1x1")) {
                    MobClickUtil.onEvent(this, "main_click_11");
                    videoSize = "video_size_1_1";
                } else if (ratio.equals("fs") && !videoSizeToRatio(videoSize).equals("fs")) {
                    MobClickUtil.onEvent(this, "main_click_fullscreen");
                    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_4k_record_item", false)) {
                        videoSize = "video_size_uhd";
                    } else {
                        videoSize = defaultValue;
                    }
                }
                editor.putString(key, videoSize);
                editor.apply();
            } else {
                if (glRender != null) {
                    if (glRender.isFrontCamera()) {
                        key = PreferenceKeys.frontCameraResolutionKey();
                    } else {
                        key = PreferenceKeys.rearCameraResolutionKey();
                    }
                } else {
                    key = PreferenceKeys.rearCameraResolutionKey();
                }

                String savedRatio = prefs.getString(key, " ");
                // A blank saved value means no resolution was stored, which counts as full screen.
                // When the requested ratio already matches, only the collage mode is applied and
                // nothing is re-laid out. This shortcut exists only in photo mode.
                if (ratio.equals(savedRatio.equals(" ") ? "fs" : toAspectRatio(savedRatio))) {
                    if (collageMode != 0) {
                        cameraView.setCollageMode(collageMode);
                    }
                    return;
                }

                // While beautyPanelShown is set, a click on the aspect button frame is simulated
                // before the resize.
                if (beautyPanelShown && aspectButtonFrame != null) {
                    aspectButtonFrame.performClick();
                }

                List<Camera.Size> previewSizes = cameraView.getPreviewSizes();
                if (previewSizes != null) {
                    List<Camera.Size> candidates = new ArrayList<>();
                    // 求出所有需要的size
                    if (ratio.equals("4x3")) {
                        for (Camera.Size previewSize : previewSizes) {
                            // A size counts as 4:3 when its ratio is within 0.05 of 1.333. For
                            // example, 1280x960 gives exactly 1.333 and is kept, while 1280x720
                            // gives 1.778 and is skipped.
                            double v = 1.0d * previewSize.width / previewSize.height - 4d / 3d;
                            if ((Math.abs(v) < 0.05)) {
                                candidates.add(previewSize);
                            }
                        }
                    } else if (ratio.equals("1x1")) {
                        for (Camera.Size previewSize : previewSizes) {
                            double v = 1.0d * previewSize.width / previewSize.height - 1.0;
                            if ((Math.abs(v) < 0.05)) {
                                candidates.add(previewSize);
                            }
                        }
                        // no square size: fall back to the full-screen sizes
                        if (candidates.size() == 0){
                            for (Camera.Size previewSize : previewSizes) {
                                // Camera sizes are width over height in landscape, so they are
                                // compared with screen height over width: a 1080x1920 screen gives
                                // 1.777. Sizes within 0.05 of 16:9 are also accepted.
                                double v = (1.0d * previewSize.width / previewSize.height) - (1d * mHeight / mWidth);
                                if ((Math.abs(v) < 0.05) || Math.abs((1.0d * previewSize.width / previewSize.height) - 1.7777777777777777) < 0.05) {
                                    candidates.add(previewSize);
                                }
                            }
                        }
                    } else if (ratio.equals("fs")) {
                        for (Camera.Size previewSize : previewSizes) {
                            double v = (1.0d * previewSize.width / previewSize.height) - (1d * mHeight / mWidth);
                            if ((Math.abs(v) < 0.05) || Math.abs((1.0d * previewSize.width / previewSize.height) - 1.7777777777777777) < 0.05) {
                                candidates.add(previewSize);
                            }
                        }
                    }

                    // With no matching size the stored resolution is left unchanged, but the mask
                    // and re-layout below still run.
                    if (candidates.size() != 0) {
                        CameraEngine cameraEngine = cameraView.getCameraEngine();
                        if (cameraEngine != null) {
                            Camera.Size size = cameraEngine.selectPictureSizeByHeight(candidates);
                            if (size != null) {
                                // Stored as "width height" with one space, the format read back
                                // through toAspectRatio at the early return above.
                                editor.putString(key, size.width + " " + size.height);
                                editor.apply();
                            }
                        }
                    }
                }
            }

            final View maskView = findViewById(R.id.mask_view);
            glRender.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Capture happens on the GL render thread; only the flipped bitmap crosses to
                    // the UI thread for scaling and blurring.
                    glRender.allocateSnapshot();
                    final Bitmap snapshot = glRender.captureSnapshot();
                    final Bitmap rotated = glRender.flipBitmap(snapshot);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ImageView ivBlurMask = (ImageView) findViewById(R.id.iv_blur_mask);
                            Matrix matrix = new Matrix();
                            // Scaling to a quarter first keeps the blur cheap: a 1080x1920 frame
                            // becomes 270x480 before FastBlur runs with radius 20.
                            matrix.postScale(0.25f, 0.25f);
                            Bitmap scaled = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, false);
                            Bitmap blurred = FastBlur.blur(scaled, 20, false);
                            ivBlurMask.setImageBitmap(blurred);
                            maskView.setVisibility(View.VISIBLE);
                            applyAspectRatio(ratio);
                            // Waits 240 / 2 = 120 ms after the blurred mask is shown and
                            // applyAspectRatio has run, so the resize happens behind the mask
                            // before focus is cancelled.
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    glRender.runOnFilterThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cameraView.cancelCameraFocus();
                                        }
                                    });
                                    // This is queued on the filter thread after the focus cancel.
                                    // The hops that follow (UI, GL, then UI again) put
                                    // layoutPreview and setCollageMode after that cancel, after a
                                    // later GL-thread pass and after a UI pass.
                                    glRender.runOnFilterThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    glRender.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mainUi.layoutPreview();
                                                                    cameraView.setCollageMode(collageMode);
                                                                    mainUi.syncBlurMask();
                                                                    // The mask stays up another 500 ms after the
                                                                    // re-layout, so the resized preview is drawn before
                                                                    // the mask is removed. Only then is the bottom bar
                                                                    // restored for pro, food or night mode.
                                                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                                                                bottomBar.setVisibility(View.VISIBLE);
                                                                            }
                                                                            maskView.setVisibility(View.GONE);
                                                                            cancelAnimators2();
                                                                        }
                                                                    }, 500);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            }, 240 / 2L);
                        }
                    });
                }
            });
            // Called straight after posting, so it runs before the snapshot, mask and re-layout
            // above have happened.
        } catch (Exception e) {

        }
    }

    private void initAnimators() {
        animatorOne = new AnimatorSet();
        maskAnimatorTwo = new AnimatorSet();
        maskAnimatorThree = new AnimatorSet();
        animatorFour = new AnimatorSet();
        maskAnimatorFive = new AnimatorSet();
        maskAnimatorSix = new AnimatorSet();
        animatorSeven = new AnimatorSet();
        maskAnimatorEight = new AnimatorSet();
        maskAnimatorNine = new AnimatorSet();
    }

    /**
     * The null checks let this run before initAnimators has created the sets.
     */
    private void cancelAnimators2() {
        if (animatorOne != null) {
            animatorOne.cancel();
        }
        if (maskAnimatorTwo != null) {
            maskAnimatorTwo.cancel();
        }
        if (maskAnimatorThree != null) {
            maskAnimatorThree.cancel();
        }
        if (animatorFour != null) {
            animatorFour.cancel();
        }
        if (maskAnimatorFive != null) {
            maskAnimatorFive.cancel();
        }
        if (maskAnimatorSix != null) {
            maskAnimatorSix.cancel();
        }
        if (animatorSeven != null) {
            animatorSeven.cancel();
        }
        if (maskAnimatorEight != null) {
            maskAnimatorEight.cancel();
        }
        if (maskAnimatorNine != null) {
            maskAnimatorNine.cancel();
        }
    }

    /**
     * Lays the two opaque masks over the preview for "1x1" or "4x3"; any other value means full
     * screen and hides them. The three boolean fields act as a record of the last mode applied.
     * The 1x1 branch sets isFaceDetectEnabled, the 4x3 branch sets isCountdownActive, and full
     * screen sets isFirstLaunch. Each branch checks them to choose its animator and whether to
     * slide or jump.
     */
    private void applyAspectRatio(String aspectRatio) {
        View maskTop = findViewById(R.id.mask_square1);
        View maskBottom = findViewById(R.id.mask_square2);
        // This local bottomBar shadows the field of the same name, so the full-screen branch
        // recolours the view found here, not the field.
        View bottomBar = findViewById(R.id.bottom_bar);
        View beautyButton = findViewById(R.id.ib_beauty);
        View galleryThumbnail = findViewById(R.id.civ_gallery);
        View topBar = findViewById(R.id.top_bar);

        // View heights come from the last layout pass; before the first layout they are 0, which
        // makes every top-bar offset below vanish.
        int topBarHeight = topBar.getHeight();
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        RelativeLayout.LayoutParams maskTopParams = (RelativeLayout.LayoutParams) maskTop.getLayoutParams();
        RelativeLayout.LayoutParams maskBottomParams = (RelativeLayout.LayoutParams) maskBottom.getLayoutParams();

        if (aspectRatio.equals("1x1")) {
            // Coming from 4x3 (which set isCountdownActive), the masks slide in over 100 ms.
            if (isCountdownActive) {
                // Room the bottom controls need: twice the beauty button plus half the gallery
                // thumbnail.
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                // Height of a 4:3 preview at full width, truncated by integer division, e.g. 1080
                // * 4 / 3 = 1440.
                int availableSpace = (screenWidth * 4 / 3);

                // If the controls fit below the 4:3 area, the whole frame is pushed down by the
                // top bar's height; otherwise it starts at the top of the screen.
                if (availableHeight < screenHeight - availableSpace - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    // Centres a square inside the 4:3 area, e.g. (1440 - 1080) / 2 = 180, plus the
                    // top bar when it is counted.
                    maskTopParams.height = topBarHeight + (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    // The bottom mask starts one screen width below the top mask, so the gap
                    // between them is square. With top mask 180, width 1080 and screen height
                    // 1920, it starts at 1260 and is 660 tall.
                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    // getHeight() still reports the size from the previous layout, because the new
                    // params only apply at the next layout pass. The slide distance therefore uses
                    // the old mask size.
                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorSix.setDuration(100);
                    maskAnimatorSix.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorSix.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorSix.setDuration(100);
                    maskAnimatorSix.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorSix.start();
                }
                isCountdownActive = false;
            } else if (isFirstLaunch) {
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                int availableSpace = (screenWidth * 4 / 3);

                if (availableHeight < screenHeight - availableSpace - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = topBarHeight + (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorNine.setDuration(100);
                    maskAnimatorNine.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorNine.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorNine.setDuration(100);
                    maskAnimatorNine.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorNine.start();
                }
                isFirstLaunch = false;
            } else {
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                int availableSpace = (screenWidth * 4 / 3);

                if (availableHeight < screenHeight - availableSpace - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = topBarHeight + (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorEight.setDuration(0);
                    maskAnimatorEight.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorEight.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = (availableSpace - screenWidth) / 2;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = (maskTopParams.height + screenWidth);
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorEight.setDuration(0);
                    maskAnimatorEight.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorEight.start();
                }
            }
            // Marks 1x1 as the last mode, so a following 4x3 call takes the animated
            // isFaceDetectEnabled branch.
            isFaceDetectEnabled = true;
        } else if (aspectRatio.equals("4x3")) {
            if (isFirstLaunch) {
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                int availableSpace = (screenWidth * 4 / 3);
                // Space left below a 4:3 preview, e.g. 1920 - 1440 = 480.
                int maskBottomHeight = screenHeight - availableSpace;

                // When the controls fit, the 4:3 area sits under the top bar. Otherwise it starts
                // at 0 with no top mask, and the bottom mask covers the remaining 480.
                if (availableHeight < maskBottomHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = topBarHeight;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = topBarHeight + availableSpace;
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorFive.setDuration(100);
                    maskAnimatorFive.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorFive.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = 0;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = availableSpace;
                    maskBottomParams.height = maskBottomHeight;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorFive.setDuration(100);
                    maskAnimatorFive.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorFive.start();
                }
                isFirstLaunch = false;
            } else if (isFaceDetectEnabled) {
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                int availableSpace = (screenWidth * 4 / 3);
                int maskBottomHeight = screenHeight - availableSpace;

                if (availableHeight < maskBottomHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = topBarHeight;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = topBarHeight + availableSpace;
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorTwo.setDuration(100);
                    maskAnimatorTwo.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorTwo.start();
                } else {
                    // Only this branch recolours the top bar, because the preview here runs under
                    // it.
                    topBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = 0;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = availableSpace;
                    maskBottomParams.height = maskBottomHeight;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorTwo.setDuration(100);
                    maskAnimatorTwo.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorTwo.start();
                }
                isFaceDetectEnabled = false;
            } else {
                int availableHeight = (beautyButton.getHeight() + galleryThumbnail.getHeight() / 2) * 2;
                int availableSpace = (screenWidth * 4 / 3);
                int maskBottomHeight = screenHeight - availableSpace;

                if (availableHeight < maskBottomHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = topBarHeight;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = topBarHeight + availableSpace;
                    maskBottomParams.height = screenHeight - maskBottomParams.topMargin;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorThree.setDuration(0);
                    maskAnimatorThree.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorThree.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);

                    maskTopParams.topMargin = 0;
                    maskTopParams.height = 0;
                    maskTop.setLayoutParams(maskTopParams);

                    maskBottomParams.topMargin = availableSpace;
                    maskBottomParams.height = maskBottomHeight;
                    maskBottom.setLayoutParams(maskBottomParams);

                    ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            -maskTop.getHeight(), 0);
                    ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            maskBottom.getHeight(), 0);

                    maskAnimatorThree.setDuration(0);
                    maskAnimatorThree.play(topMaskAnimator).with(bottomMaskAnimator);
                    maskAnimatorThree.start();
                }
            }
            // Marks 4x3 as the last mode for the next 1x1 or full-screen call.
            isCountdownActive = true;
        } else {  // Full screen mode
            // All three cases do the same layout work; they differ only in which flag they clear.
            if (isCountdownActive) {
                maskTop.setVisibility(View.GONE);
                maskBottom.setVisibility(View.GONE);
                topBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                bottomBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                isCountdownActive = false;
            } else if (isFaceDetectEnabled) {
                maskTop.setVisibility(View.GONE);
                maskBottom.setVisibility(View.GONE);
                topBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                bottomBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                isFaceDetectEnabled = false;
            } else {
                maskTop.setVisibility(View.GONE);
                maskBottom.setVisibility(View.GONE);
                topBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
                bottomBar.setBackgroundColor(getResources().getColor(R.color.translucent_bar_background));
            }
            // Makes the next 1x1 or 4x3 call take its animated isFirstLaunch branch.
            isFirstLaunch = true;
        }
    }

    /**
     * Switches to a collage layout. "1x2", "2x1", "2x2", "1x3", "3x1" and "3x3" map to types 1 to
     * 6. Any other string leaves the type at 0 and neither collageUtils nor cameraView is changed.
     */
    public void setCollageMode(String mode) {
        // Any active scenes effect is removed by broadcast, because it only applies in full mode.
        if (CameraApplication.fullScreenEffect) {
            Intent intent = new Intent("remove_scenes_effect_when_not_full_mode");
            sendBroadcast(intent);
        }
        if (isHdrOn()) {
            updateHdrOption();
        }
        int collageType = 0;
        switch (mode) {
            case "1x2":
                // cameraView is only told the type when collage mode is already on. On first
                // entry, setAspectRatio below receives the type instead.
                if (isCollageMode) {
                    cameraView.setCollageMode(1);
                }
                collageUtils.setCollageType(1);
                collageType = 1;
                break;
            case "2x1":
                if (isCollageMode) {
                    cameraView.setCollageMode(2);
                }
                collageUtils.setCollageType(2);
                collageType = 2;
                break;
            case "2x2":
                if (isCollageMode) {
                    cameraView.setCollageMode(3);
                }
                collageUtils.setCollageType(3);
                collageType = 3;
                break;
            case "1x3":
                if (isCollageMode) {
                    cameraView.setCollageMode(4);
                }
                collageUtils.setCollageType(4);
                collageType = 4;
                break;
            case "3x1":
                if (isCollageMode) {
                    cameraView.setCollageMode(5);
                }
                collageUtils.setCollageType(5);
                collageType = 5;
                break;
            case "3x3":
                if (isCollageMode) {
                    cameraView.setCollageMode(6);
                }
                collageUtils.setCollageType(6);
                collageType = 6;
                break;
        }

        // setAspectRatio runs while isCollageMode is still false; the flag is set only after it
        // returns, so the 4x3 switch happens once per entry into collage mode.
        if (!isCollageMode) {
            setAspectRatio("4x3", collageType);
            isCollageMode = true;
        }

        collageIndicator.setVisibility(View.VISIBLE);
        updateControlState();

        // Slot 12 of settingValues holds the night state; the bottom bar stays visible if pro,
        // food or night is on.
        if (isProOn() || isFoodOn() ||
                settingValues.get(12).equals("night_on")) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        // Slot 11 records collage state; the adapter is refreshed so the "more" list shows it.
        settingValues.set(11, "collage_on");
        moreAdapter.notifyDataSetChanged();
    }

    /**
     * Null checks let this run before the buttons are bound.
     */
    public void hideControls() {
        if (switchCameraButton != null) {
            switchCameraButton.setVisibility(View.GONE);
        }
        if (moreButton != null) {
            // INVISIBLE rather than GONE keeps the button's space, so neighbouring views do not
            // shift.
            moreButton.setVisibility(View.INVISIBLE);
        }
        if (captureButton != null) {
            captureButton.setVisibility(View.GONE);
        }
        // Front camera hides the video-size button; the rear camera hides the settings button
        // instead.
        if (isVideoMode) {
            if (videoSizeButton != null) {
                videoSizeButton.setVisibility(View.GONE);
            }
        } else if (settingsButton != null) {
            settingsButton.setVisibility(View.GONE);
        }
        hideExposureBar();
    }

    /**
     * Reverses hideControls, but does not bring back the exposure bar.
     */
    public void showControls() {
        if (switchCameraButton != null) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }
        if (captureButton != null) {
            captureButton.setVisibility(View.VISIBLE);
        }
        if (isVideoMode) {
            if (videoSizeButton != null) {
                videoSizeButton.setVisibility(View.VISIBLE);
            }
        } else if (settingsButton != null) {
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Briefly shows whether the selfie or auto camera is active, then fades the label out.
     */
    private void showCameraModeHint() {
        final TextView cameraModeText = (TextView) findViewById(R.id.tv_camera_mode);
        // Waits 500 ms and reads the camera at run time, so the label shows the camera active
        // after that delay. If glRender is null, the previous text is kept.
        cameraModeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (glRender != null) {
                    if (glRender.isFrontCamera()) {
                        cameraModeText.setText(getResources().getString(R.string.camera_selfie));
                    } else {
                        cameraModeText.setText(getResources().getString(R.string.camera_auto));
                    }
                }
                cameraModeText.setVisibility(View.VISIBLE);
                // The start value is given explicitly, so each call begins fully opaque even
                // though the last fade left alpha at 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(cameraModeText, "alpha", 1.0F, 0.0F);
                animator.setDuration(1000);
                animator.addListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animation) {}

                    // Also reached after a cancel, so the label never stays visible at zero alpha.
                    public void onAnimationEnd(Animator animation) {
                        cameraModeText.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animator animation) {}

                    public void onAnimationStart(Animator animation) {}
                });
                animator.start();
            }
        }, 500);
    }

    private void initViews3() {
        beautyLayout = (FrameLayout) findViewById(R.id.beauty_layout);
        beautyPager = (CustomViewPager) findViewById(R.id.beauty_pager);
        effectPanel = (LinearLayout) findViewById(R.id.smooth);
        stickerPanelTwo = (LinearLayout) findViewById(R.id.tone);
        beautyPanelTwo = (LinearLayout) findViewById(R.id.face_lift);
        bigEyesOption = (LinearLayout) findViewById(R.id.big_eyes);
        // Panels are inflated without a parent so the pager adapter can attach them later.
        skinPanel = View.inflate(this, R.layout.skin_btn_layout, null);
        tonePanel = View.inflate(this, R.layout.tone_btn_layout, null);
        faceLiftPanel = View.inflate(this, R.layout.facelift_btn_layout, null);
        bigEyesPanel = View.inflate(this, R.layout.bigeyes_btn_layout, null);
        pageFrameOne = (FrameLayout) skinPanel.findViewById(R.id.skin_level_none);
        skinNoneIcon = (ImageView) skinPanel.findViewById(R.id.skin_none_icon);
        skinLevel1 = (TextView) skinPanel.findViewById(R.id.skin_level_1);
        skinLevel2 = (TextView) skinPanel.findViewById(R.id.skin_level_2);
        skinLevel3 = (TextView) skinPanel.findViewById(R.id.skin_level_3);
        skinLevel4 = (TextView) skinPanel.findViewById(R.id.skin_level_4);
        skinLevel5 = (TextView) skinPanel.findViewById(R.id.skin_level_5);
        pageFrameTwo = (FrameLayout) tonePanel.findViewById(R.id.tone_level_none);
        toneNoneIcon = (ImageView) tonePanel.findViewById(R.id.tone_none_icon);
        contrastLabel = (TextView) tonePanel.findViewById(R.id.tone_level_1);
        saturationLabel = (TextView) tonePanel.findViewById(R.id.tone_level_2);
        sharpnessLabel = (TextView) tonePanel.findViewById(R.id.tone_level_3);
        toneLevel4 = (TextView) tonePanel.findViewById(R.id.tone_level_4);
        grainLabel = (TextView) tonePanel.findViewById(R.id.tone_level_5);
        faceLiftLevelNone = (FrameLayout) faceLiftPanel.findViewById(R.id.facelift_level_none);
        faceLiftNoneIcon = (ImageView) faceLiftPanel.findViewById(R.id.facelift_none_icon);
        faceLiftLevel1 = (TextView) faceLiftPanel.findViewById(R.id.facelift_level_1);
        faceLiftLevel2 = (TextView) faceLiftPanel.findViewById(R.id.facelift_level_2);
        faceLiftLevel3 = (TextView) faceLiftPanel.findViewById(R.id.facelift_level_3);
        faceLiftLevel4 = (TextView) faceLiftPanel.findViewById(R.id.facelift_level_4);
        faceLiftLevel5 = (TextView) faceLiftPanel.findViewById(R.id.facelift_level_5);
        bigEyesLevelNone = (FrameLayout) bigEyesPanel.findViewById(R.id.bigeyes_level_none);
        bigEyesNoneIcon = (ImageView) bigEyesPanel.findViewById(R.id.bigeyes_none_icon);
        bigEyesLevel1 = (TextView) bigEyesPanel.findViewById(R.id.bigeyes_level_1);
        bigEyesLevel2 = (TextView) bigEyesPanel.findViewById(R.id.bigeyes_level_2);
        bigEyesLevel3 = (TextView) bigEyesPanel.findViewById(R.id.bigeyes_level_3);
        bigEyesLevel4 = (TextView) bigEyesPanel.findViewById(R.id.bigeyes_level_4);
        bigEyesLevel5 = (TextView) bigEyesPanel.findViewById(R.id.bigeyes_level_5);
        smoothButton = (ImageView) findViewById(R.id.smooth_btn);
        delayIcon = (ImageView) findViewById(R.id.tone_btn);
        brightnessIcon = (ImageView) findViewById(R.id.face_lift_btn);
        bigEyesButton = (ImageView) findViewById(R.id.big_eyes_btn);
        sharpnessText = (TextView) findViewById(R.id.smooth_text);
        toneText = (TextView) findViewById(R.id.tone_text);
        faceLiftText = (TextView) findViewById(R.id.face_lift_text);
        bigEyesText = (TextView) findViewById(R.id.big_eyes_text);
        skinIndicator = findViewById(R.id.smooth_point);
        delayDivider = findViewById(R.id.tone_point);
        brightnessDivider = findViewById(R.id.face_lift_point);
        bigEyesPoint = findViewById(R.id.big_eyes_point);

        // Only the skin and tone pages are shown in the pager
        overlayViews.add(skinPanel);
        overlayViews.add(tonePanel);
        // With two pages and a limit of 1, both panels stay attached and are not destroyed while
        // swiping.
        beautyPager.setOffscreenPageLimit(1);
        beautyPager.setAdapter(new BeautyPagerAdapter(overlayViews));
        effectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the tab that is already selected is ignored, so the selection is not
                // refreshed again and the analytics event is not sent twice.
                if (!smoothSelected) {
                    smoothSelected = true;
                    isFlashOn = false;
                    faceLiftSelected = false;
                    bigEyesSelected = false;
                    // The flags must be updated before this call, because refreshBeautySelection
                    // reads them to pick the icon, the text colour and the stored level.
                    refreshBeautySelection();
                    beautyPager.setCurrentItem(0);
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "beauty_click_skin");
                }
            }
        });
        // Tone tab. It follows the same pattern as the smooth tab, with isFlashOn as its selected
        // flag.
        stickerPanelTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFlashOn) {
                    smoothSelected = false;
                    isFlashOn = true;
                    faceLiftSelected = false;
                    bigEyesSelected = false;
                    refreshBeautySelection();
                    // If the page actually changes, the pager also calls onPageSelected. That sets
                    // the same flags and refreshes a second time.
                    beautyPager.setCurrentItem(1);
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "beauty_click_tone");
                }
            }
        });
        beautyPanelTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!faceLiftSelected) {
                    smoothSelected = false;
                    isFlashOn = false;
                    faceLiftSelected = true;
                    bigEyesSelected = false;
                    refreshBeautySelection();
                    beautyPager.setCurrentItem(2);
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "beauty_click_facelift");
                }
            }
        });
        bigEyesOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!bigEyesSelected) {
                    smoothSelected = false;
                    isFlashOn = false;
                    faceLiftSelected = false;
                    bigEyesSelected = true;
                    refreshBeautySelection();
                    beautyPager.setCurrentItem(3);
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "beauty_click_enlarge");
                }
            }
        });
        // Keeps the tab flags in step when the user swipes between pages instead of tapping a tab.
        beautyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        smoothSelected = true;
                        isFlashOn = false;
                        faceLiftSelected = false;
                        bigEyesSelected = false;
                        refreshBeautySelection();
                        break;
                    case 1:
                        smoothSelected = false;
                        isFlashOn = true;
                        faceLiftSelected = false;
                        bigEyesSelected = false;
                        refreshBeautySelection();
                        break;
                    case 2:
                        smoothSelected = false;
                        isFlashOn = false;
                        faceLiftSelected = true;
                        bigEyesSelected = false;
                        refreshBeautySelection();
                        break;
                    case 3:
                        smoothSelected = false;
                        isFlashOn = false;
                        faceLiftSelected = false;
                        bigEyesSelected = true;
                        refreshBeautySelection();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pageFrameOne.setOnClickListener(this);
        skinLevel1.setOnClickListener(this);
        skinLevel2.setOnClickListener(this);
        skinLevel3.setOnClickListener(this);
        skinLevel4.setOnClickListener(this);
        skinLevel5.setOnClickListener(this);
        pageFrameTwo.setOnClickListener(this);
        contrastLabel.setOnClickListener(this);
        saturationLabel.setOnClickListener(this);
        sharpnessLabel.setOnClickListener(this);
        toneLevel4.setOnClickListener(this);
        grainLabel.setOnClickListener(this);
        faceLiftLevelNone.setOnClickListener(this);
        faceLiftLevel1.setOnClickListener(this);
        faceLiftLevel2.setOnClickListener(this);
        faceLiftLevel3.setOnClickListener(this);
        faceLiftLevel4.setOnClickListener(this);
        faceLiftLevel5.setOnClickListener(this);
        bigEyesLevelNone.setOnClickListener(this);
        bigEyesLevel1.setOnClickListener(this);
        bigEyesLevel2.setOnClickListener(this);
        bigEyesLevel3.setOnClickListener(this);
        bigEyesLevel4.setOnClickListener(this);
        bigEyesLevel5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == pageFrameOne) {
            setBeautyLevel2(0);
            reportBeautyClick(0);
        } else if (view == skinLevel1) {
            setBeautyLevel2(1);
            reportBeautyClick(1);
        } else if (view == skinLevel2) {
            setBeautyLevel2(2);
            reportBeautyClick(2);
        } else if (view == skinLevel3) {
            setBeautyLevel2(3);
            reportBeautyClick(3);
        } else if (view == skinLevel4) {
            setBeautyLevel2(4);
            reportBeautyClick(4);
        } else if (view == skinLevel5) {
            setBeautyLevel2(5);
            reportBeautyClick(5);
        } else if (view == pageFrameTwo) {
            setBeautyLevel2(0);
            reportBeautyClick(0);
        } else if (view == contrastLabel) {
            setBeautyLevel2(1);
            reportBeautyClick(1);
        } else if (view == saturationLabel) {
            setBeautyLevel2(2);
            reportBeautyClick(2);
        } else if (view == sharpnessLabel) {
            setBeautyLevel2(3);
            reportBeautyClick(3);
        } else if (view == toneLevel4) {
            setBeautyLevel2(4);
            reportBeautyClick(4);
        } else if (view == grainLabel) {
            setBeautyLevel2(5);
            reportBeautyClick(5);
        } else if (view == faceLiftLevelNone) {
            setBeautyLevel2(0);
            reportBeautyClick(0);
        } else if (view == faceLiftLevel1) {
            setBeautyLevel2(1);
            reportBeautyClick(1);
        } else if (view == faceLiftLevel2) {
            setBeautyLevel2(2);
            reportBeautyClick(2);
        } else if (view == faceLiftLevel3) {
            setBeautyLevel2(3);
            reportBeautyClick(3);
        } else if (view == faceLiftLevel4) {
            setBeautyLevel2(4);
            reportBeautyClick(4);
        } else if (view == faceLiftLevel5) {
            setBeautyLevel2(5);
            reportBeautyClick(5);
        } else if (view == bigEyesLevelNone) {
            setBeautyLevel2(0);
            reportBeautyClick(0);
        } else if (view == bigEyesLevel1) {
            setBeautyLevel2(1);
            reportBeautyClick(1);
        } else if (view == bigEyesLevel2) {
            setBeautyLevel2(2);
            reportBeautyClick(2);
        } else if (view == bigEyesLevel3) {
            setBeautyLevel2(3);
            reportBeautyClick(3);
        }else if (view == bigEyesLevel4) {
            setBeautyLevel2(4);
            reportBeautyClick(4);
        } else if (view == bigEyesLevel5) {
            setBeautyLevel2(5);
            reportBeautyClick(5);
        }
    }

    /**
     * Redraws the tab bar from the selection flags, then applies the stored level for the selected
     * tab.
     */
    private void refreshBeautySelection() {
        // Every tab is first reset to its plain icon and white text, so only the selected tab ends
        // up highlighted.
        smoothButton.setImageResource(R.drawable.ic_beauty_smooth);
        delayIcon.setImageResource(R.drawable.ic_beauty_tone);
        brightnessIcon.setImageResource(R.drawable.ic_beauty_facelift);
        bigEyesButton.setImageResource(R.drawable.ic_beauty_big_eyes);
        sharpnessText.setTextColor(Color.WHITE);
        toneText.setTextColor(Color.WHITE);
        faceLiftText.setTextColor(Color.WHITE);
        bigEyesText.setTextColor(Color.WHITE);
        // Stays 0 when no tab is selected. For the smooth tab it also stays 0 when glRender is
        // null.
        int level = 0;
        if (smoothSelected) {
            smoothButton.setImageResource(R.drawable.ic_beauty_smooth_sel);
            // 0xffffff00 is opaque yellow in ARGB. It marks the selected tab's label.
            sharpnessText.setTextColor(0xffffff00);
            if (glRender != null) {
                // The smooth level is stored per camera. It defaults to 5 on the front camera and
                // 0 on the rear.
                if (glRender.isFrontCamera()) {
                    level = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getInt(PreferenceKeys.frontBeautyLevelKey(), 5);
                } else {
                    level = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getInt(PreferenceKeys.rearBeautyLevelKey(), 0);
                }
            }
        } else if (isFlashOn) {
            delayIcon.setImageResource(R.drawable.ic_beauty_tone_sel);
            toneText.setTextColor(0xffffff00);
            // Tone, face lift and big eyes each have one stored level with a default of 0, shared
            // by both cameras.
            level = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                    .getInt(PreferenceKeys.beautyToneLevelKey(), 0);
        } else if (faceLiftSelected) {
            brightnessIcon.setImageResource(R.drawable.ic_beauty_facelift_sel);
            faceLiftText.setTextColor(0xffffff00);
            level = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                    .getInt(PreferenceKeys.beautyFaceliftLevelKey(), 0);
        } else if (bigEyesSelected){
            bigEyesButton.setImageResource(R.drawable.ic_beauty_big_eyes_sel);
            bigEyesText.setTextColor(0xffffff00);
            level = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                    .getInt(PreferenceKeys.beautyBigeyesLevelKey(), 0);
        }
        // Uses the same call as the level buttons, so switching tabs restores that tab's saved
        // level.
        setBeautyLevel2(level);
    }

    /**
     * Only the first set flag is handled, in the order smoothSelected, isFlashOn,
     * faceLiftSelected, bigEyesSelected. The isFlashOn branch works on the tone row. Level 0
     * selects the "none" frame and icon, and 1 to 5 select a numbered label. Any other value
     * leaves the row with nothing selected.
     */
    private void highlightLevel(int level) {
        if (smoothSelected) {
            skinNoneIcon.setImageResource(R.drawable.ic_beauty_none);
            pageFrameOne.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            skinLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            skinLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            skinLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            skinLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            skinLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn);

            // Every button in the row is reset to the unselected look first, so that at most one
            // shows as selected after the switch.
            skinLevel1.setTextColor(Color.WHITE);
            skinLevel2.setTextColor(Color.WHITE);
            skinLevel3.setTextColor(Color.WHITE);
            skinLevel4.setTextColor(Color.WHITE);
            skinLevel5.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    pageFrameOne.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinNoneIcon.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    skinLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinLevel1.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    skinLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinLevel2.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    skinLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinLevel3.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    skinLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinLevel4.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    skinLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    skinLevel5.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (isFlashOn) {
            toneNoneIcon.setImageResource(R.drawable.ic_beauty_none);
            pageFrameTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            contrastLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            saturationLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            sharpnessLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            toneLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            grainLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn);

            contrastLabel.setTextColor(Color.WHITE);
            saturationLabel.setTextColor(Color.WHITE);
            sharpnessLabel.setTextColor(Color.WHITE);
            toneLevel4.setTextColor(Color.WHITE);
            grainLabel.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    pageFrameTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    toneNoneIcon.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    contrastLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    contrastLabel.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    saturationLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    saturationLabel.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    sharpnessLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    sharpnessLabel.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    toneLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    toneLevel4.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    grainLabel.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    grainLabel.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (faceLiftSelected) {
            faceLiftNoneIcon.setImageResource(R.drawable.ic_beauty_none);
            faceLiftLevelNone.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            faceLiftLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            faceLiftLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            faceLiftLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            faceLiftLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            faceLiftLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn);

            faceLiftLevel1.setTextColor(Color.WHITE);
            faceLiftLevel2.setTextColor(Color.WHITE);
            faceLiftLevel3.setTextColor(Color.WHITE);
            faceLiftLevel4.setTextColor(Color.WHITE);
            faceLiftLevel5.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    faceLiftLevelNone.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftNoneIcon.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    faceLiftLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftLevel1.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    faceLiftLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftLevel2.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    faceLiftLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftLevel3.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    faceLiftLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftLevel4.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    faceLiftLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    faceLiftLevel5.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (bigEyesSelected) {
            bigEyesNoneIcon.setImageResource(R.drawable.ic_beauty_none);
            bigEyesLevelNone.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            bigEyesLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            bigEyesLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            bigEyesLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            bigEyesLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            bigEyesLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn);

            bigEyesLevel1.setTextColor(Color.WHITE);
            bigEyesLevel2.setTextColor(Color.WHITE);
            bigEyesLevel3.setTextColor(Color.WHITE);
            bigEyesLevel4.setTextColor(Color.WHITE);
            bigEyesLevel5.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    bigEyesLevelNone.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesNoneIcon.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    bigEyesLevel1.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesLevel1.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    bigEyesLevel2.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesLevel2.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    bigEyesLevel3.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesLevel3.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    bigEyesLevel4.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesLevel4.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    bigEyesLevel5.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    bigEyesLevel5.setTextColor(Color.YELLOW);
                    break;
            }
        }
    }

    /**
     * Highlights the chosen level and saves it under the key of the selected category. It then
     * rebuilds state from preferences. apply() updates the in-memory preferences at once, so
     * refreshBeautyState reads the new value back.
     */
    private void setBeautyLevel2(int level) {
        highlightLevel(level);

        // The skin level is saved only when a renderer exists, because the key depends on which
        // camera is active.
        if (smoothSelected) {
            if (glRender != null) {
                if (glRender.isFrontCamera()) {
                    // Skin level is kept per camera, front and rear separately. Tone, face-lift
                    // and big-eyes levels are shared by both cameras.
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putInt(PreferenceKeys.frontBeautyLevelKey(), level).apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putInt(PreferenceKeys.rearBeautyLevelKey(), level).apply();
                }
            }
        } else if (isFlashOn) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt(PreferenceKeys.beautyToneLevelKey(), level).apply();
        } else if (faceLiftSelected) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt(PreferenceKeys.beautyFaceliftLevelKey(), level).apply();
        } else if (bigEyesSelected) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt(PreferenceKeys.beautyBigeyesLevelKey(), level).apply();
        }


        // refreshBeautyState reads back only the skin and tone levels. Face-lift and big-eyes
        // values saved here are not applied by that call.
        refreshBeautyState();
    }

    /**
     * Derives beautyOn, beautyLevel and effectIndex from the saved skin and tone levels. It also
     * sets the visibility of the apply button, the beauty button image and the indicator dots. A
     * level of 0 means off.
     */
    private void refreshBeautyState() {
        int bl;
        if (glRender != null) {
            if (glRender.isFrontCamera()) {
                // The front camera defaults to skin level 5 and the rear camera to 0. With nothing
                // saved yet, front previews start with smoothing on.
                bl = PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt(PreferenceKeys.frontBeautyLevelKey(), 5);
            } else {
                bl = PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt(PreferenceKeys.rearBeautyLevelKey(), 0);
            }
        } else {
            // With no renderer there is no way to tell which camera is active, so the skin level
            // counts as 0.
            bl = 0;
        }

        int fx = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(PreferenceKeys.beautyToneLevelKey(), 0);

        if (bl == 0) {
            beautyOn = false;
            // The apply button is hidden only when no filter is active and the beauty panel is
            // closed. Either of those keeps it visible even at level 0.
            if (!filterActive && !beautyPanelShown) {
                applyFilterButton.setVisibility(View.INVISIBLE);
            }
            beautyLevel = 0;
        } else {
            beautyOn = true;
            applyFilterButton.setVisibility(View.VISIBLE);
            updateHdrOption();
            beautyLevel = bl;
        }
        glRender.setBeautifyLevel(this, bl);

        if (fx == 0) {
            // This check reads beautyOn as set by the skin block above, so the skin block must run
            // first. Otherwise a zero tone level could hide the button while skin smoothing is
            // still on.
            if (!filterActive && !beautyPanelShown && !beautyOn) {
                applyFilterButton.setVisibility(View.INVISIBLE);
            }
            effectCounter = 0;
        } else {
            applyFilterButton.setVisibility(View.VISIBLE);
            effectCounter = fx;
        }
        glRender.setToneLevel(fx);

        // The beauty button shows its selected image when either the skin level or the tone level
        // is nonzero.
        if (bl == 0 && fx == 0) {
            beautyButton.setImageResource(R.drawable.selector_beauty);
        } else {
            beautyButton.setImageResource(R.drawable.selector_beauty_slt);
        }

        if (bl == 0) {
            skinIndicator.setVisibility(View.INVISIBLE);
        } else {
            skinIndicator.setVisibility(View.VISIBLE);
        }

        if (fx == 0) {
            delayDivider.setVisibility(View.INVISIBLE);
        } else {
            delayDivider.setVisibility(View.VISIBLE);
        }

        // These two indicators are always hidden here, whatever the face-lift and big-eyes levels
        // are.
        brightnessDivider.setVisibility(View.INVISIBLE);
        bigEyesPoint.setVisibility(View.INVISIBLE);
    }

    /**
     * Writes 0 for face-lift and big eyes only. Skin and tone levels are left untouched, and the
     * screen is not refreshed here.
     */
    private void resetShapeParams() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(PreferenceKeys.beautyFaceliftLevelKey(), 0).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(PreferenceKeys.beautyBigeyesLevelKey(), 0).apply();
    }

    /**
     * The four category flags are meant to be exclusive. highlightLevel, setBeautyLevel2 and
     * reportBeautyClick all test them in the same order. If none is set, those methods do nothing.
     */
    private void selectSkinMode() {
        smoothSelected = true;
        isFlashOn = false;
        faceLiftSelected = false;
        bigEyesSelected = false;
    }

    /**
     * Sends one analytics event for the selected category, with the level as a string. It uses the
     * same flag precedence as highlightLevel.
     */
    private void reportBeautyClick(int level) {
        if (smoothSelected) {
            MobclickAgent.onEvent(this, "beauty_click_skin_para", String.valueOf(level));
        } else if (isFlashOn) {
            MobclickAgent.onEvent(this, "beauty_click_tone_para", String.valueOf(level));
        } else if (faceLiftSelected) {
            MobclickAgent.onEvent(this, "beauty_click_facelift_para", String.valueOf(level));
        } else if (bigEyesSelected) {
            MobclickAgent.onEvent(this, "beauty_click_enlarge_para", String.valueOf(level));
        }
    }

    public void clickCollageBg(View v) {
        // Needs settingValues to hold at least 13 entries. Index 12 is compared against "night_on"
        // to decide whether the bottom bar comes back.
        if (isProOn() || isFoodOn() || settingValues.get(12).equals("night_on")) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.rl_collage_bg).setVisibility(View.GONE);
        if (isCollageMode) {
            collageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only camera id "0" is checked, and only the FULL hardware level counts as supported.
     * LIMITED, LEGACY and any other level give false. Below API 21, or on any exception or error,
     * the result is false as well.
     */
    private Boolean isCamera2Supported() {
        boolean newAPI = false;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                String rearFacingID = "0";
                CameraCharacteristics c = manager.getCameraCharacteristics(rearFacingID);
                // Unboxes the characteristic. A null here throws, and the catch below turns that
                // into false.
                int deviceLevel = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                newAPI = deviceLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
            } catch (Exception | Error e) {
            }
        }
        return (newAPI);
    }

    /**
     * Reports camera2 support once. After the first report the flag is stored as false, and later
     * calls skip the check.
     */
    private void reportCamera2Support() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstTime = pref.getBoolean(PreferenceKeys.camera2FirstCheckKey(), true);
        if (firstTime) {
            // isCamera2Supported returns a boxed Boolean, which is unboxed here. It is never null
            // on the paths shown.
            boolean mode2 = isCamera2Supported();
            SharedPreferences.Editor editor = pref.edit();
            if (mode2) {
                MobclickAgent.onEvent(this, "is_support_camera2_para", "yes");
            } else {
                MobclickAgent.onEvent(this, "is_support_camera2_para", "no");
            }
            editor.putBoolean(PreferenceKeys.camera2FirstCheckKey(), false);
            editor.apply();
        }
    }

    private void setupColorTemperatureSeekBar() {
        ColorTemperatureSeekBar ctSeekBar = (ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature);

        // The range is 0 to 100, and 50 is the neutral midpoint that the listener maps to strength
        // 0.
        ctSeekBar.setMax(100);
        ctSeekBar.setProgress(50);

        ctSeekBar.setOnProgressChangedListener(new ColorTemperatureSeekBar.OnProgressChangedListener() {
            @Override
            public void onStartTrackingTouch(ColorTemperatureSeekBar view) {
            }

            @Override
            public void onProgressChanged(ColorTemperatureSeekBar view, int progress, boolean fromUser) {
                // 50 is neutral; the lower half maps to a narrower range than the upper half
                if (progress < 50) {
                    // Lower half worked example: progress 0 gives (0 - 50) * 3 / 500 = -0.3, and
                    // progress 25 gives -0.15.
                    float strangth = (progress - 50) * 3f / 500f;
                    glRender.setWhiteBalanceStrength(strangth);
                } else {
                    // Upper half worked example: progress 100 gives 50 * 3 / 250 = 0.6, and
                    // progress 75 gives 0.3, so warm and cool ends are not symmetric.
                    float strangth = (progress - 50) * 3f / 250f;
                    glRender.setWhiteBalanceStrength(strangth);
                }

                // The slider value is persisted only while isProOn() is false. In that mode the
                // strength is applied to the renderer but not saved.
                if (!isProOn()) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(PreferenceKeys.getColorTemperatureKey(), progress);
                    editor.apply();
                }
            }

            @Override
            public void onStopTrackingTouch(ColorTemperatureSeekBar view) {
            }
        });
    }

    /**
     * setupViews runs before the flash buttons are toggled. Any saved value other than
     * "default_rear_camera" is treated as the front camera.
     */
    public void updateCameraButtons() {
        setupViews();
        String default_camera =
                PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceKeys.defaultCameraKey(), "default_rear_camera");
        if (default_camera.equals("default_rear_camera")) {
            // Exactly one of the two flash buttons is visible at a time, chosen by the default
            // camera.
            flashButton.setVisibility(View.VISIBLE);
            flashButton2.setVisibility(View.INVISIBLE);
            restoreBeautyLevel(10003);
        } else {
            flashButton.setVisibility(View.INVISIBLE);
            flashButton2.setVisibility(View.VISIBLE);
            restoreBeautyLevel(10002);
        }

        long animDuration = 250;
        // Moves the container down by one full screen height over 250 ms.
        cameraContainer.animate().setDuration(animDuration).translationY(ScreenUtils.getScreenHeight());
    }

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
            public void onFilterChanged(int pos) {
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
                    onlineScenesAdapter.clearSelection();
                    onlineFrameAdapter.clearSelection();
                    onlineNewAdapter.clearSelection();
                    onlineSummerAdapter.clearSelection();
                    downloadAdapter.clearSelection();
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
                    onlineScenesAdapter.clearSelection();
                    onlineFrameAdapter.clearSelection();
                    onlineNewAdapter.clearSelection();
                    onlineSummerAdapter.clearSelection();
                    downloadAdapter.clearSelection();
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
                    onlineScenesAdapter.clearSelection();
                    onlineFrameAdapter.clearSelection();
                    onlineNewAdapter.clearSelection();
                    onlineSummerAdapter.clearSelection();
                    downloadAdapter.clearSelection();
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
        onlineScenesAdapter = new OnlineScenesEffectAdapter(this);
        onlineScenesAdapter.setOnEffectChangeListener(new OnlineScenesEffectAdapter.OnEffectChangeListener() {
            @Override
            public void onEffectSelected(HardCodeData.EffectOnLineItem effectItem) {
                // This null check must stay first, because both later branches read
                // effectItem.name. A null item clears every effect and online selection and hides
                // the panels.
                if (effectItem == null) {
                    resetAllEffects();
                    CameraApplication.fullScreenEffect = false;
                    updateHdrOption();
                    aspectButtonFrame.setVisibility(4);
                    filterPanel.setVisibility(4);
                    applyFilterButton.setVisibility(4);
                    // While tilt-shift or tilt-line is on, position 0 stays highlighted instead of
                    // the list being cleared.
                    if (!isTiltShiftOn() && !isTiltLineShift()) {
                        onlineScenesAdapter.clearSelection();
                    } else {
                        onlineScenesAdapter.setSelectedPosition(0);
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
                    onlineFrameAdapter.clearSelection();
                    onlineNewAdapter.clearSelection();
                    onlineSummerAdapter.clearSelection();
                    downloadAdapter.clearSelection();
                    resetShapeParams();
                    // Scenes and frame effects always switch to the full-screen ("fs") ratio and
                    // announce it through the "update_fs_btn_state" broadcast.
                    CameraApplication.fullScreenEffect = true;
                    // Both branches set the same ratio and icon. Collage mode also hides the ratio
                    // button and closes the collage picker.
                    if (isCollageMode) {
                        setAspectRatio("fs", 0);
                        settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                        sendBroadcast(new Intent("update_fs_btn_state"));
                        ratioButton.setVisibility(4);
                        hideCollageBackground();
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
        onlineFrameAdapter = new OnlineFrameEffectAdapter(this);
        onlineFrameAdapter.setEffectChangeListener(new OnlineFrameEffectAdapter.OnEffectChangeListener() {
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
                    onlineScenesAdapter.clearSelection();
                    onlineNewAdapter.clearSelection();
                    onlineSummerAdapter.clearSelection();
                    downloadAdapter.clearSelection();
                    resetShapeParams();
                    // Same full-screen handling as the scenes listener.
                    CameraApplication.fullScreenEffect = true;
                    if (isCollageMode) {
                        setAspectRatio("fs", 0);
                        settingsButton.setImageResource(R.drawable.ic_ratio_fs);
                        sendBroadcast(new Intent("update_fs_btn_state"));
                        ratioButton.setVisibility(4);
                        hideCollageBackground();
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

        onlineNewAdapter = new OnlineNewEffectAdapter(this);
        onlineNewAdapter.setEffectChangeListener(new OnlineNewEffectAdapter.OnEffectChangeListener() {
            @Override
            public void onEffectChanged(HardCodeData.EffectOnLineItem effectItem) {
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
                    onlineScenesAdapter.clearSelection();
                    onlineFrameAdapter.clearSelection();
                    onlineSummerAdapter.clearSelection();
                    downloadAdapter.clearSelection();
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

        onlineSummerAdapter = new OnlineSummerEffectAdapter(this);
        onlineSummerAdapter.setEffectChangeListener(new OnlineSummerEffectAdapter.OnEffectChangeListener() {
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
                    onlineScenesAdapter.clearSelection();
                    onlineFrameAdapter.clearSelection();
                    onlineNewAdapter.clearSelection();
                    downloadAdapter.clearSelection();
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
        downloadAdapter = new DownloadEffectAdapter(this, deleteEffectNames);
        downloadAdapter.setOnEffectChangeListener(new DownloadEffectAdapter.OnEffectChangeListener() {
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
                    onlineScenesAdapter.clearSelection();
                    onlineFrameAdapter.clearSelection();
                    onlineNewAdapter.clearSelection();
                    onlineSummerAdapter.clearSelection();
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
                            hideCollageBackground();
                            // In collage mode the method returns here after the same steps as the
                            // path below, plus hiding the ratio button and closing the
                            // collage picker.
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

        filterRecyclerView = (RecyclerView) findViewById(R.id.sticker_list);
        filterRecyclerView.setHasFixedSize(true);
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
        stickerAdapter.setAssetMode(true);
        filterRecyclerView.setAdapter(stickerAdapter);
        filterRecyclerView.setLayoutManager(stickerLayoutManager);
        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(View view, int pos) {
                if (stickerAdapter.isAssetMode()) {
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
                        if (stickerTabAdapter.selectedTab == 8) {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_emoji_effect_para", String.valueOf(pos));
                        } else {
                            MobClickUtil.onEvent(CameraPreviewActivity.this, "main_click_heart_effect_para", String.valueOf(pos));
                        }
                    }
                    StickerView stickerCanvas = (StickerView) findViewById(R.id.sticker_view);
                    stickerCanvas.setVisibility(View.VISIBLE);
                    ArrayList<String> paths = stickerAdapter.getUrls();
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
            public void onItemReselected(View view, int pos) {
                // Tapping the selected item again removes every sticker, not just that one.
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
            public void onItemClick(View view, int pos, String folderPath) {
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
                    File downloadDir = new File(DemoConstants.getOnlineEffectDir());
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
                    downloadAdapter.setItems(deleteEffectNames);
                    effectScrollView.setVisibility(View.VISIBLE);
                    effectListView2.setVisibility(View.GONE);
                    beautyListView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(4);
                    filterRecyclerView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    // The downloads tab and the online category tabs all reuse beautyListView and
                    // swap its adapter.
                    beautyListView.setAdapter(downloadAdapter);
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
                                    downloadAdapter.setSelectedPosition(index);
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
                    filterRecyclerView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineEffectAdapter);
                } else if (pos == 2) {
                    effectScrollView.setVisibility(View.VISIBLE);
                    effectListView2.setVisibility(View.GONE);
                    beautyListView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(4);
                    filterRecyclerView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineNewAdapter);
                    // Data is pushed only when all four lists hold exactly newEffectCount entries.
                    // Otherwise the adapter keeps whatever data it had and no item is reselected.
                    if (NetWorkUtils.newEffectKeys.size() == NetWorkUtils.newEffectCount
                            && NetWorkUtils.newEffectIcons.size() == NetWorkUtils.newEffectCount
                            && NetWorkUtils.newEffectFiles.size() == NetWorkUtils.newEffectCount
                            && NetWorkUtils.newEffectSizes.size() == NetWorkUtils.newEffectCount) {
                        onlineNewAdapter.setEffectList(NetWorkUtils.newEffectKeys, NetWorkUtils.newEffectIcons,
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
                                        onlineNewAdapter.setSelectedPosition(index);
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
                    filterRecyclerView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineSummerAdapter);
                    // Same rule as the new-effect tab, but here only the keys and icons must match
                    // summerEffectCount.
                    if (NetWorkUtils.summerEffectKeys.size() == NetWorkUtils.summerEffectCount
                            && NetWorkUtils.summerEffectIcons.size() == NetWorkUtils.summerEffectCount) {
                        onlineSummerAdapter.setEffectUrls(NetWorkUtils.summerEffectKeys, NetWorkUtils.summerEffectIcons);
                        if (beautyPanelShown) {
                            try {
                                for (; index < NetWorkUtils.summerEffectKeys.size(); index++) {
                                    String effectKey = SecretUtils.decrypt(NetWorkUtils.summerEffectKeys.get(index));
                                    if (effectKey != null && selectedOnlineEffect != null
                                            && effectKey.contains(selectedOnlineEffect.name)) {
                                        onlineSummerAdapter.setSelectedIndex(index);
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
                    filterRecyclerView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineGlassesAdapter);
                    if (NetWorkUtils.glassesEffectKeys.size() == NetWorkUtils.glassesEffectCount
                            && NetWorkUtils.glassesEffectIcons.size() == NetWorkUtils.glassesEffectCount) {
                        onlineGlassesAdapter.setEffectUrls(NetWorkUtils.glassesEffectKeys, NetWorkUtils.glassesEffectIcons);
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
                    filterRecyclerView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineScenesAdapter);
                    if (NetWorkUtils.scenesEffectKeys.size() == NetWorkUtils.scenesEffectCount
                            && NetWorkUtils.scenesEffectIcons.size() == NetWorkUtils.scenesEffectCount) {
                        onlineScenesAdapter.setDownloadUrls(NetWorkUtils.scenesEffectKeys, NetWorkUtils.scenesEffectIcons);
                        if (beautyPanelShown) {
                            try {
                                for (; index < NetWorkUtils.scenesEffectKeys.size(); index++) {
                                    String effectKey = SecretUtils.decrypt(NetWorkUtils.scenesEffectKeys.get(index));
                                    if (effectKey != null && selectedOnlineEffect != null
                                            && effectKey.contains(selectedOnlineEffect.name)) {
                                        // The scenes list starts with an extra "none" item
                                        onlineScenesAdapter.setSelectedPosition(index + 1);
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
                    filterRecyclerView.setVisibility(4);
                    stickerTab.setVisibility(View.VISIBLE);
                    beautyListView.setAdapter(onlineFrameAdapter);
                    if (NetWorkUtils.frameEffectKeys.size() == NetWorkUtils.frameEffectCount
                            && NetWorkUtils.frameEffectIcons.size() == NetWorkUtils.frameEffectCount) {
                        onlineFrameAdapter.setFrameUrls(NetWorkUtils.frameEffectKeys, NetWorkUtils.frameEffectIcons);
                        if (beautyPanelShown) {
                            try {
                                for (; index < NetWorkUtils.frameEffectKeys.size(); index++) {
                                    String effectKey = SecretUtils.decrypt(NetWorkUtils.frameEffectKeys.get(index));
                                    if (effectKey != null && selectedOnlineEffect != null
                                            && effectKey.contains(selectedOnlineEffect.name)) {
                                        onlineFrameAdapter.setSelectedPosition(index);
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
                    stickerAdapter.setAssetMode(true);
                    stickerAdapter.notifyDataSetChanged();
                    filterRecyclerView.setVisibility(View.VISIBLE);
                    effectScrollView.setVisibility(4);
                    effectListView2.setVisibility(4);
                    beautyListView.setVisibility(4);
                } else {
                    // Every tab from 8 on is a sticker folder on disk, given by folderPath.
                    filterRecyclerView.setVisibility(View.VISIBLE);
                    effectScrollView.setVisibility(4);
                    effectListView2.setVisibility(4);
                    beautyListView.setVisibility(4);
                    outputFile = new File(folderPath);
                    if (outputFile != null && outputFile.exists() && outputFile.isDirectory()) {
                        // File.listFiles gives no guaranteed order, so sticker positions follow
                        // whatever order the file system returns. A missing folder, or a path that
                        // is not a directory, leaves stickerPaths empty and the list shows
                        // nothing.
                        File[] files = outputFile.listFiles();
                        if (files.length > 0) {
                            for (File stickerFile : files) {
                                // Absolute paths are stored because the click handler above
                                // decodes them with BitmapFactory.decodeFile.
                                String absolutePath = stickerFile.getAbsolutePath();
                                stickerPaths.add(absolutePath);
                            }
                        }
                    }
                    stickerAdapter.setAssetMode(false);
                    stickerAdapter.setUrls(stickerPaths);
                    stickerAdapter.notifyDataSetChanged();
                }
                // Reached only when no branch above returned early.
                stickerAdapter.clearSelection();
            }
        });
    }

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
                File downlloadPath = new File(DemoConstants.getOnlineEffectDir());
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
                stickerTab.setVisibility(View.VISIBLE);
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
                stickerTab.setVisibility(View.VISIBLE);
                beautyListView.setAdapter(onlineEffectAdapter);
            } else if (clickIndex == 2) {
                effectScrollView.setVisibility(View.VISIBLE);
                effectListView2.setVisibility(View.GONE);
                beautyListView.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                stickerTab.setVisibility(View.VISIBLE);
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
                stickerTab.setVisibility(View.VISIBLE);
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
                stickerTab.setVisibility(View.VISIBLE);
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
                stickerTab.setVisibility(View.VISIBLE);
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
                stickerTab.setVisibility(View.VISIBLE);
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
                outputFile = new File(DemoConstants.getStickerDir() + File.separator + "emojis");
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
                outputFile = new File(DemoConstants.getStickerDir() + File.separator + "other");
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
                glRender.setLutFilter(filterAdapter.getLutPath(index - 95), filterAdapter.getFilterType(index));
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
            requestMissingPermissions(1, Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
            requestMissingPermissions(2, Manifest.permission.RECORD_AUDIO);
        } catch (Exception e) {
            try {
                ToastCompat.makeText(this, getResources().getString(R.string.microphone_permission_denied_forever_message), Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Whether each of the permissions is granted.
     */
    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions that are not granted yet; with all of them granted nothing is
     * asked. The answer arrives in onRequestPermissionsResult under requestCode.
     */
    private void requestMissingPermissions(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * A permission denied for good (no rationale to show any more) brings up the dialog that leads
     * to the settings, and the activity stays open. An ordinary denial of the camera or storage
     * closes the activity; a microphone denial never does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean denied = false;
        boolean deniedForever = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    deniedForever = true;
                }
            }
        }
        if (requestCode == 1) {
            if (deniedForever) {
                DialogHelper.showCameraPermissionDialog();
            } else if (denied) {
                try {
                    CameraPreviewActivity.this.finish();
                } catch (Exception e) {
                }
            }
        } else if (requestCode == 2 && deniedForever) {
            DialogHelper.showMicrophonePermissionDialog();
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

    /**
     * The long-press tip (hintText) is the screen's guide; hideRecordTimeText hides it.
     */
    private boolean isGuideShown() {
        return hintText != null && hintText.getVisibility() == View.VISIBLE;
    }

    /**
     * The tip at the top is the message of showMessage: cancelling its fade hides it.
     */
    private void hideTopTip() {
        if (animators != null) {
            animators.cancel();
        }
    }

    private void hideEffectTabs() {
        stickerTab.setVisibility(View.INVISIBLE);
        findViewById(R.id.sticker_tab_divider).setVisibility(View.GONE);
    }

    /**
     * settingValues index 5 holds the self-timer as "timer_<n>s"; "timer_0s" is off.
     */
    private boolean isTimerOn() {
        return !settingValues.get(5).equals("timer_0s");
    }

    /**
     * An effect and the reduction (blurred frame) mode exclude each other, as enableReduction
     * clears the effects.
     */
    private void clearEffectState() {
        if (beautyEnabled) {
            disableReduction();
        }
    }

    /**
     * GLRender asks before a still: the tilt-shift blurs are drawn only in the preview, so with
     * one of them on the picture is read back from the rendered preview.
     */
    public boolean isPreviewCaptureEnabled() {
        return isTiltShiftOn() || isTiltLineShift();
    }

    /**
     * Face landmarks are looked for while an AR effect is applied; resetAllEffects clears it.
     */
    public boolean isFaceDetectionEnabled() {
        return CameraApplication.effectEnabled;
    }

    /**
     * GLRender starts the recording: the long-press release stops only a recording that started.
     */
    public void onRecordingStart() {
        CameraApplication.isRecordStarted = true;
    }

    public void onRecordingStop() {
        CameraApplication.isRecordStarted = false;
    }

    /**
     * Compares the saved ratio preference with the ratio implied by the saved photo size, and
     * returns true when they differ. Always returns false while glRender is null.
     */
    private boolean isPreviewSizeMismatched() {
        if (glRender != null) {
            int appWidth;
            int appHeight;
            int fappWidth;
            int fappHeight;
            if (!glRender.isFrontCamera()) {
                // A missing preference comes back as " ", which counts as "fs"; any other value
                // goes through toAspectRatio.
                String previewRatio = PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceKeys.rearCameraResolutionKey(), " ");
                String ratio = previewRatio;
                if (ratio.equals(" ")) {
                    ratio = "fs";
                } else {
                    ratio = toAspectRatio(previewRatio);
                }
                String photoSize;
                // The default photo size depends on memory size: up to 1024 gives vga, up to 2048
                // gives hd, and anything above gives fhd.
                if (CameraApplication.getTotalMemory() <= 1024) {
                    photoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_vga");
                } else if (CameraApplication.getTotalMemory() > 1024 && CameraApplication.getTotalMemory() <= 2048) {
                    photoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_hd");
                } else {
                    photoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_fhd");
                }
                String previewSize = photoSize;
                if (previewSize != null) {
                    switch (previewSize) {
                        case "video_size_uhd":
                            appWidth = 3840;
                            appHeight = 2160;
                            break;
                        case "video_size_fhd":
                            appWidth = 1920;
                            appHeight = 1080;
                            break;
                        case "video_size_1_1":
                            appWidth = 1440;
                            appHeight = 1440;
                            break;
                        case "video_size_hd":
                            appWidth = 1280;
                            appHeight = 720;
                            break;
                        case "video_size_vga":
                            appWidth = 640;
                            appHeight = 480;
                            break;
                        // An unknown size name gives 0x0, so the double division is 0/0 = NaN.
                        // Both tolerance checks then fail, and the result falls to "fs".
                        default:
                            appWidth = 0;
                            appHeight = 0;
                            break;
                    }
                } else {
                    appWidth = 640;
                    appHeight = 480;
                }
                // For example, 1280/720 ≈ 1.78 matches neither 1.0 nor 4/3 and becomes "fs",
                // 640/480 ≈ 1.333 becomes "4x3", and 1440/1440 = 1.0 becomes "1x1".
                double previewSize2 = (double) appWidth / appHeight;

                int imgRatio;
                if (Math.abs(previewSize2 - 1.0) < 0.05) {
                    imgRatio = 1;
                } else {
                    // 1.3333333730697632 is 4/3 as a float, widened to double. The 0.05 tolerance
                    // absorbs that error.
                    imgRatio = Math.abs(previewSize2 - 1.3333333730697632) < 0.05 ? 2 : 0;
                }

                String previewAspectRatio;
                switch (imgRatio) {
                    case 2:
                        previewAspectRatio = "4x3";
                        break;
                    case 1:
                        previewAspectRatio = "1x1";
                        break;
                    default:
                        previewAspectRatio = "fs";
                        break;
                }

                return !ratio.equals(previewAspectRatio);
            }
            String previewRatio = PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceKeys.frontCameraResolutionKey(), " ");
            String ratio = previewRatio;
            if (ratio.equals(" ")) {
                ratio = "fs";
            } else {
                ratio = toAspectRatio(previewRatio);
            }
            String frontPhotoSize;
            // The front camera only chooses between vga (up to 1024) and hd by default. It has no
            // uhd case, so a stored uhd value goes to the default branch and is read as "fs".
            if (CameraApplication.getTotalMemory() <= 1024) {
                frontPhotoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_vga");
            } else {
                frontPhotoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_hd");
            }
            String previewSize = frontPhotoSize;
            if (previewSize != null) {
                switch (previewSize) {
                    case "video_size_fhd":
                        fappWidth = 1920;
                        fappHeight = 1080;
                        break;
                    case "video_size_1_1":
                        fappWidth = 1440;
                        fappHeight = 1440;
                        break;
                    case "video_size_hd":
                        fappWidth = 1280;
                        fappHeight = 720;
                        break;
                    case "video_size_vga":
                        fappWidth = 640;
                        fappHeight = 480;
                        break;
                    default:
                        fappWidth = 0;
                        fappHeight = 0;
                        break;
                }
            } else {
                fappWidth = 640;
                fappHeight = 480;
            }
            double previewSize2 = (double) fappWidth / fappHeight;

            int imgRatio;
            if (Math.abs(previewSize2 - 1.0) < 0.05) {
                imgRatio = 1;
            } else {
                imgRatio = Math.abs(previewSize2 - 1.3333333730697632) < 0.05 ? 2 : 0;
            }

            String previewAspectRatio;
            switch (imgRatio) {
                case 2:
                    previewAspectRatio = "4x3";
                    break;
                case 1:
                    previewAspectRatio = "1x1";
                    break;
                default:
                    previewAspectRatio = "fs";
                    break;
            }

            return !ratio.equals(previewAspectRatio);
        }
        return false;
    }

    /**
     * Get current brightness of screen
     *
     * @return return current brightness of screen，range from 0 to 255
     */
    public int getScreenBrightness() {
        ContentResolver cr = this.getContentResolver();
        // Returns 0 when the setting is not found. Callers cannot tell that apart from a real
        // brightness of 0.
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return brightness;
    }

    /**
     * set the window brightness to the maximum
     */
    private void resetScreenBrightness() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // This overrides brightness for this window only. The system brightness setting is left
        // unchanged.
        layoutParams.screenBrightness = 1.0f;
        window.setAttributes(layoutParams);


    }

    /**
     * set system screen brightness with mode of manual
     *
     * @param brightness brightness want to set 0 to 255
     */
    public void setScreenBrightness(int brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Maps 0..255 onto the window's 0..1 scale, so 128 gives about 0.502. Only this window's
        // attributes change. The input is not clamped here.
        layoutParams.screenBrightness = brightness / 255f;
        window.setAttributes(layoutParams);

    }

    private void handleThirdPartyCameraIntent() {
        // Any other launch clears the flag, which a capture request left unanswered may have kept.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("deal_with_third_party_camera_photo", false).apply();
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Launches for still-image capture, plain or secure, set a persistent flag.
                if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)
                        || action.equals(MediaStore.ACTION_IMAGE_CAPTURE_SECURE)
                        || action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                        || action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putBoolean("deal_with_third_party_camera_photo", true)
                            .apply();
                }
            }
        }
    }

    /**
     * Returns the static instance field, which stays null until assigned.
     */
    public static CameraPreviewActivity getInstance() {
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Expects at least three values in x, y, z order, as an accelerometer delivers them.
        if (sensorEvent == null) return;
        // low-pass filter the accelerometer values
        for (int i = 0; i < 3; i++) {
            // Exponential smoothing: 80% of the old value plus about 20% of the new reading. The
            // filter starts from zero, so the first event yields only 0.2 of the reading, and the
            // value approaches the real one over several events.
            filteredAccel[i] = 0.8f * filteredAccel[i] + 0.19999999f * sensorEvent.values[i];
        }
        double grandAcc = Math.sqrt(filteredAccel[0] * (double) filteredAccel[0] + filteredAccel[1] * (double) filteredAccel[1] + filteredAccel[2] * (double) filteredAccel[2]);
        // Skips the angle math when the vector is near zero, where asin would divide by roughly
        // zero.
        if (grandAcc > 1e-8) {
            // Pitch is in degrees from the z component. Beyond ±70° the device is close to flat
            // and roll from x/y becomes unreliable, so the level is disabled.
            pitchAngle = Math.asin(-filteredAccel[2] / grandAcc) * 180 / Math.PI;
            if (Math.abs(pitchAngle) > 70) {
                isLevelEnabled = false;
            } else {
                isLevelEnabled = true;
                // Roll is atan2(-x, y) in degrees, moved into [0, 360). For example, x = 0, y =
                // 9.8 gives 0, and x = -9.8, y = 0 gives 90.
                rollAngle = Math.atan2(-filteredAccel[0], filteredAccel[1]) * 180 / Math.PI;
                if (rollAngle < -0.0) {
                    rollAngle += 360;
                }
                // Called only while the level is enabled. updateAzimuth also checks the flag
                // itself.
                updateAzimuth();
            }
        } else {
            isLevelEnabled = false;
        }

    }

    public void updateAzimuth() {
        if (isLevelEnabled) {
            // zoomLevel2 keeps the raw roll in [0, 360). zoomLevel is the roll relative to the UI
            // orientation, wrapped into [-180, 180].
            zoomLevel = rollAngle;
            zoomLevel2 = zoomLevel;
            zoomLevel -= getMainUi().getOrientation();
            // A single wrap step is enough only while the difference lies within (-540, 540). For
            // example, roll 350 with orientation 0 gives 350, which wraps to -10.
            if (zoomLevel < -180)
                zoomLevel += 360;
            else if (zoomLevel > 180)
                zoomLevel -= 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private void showShareDialog() {
        View view = View.inflate(this, R.layout.dialog_share, null);
        ImageView closeView = (ImageView) view.findViewById(R.id.close);
        ImageView logoView = (ImageView) view.findViewById(R.id.logo);
        TextView shareView = (TextView) view.findViewById(R.id.share);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // getIdentifier returns 0 when the platform has no such id, so divider may be null. The
        // null check covers that.
        int titleDividerId = this.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(titleDividerId);

        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while starting the chooser is swallowed. The share flag and
                // analytics event are recorded only if startActivity did not throw, and the dialog
                // is dismissed either way.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.preference_share_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.preference_share_message));
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.preference_share)));

                    PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .edit()
                            .putBoolean("share_to_get_sticker", true)
                            .apply();
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "sticker_share_allow");

                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
            // Size and gravity are applied after show(). The dialog cannot be cancelled by back or
            // an outside touch, so only the close and share views dismiss it.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = Math.round(DensityUtil.dpToPx(this, 306f));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {

        }
    }

    public static void setGoToMainCallback(GoToMainCallback callback) {
        CameraPreviewActivity.goToMainCallback = callback;
    }
}
