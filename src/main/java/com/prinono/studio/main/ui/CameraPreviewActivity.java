package com.prinono.studio.main.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.image.singleselector.view.CustomViewPager;
import com.prinono.studio.main.callback.GoToMainCallback;
import com.prinono.studio.main.filter.helper.FilterType;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.glessential.GLRootView;
import com.prinono.studio.main.loading.RotateLoading;
import com.prinono.studio.main.shader.DownloadEffectAdapter;
import com.prinono.studio.main.shader.EffectAdapter;
import com.prinono.studio.main.shader.OnlineEffectAdapter;
import com.prinono.studio.main.shader.OnlineFrameEffectAdapter;
import com.prinono.studio.main.shader.OnlineGlassesEffectAdapter;
import com.prinono.studio.main.shader.OnlineNewEffectAdapter;
import com.prinono.studio.main.shader.OnlineScenesEffectAdapter;
import com.prinono.studio.main.shader.OnlineSummerEffectAdapter;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.openglfilter.detector.DirectionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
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
import com.prinono.studio.main.ui.module.TakePhotoButton;
import com.prinono.studio.main.ui.seekbar.BubbleSeekBar;
import com.prinono.studio.main.util.StorageUtils;
import com.prinono.studio.main.util.ToastCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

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
     * The static fields below are shared by every instance of this activity. They last as long as
     * the process, not as long as any one activity.
     */
    private static boolean hasLargeMemory;
    private static int savedCameraId;
    public static float screenAspectRatio;
    public static CameraPreviewActivity instance;
    public static float focusLeft;
    public static float focusTop;
    public static float focusRight;
    public static float focusBottom;
    /**
     * Starts as an empty string rather than null, so it can be read before any save without a null
     * check.
     */
    public static String lastSavedPath = "";
    public static boolean isFromOtherApp;
    public static boolean isTakingPicture;
    public static boolean isPreviewEnabled = true;
    public static GoToMainCallback goToMainCallback;
    private RecyclerView onlineEffectRecycler;
    private ScrollView moreScrollView;
    private ImageButton switchCameraButton;
    private TakePhotoButton takePhotoButton;
    private ImageButton flashButton;
    private CircleImageView galleryThumbnail;
    private ImageButton beautyButton;
    private ImageButton effectButton;
    private ImageButton filterButton;
    private LinearLayout bottomLayout;
    private ImageButton moreButton;
    private FrameLayout filterPanel;
    private FrameLayout effectPanel;
    private ImageButton closeButton;
    private ImageButton collageButton;
    private int bottomMargin;
    private int previewHeight;
    private CircleImageView galleryThumbnail2;
    private FloatingCameraButton floatingCameraButton;
    private ImageButton levelButton;
    private ImageButton gridButton;
    public boolean isVideoMode;
    private OnlineScenesEffectAdapter scenesEffectAdapter;
    private OnlineFrameEffectAdapter frameEffectAdapter;
    private OnlineNewEffectAdapter newEffectAdapter;
    private OnlineSummerEffectAdapter summerEffectAdapter;
    private DownloadEffectAdapter downloadEffectAdapter;
    private CameraStaggeredGridLayoutManager effectLayoutManager;
    private CameraStaggeredGridLayoutManager stickerLayoutManager;
    private CameraStaggeredGridLayoutManager glassesLayoutManager;
    private LinearLayoutManager tabLayoutManager;
    private CameraStaggeredGridLayoutManager scenesLayoutManager;
    private LinearLayoutManager frameLayoutManager;
    private LinearLayoutManager newLayoutManager;
    private LinearLayoutManager summerLayoutManager;
    private LinearLayoutManager downloadLayoutManager;
    private LinearLayoutManager filterLayoutManager;
    private GLRender glRender;
    private TimerTask focusTimerTask;
    private long lastFocusTime;
    private ArrayList<String> effectNames;
    private OrientationEventListener orientationListener;
    private ImageButton timerButton;
    private ImageButton soundButton;
    private ImageButton ratioButton;
    private ImageButton faceButton;
    private TextView countdownText;
    private StickerView stickerView;
    private boolean isStickerShown;
    private TextView hintText;
    private GLRootView glRootView;
    private MainUI mainUi;
    private RelativeLayout rootLayout;
    private LinearLayout topBar;
    private FrameLayout cameraLayer;
    private StorageUtils storageUtils;
    private ValueAnimator valueAnimator;
    private FilterAdapter filterAdapter;
    private EffectAdapter effectAdapter;
    private StickerAdapter stickerAdapter;
    private OnlineEffectAdapter onlineEffectAdapter;
    private StickerTabAdapter stickerTabAdapter;
    private OnlineGlassesEffectAdapter glassesEffectAdapter;
    public boolean isFrontCamera;
    private MarqueeTextView colorLabel;
    private MarqueeTextView isoLabel;
    private MarqueeTextView exposureLabel;
    private MarqueeTextView focusLabel;
    private RecyclerView sceneList;
    private List<String> sceneItems;
    private SceneAdapter sceneAdapter;
    private RecyclerView whiteBalanceList;
    private List<String> whiteBalanceItems;
    private WhiteBalanceAdapter whiteBalanceAdapter;
    private RecyclerView colorList;
    private List<String> colorItems;
    private ColorAdapter colorAdapter;
    private RecyclerView isoList;
    private List<String> isoItems;
    private ISOAdapter isoAdapter;
    private BubbleSeekBar exposureSeekBar;
    private RecyclerView focusList;
    private List<String> focusItems;
    private FocusAdapter focusAdapter;
    private TextView exposureValueText;
    private TimerTask sceneTimerTask;
    private TimerTask exposureTimerTask;
    private AudioManager audioManager;
    private TimerTask zoomTimerTask;
    private File outputFile;
    private View captureView;
    private boolean isSettingShown;
    private ImageButton sceneButton;
    private ImageButton whiteBalanceButton;
    private ImageButton colorButton;
    private ImageButton isoButton;
    private ImageButton exposureButton;
    private ImageButton focusButton;
    private LinearLayout sceneLayout;
    private LinearLayout whiteBalanceLayout;
    private LinearLayout colorLayout;
    private LinearLayout isoLayout;
    private LinearLayout exposureLayout;
    private LinearLayout focusLayout;
    private MarqueeTextView sceneLabel;
    private MarqueeTextView whiteBalanceLabel;
    public MoreAdapter moreAdapter;
    private long recordStartTime;
    private Timer sleepTimer;
    private SleepTimerTask sleepTimerTask;
    private Timer recordTimer;
    private RecordVideoTimerTask recordVideoTimerTask;
    private long recordDuration;
    private CircleProgressBar videoProgressBar;
    private int recordProgress;
    private TextView recordTimeText;
    private FrameLayout recordLayout;
    private Vibrator vibrator;
    private FrameLayout loadingLayout;
    private LinearLayout loadingBar;
    private RotateLoading rotateLoading;
    private AnimationDrawable flashAnimation;
    private boolean isFlashAnimating;
    private Sensor accelerometerSensor;
    private SensorManager sensorManager;
    private double rollAngle;
    private boolean levelEnabled;
    private double pitchAngle;
    private ObjectAnimator progressAnimator;
    private SeekBar zoomSeekBar;
    private ImageView zoomOutIcon;
    private ImageView zoomInIcon;
    private SeekBar beautySeekBar;
    private RecyclerView timerList;
    private List<String> timerItems;
    private CollageUtils collageUtils;
    private CollageIndicatorView collageIndicator;
    private boolean isCollageMode;
    private boolean isCollageFinished;
    private String collageType;
    private boolean isCollageStarted;
    private boolean isFocusLocked;
    private boolean isExposureLocked;
    private FrameLayout focusFrame;
    private ImageView focusIcon;
    private ImageView exposureIcon;
    private TextView zoomText;
    private AnimatorSet showMoreAnim;
    private AnimatorSet hideMoreAnim;
    private AnimatorSet rotateAnim;
    private FaceWrapper faceWrapper;
    private ToastCompat toast;
    private AnimatorSet showFilterAnim;
    private AnimatorSet hideFilterAnim;
    private AnimatorSet showEffectAnim;
    private AnimatorSet hideEffectAnim;
    private AnimatorSet showStickerAnim;
    private AnimatorSet hideStickerAnim;
    private AnimatorSet showSettingAnim;
    private AnimatorSet hideSettingAnim;
    private AnimatorSet showCollageAnim;
    private boolean isAnimating;
    private boolean isFirstResume;
    private long lastClickTime;
    private ObjectAnimator countdownAnimator;
    private String currentEffectName;
    private FilterType currentFilterType;
    private ImageButton videoSizeButton;
    private LinearLayout videoSizePanel;
    private LinearLayout videoSizeContainer;
    private LinearLayout sizeOneToOneLayout;
    private LinearLayout sizeHdLayout;
    private LinearLayout sizeFhdLayout;
    private LinearLayout sizeFourKLayout;
    private ImageView sizeOneToOneIcon;
    private ImageView sizeHdIcon;
    private ImageView sizeFhdIcon;
    private ImageView sizeFourKIcon;
    private ImageView sizeDoneIcon;
    private TextView sizeOneToOneText;
    private TextView sizeHdText;
    private TextView sizeFhdText;
    private TextView sizeFourKText;
    private TextView sizeDoneText;
    private long lastMoreClickTime;
    public boolean isActivityVisible;
    private TextView firstTabHint;
    private TextView secondTabHint;
    private TextView thirdTabHint;
    private TextView fourthTabHint;
    private TextView firstTabLabel;
    private TextView secondTabLabel;
    private TextView thirdTabLabel;
    private TextView fourthTabLabel;
    private ImageView firstTabBadge;
    private ImageView secondTabBadge;
    private ImageView thirdTabBadge;
    private ImageView fourthTabBadge;
    private View firstTabIndicator;
    private View secondTabIndicator;
    private View thirdTabIndicator;
    private View fourthTabIndicator;
    private TextView firstTabCount;
    private TextView secondTabCount;
    private TextView thirdTabCount;
    private TextView fourthTabCount;
    private View firstTabDivider;
    private View secondTabDivider;
    private View thirdTabDivider;
    private View fourthTabDivider;
    private FrameLayout pagerContainer;
    private LinearLayout firstTabLayout;
    private LinearLayout secondTabLayout;
    private LinearLayout thirdTabLayout;
    private LinearLayout fourthTabLayout;
    private CustomViewPager viewPager;
    private FrameLayout firstTabFrame;
    private FrameLayout secondTabFrame;
    private FrameLayout thirdTabFrame;
    private FrameLayout fourthTabFrame;
    private ImageView firstTabIcon;
    private ImageView secondTabIcon;
    private ImageView thirdTabIcon;
    private ImageView fourthTabIcon;
    private TextView firstTabTitle;
    private TextView secondTabTitle;
    private TextView thirdTabTitle;
    private TextView fourthTabTitle;
    private TextView firstTabSubtitle;
    private TextView secondTabSubtitle;
    private TextView thirdTabSubtitle;
    private TextView fourthTabSubtitle;
    private TextView firstTabDescription;
    private TextView secondTabDescription;
    private TextView thirdTabDescription;
    private TextView fourthTabDescription;
    public int currentMode;
    public double tiltAngle;
    public double tiltOffset;
    protected DirectionDetector directionDetector;
    protected GPUImageFilterGroupBase filterGroup;
    private CameraView cameraView;
    private FrameLayout previewContainer;
    private RecyclerView filterRecycler;
    private RecyclerView effectRecycler;
    private RecyclerView stickerRecycler;
    private RecyclerView stickerTabRecycler;
    /**
     * Starts with no filter chosen. The null items below mean no effect or beauty item is selected
     * yet.
     */
    private FilterType selectedFilterType = FilterType.NONE;
    private HardCodeData.EffectItem selectedEffectItem = null;
    private HardCodeData.EffectOnLineItem selectedOnlineEffectItem = null;
    private HardCodeData.BeautyEffectItem selectedBeautyItem = null;
    private HardCodeData.EffectItem previousEffectItem = null;
    /**
     * Flash settings for the front and the back camera are kept in separate fields, and both start
     * off.
     */
    private String flashMode = "flash_off";
    private String frontFlashMode = "front_flash_off";
    private boolean isCapturing = false;
    private boolean isSwitchingCamera = false;
    private boolean isFirstFrame = true;
    private boolean isGridShown = false;
    private boolean isLevelShown = false;
    private boolean isMirrorOn = false;
    /**
     * volatile only makes each write visible to other threads. An increment on it is still a
     * separate read and write, not one atomic step.
     */
    private volatile int focusTimerCount = 0;
    /**
     * Each new Timer starts its own non-daemon background thread as soon as the activity object is
     * built. That thread keeps running until cancel() is called on the Timer.
     */
    private final Timer focusTimer = new Timer();
    private double lastRoll = 0.0;
    private double lastPitch = 0.0;
    /**
     * A separate Timer with its own thread, so zoom tasks queue independently of the focus, scene
     * and exposure timers.
     */
    private final Timer zoomTimer = new Timer();
    private volatile int zoomTimerCount = 0;
    private boolean isZooming = false;
    private int zoomLevel = 0;
    /**
     * Created empty up front, so paths can be appended before any other setup runs.
     */
    private ArrayList<String> capturedPaths = new ArrayList<>();
    /**
     * Scene tasks get their own Timer and thread, separate from focus, zoom and exposure.
     */
    private final Timer sceneTimer = new Timer();
    private volatile int sceneTimerCount = 0;
    /**
     * Exposure tasks get their own Timer and thread, separate from focus, zoom and scene.
     */
    private final Timer exposureTimer = new Timer();
    private volatile int exposureTimerCount = 0;
    private boolean isCountingDown = false;
    private boolean isSoundOn = true;
    private boolean isBeautyOn = false;
    private long lastCaptureTime = 0L;
    private int collageIndex = 0;
    private int flashFrameIndex = 0;
    private Random random = new Random();
    /**
     * Final, so the same three-slot array is reused on every write rather than reallocated.
     */
    private final float[] sensorValues = new float[3];
    private RectF focusRect = new RectF();
    private boolean isFocusEnabled = true;
    private boolean isFaceDetected = false;
    private boolean isAutoFocus = true;
    /**
     * Created empty up front, like capturedPaths, so collage paths can be added without a null
     * check.
     */
    private ArrayList<String> collagePaths = new ArrayList<>();
    private boolean isMoreShown = false;
    private ArrayList<String> deleteEffectNames = new ArrayList<>();
    /**
     * Shots taken in the current burst, from 0 to 5. It is shown in countdownText and set back to
     * 0 when the burst ends.
     */
    private int burstCount2 = 0;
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
     * Beauty level starts at 1, not 0.
     */
    private int beautyLevel2 = 1;
    private long lastTouchTime = 0;
}
