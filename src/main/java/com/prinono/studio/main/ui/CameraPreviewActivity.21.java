package com.prinono.studio.main.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.camera.s9.camera.R;
import com.image.singleselector.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.callback.GoToMainCallback;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.sticker.StickerView;
import com.prinono.studio.main.ui.adapter.MoreAdapter;
import com.prinono.studio.main.ui.module.CollageIndicatorView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

// Camera preview screen: screen brightness, aspect ratio check, sensor-based level,
// share dialog and timer helpers.
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener,
        GPUImageFilterGroupBase.IGroupStateChanged {

    private FrameLayout previewContainer;
    private StickerView stickerView;

    protected GPUImageFilterGroupBase filterGroup;
    private GLRender glRender;
    private List<String> settingValues;

    private boolean isFlashEnabled = false;

    private CollageUtils collageUtils;
    private CollageIndicatorView collageIndicator;

    private boolean capturing = false;
    public boolean isCapturing;
    public boolean isBusy;

    public MoreAdapter moreAdapter;

    public static float screenAspectRatio;
    public static float displayScale;
    private boolean isLevelEnabled;

    /**
     * Written from runnables posted by the panel timer tasks.
     */
    private volatile int clickCount = 0;
    private long lastCaptureTime = 0;

    private TextView countdownText;
    private TextView countdownText2;

    private ImageButton exposureButton;

    private ImageButton ratioButton;
    private ImageButton stickerButton;
    private ImageButton beautyButton;

    /**
     * low-pass filtered accelerometer values
     */
    private final float[] filteredAccel = new float[3];

    private boolean codecSupported;

    /**
     * current roll in degrees
     */
    private double rollAngle;
    public double zoomLevel;
    public double zoomLevel2;
    /**
     * current pitch (aka. elevation) in degrees
     */
    private double pitchAngle;

    public static CameraPreviewActivity instance;
    public static GoToMainCallback goToMainCallback;

    public static boolean focusLocked;

    private TimerTask delayedTask;

    private class SleepTimerTask extends TimerTask {

        @Override
        public void run() {
            // The handler may already be gone when the timer fires, so the message is dropped
            // then. Message code 273 is what sleepHandler has to handle.
            if (CameraPreviewActivity.this.sleepHandler != null) {
                CameraPreviewActivity.this.sleepHandler.sendEmptyMessage(273);
            }
        }
    }

    private class RecordVideoTimerTask extends TimerTask {

        @Override
        public void run() {
            // Same pattern for recording, using message code 274.
            if (CameraPreviewActivity.this.recordHandler != null) {
                CameraPreviewActivity.this.recordHandler.sendEmptyMessage(274);
            }
        }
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
                String previewRatio = PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceKeys.getRatioPreferenceKey(), " ");
                String ratio = previewRatio;
                if (ratio.equals(" ")) {
                    ratio = "fs";
                } else {
                    ratio = toAspectRatio(previewRatio);
                }
                String photoSize;
                // The default photo size depends on memory size: up to 1024 gives vga, up to 2048
                // gives hd, and anything above gives fhd.
                if (CameraApplication.getMemorySize() <= 1024) {
                    photoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.getPhotoSizePreferenceKey(), "video_size_vga");
                } else if (CameraApplication.getMemorySize() > 1024 && CameraApplication.getMemorySize() <= 2048) {
                    photoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.getPhotoSizePreferenceKey(), "video_size_hd");
                } else {
                    photoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.getPhotoSizePreferenceKey(), "video_size_fhd");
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
            String previewRatio = PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceKeys.getRatioFrontPreferenceKey(), " ");
            String ratio = previewRatio;
            if (ratio.equals(" ")) {
                ratio = "fs";
            } else {
                ratio = toAspectRatio(previewRatio);
            }
            String frontPhotoSize;
            // The front camera only chooses between vga (up to 1024) and hd by default. It has no
            // uhd case, so a stored uhd value goes to the default branch and is read as "fs".
            if (CameraApplication.getMemorySize() <= 1024) {
                frontPhotoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.getPhotoSizeFrontPreferenceKey(), "video_size_vga");
            } else {
                frontPhotoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString(PreferenceKeys.getPhotoSizeFrontPreferenceKey(), "video_size_hd");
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
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Launches for still-image capture, plain or secure, set a persistent flag.
                // Nothing in this method ever clears it.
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


    /**
     * Pages are the View instances from the supplied list, and each page's key object is that same
     * view.
     */
    private class BeautyPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public BeautyPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A view can have only one parent, so destroyItem must remove it before the pager adds
            // it again.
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
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself.
            return view == object;
        }
    }


    /**
     * Runs on a Timer thread and posts to the UI thread because it touches views. Clearing
     * delayedTask before it fires turns the hide into a no-op. All six panel tasks follow this
     * pattern.
     */
    private class ShowProISOTimerTask extends TimerTask {

        @Override
        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delayedTask != null) {
                        // Resets the click counter together with hiding the panel, so the next
                        // click starts counting from zero.
                        clickCount = 0;
                        hideIsoPanel();
                        countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }


    private class ShowProSceneTimerTask extends TimerTask {

        @Override
        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delayedTask != null) {
                        clickCount = 0;
                        hideScenePanel();
                        countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }


    private class ShowProColorTimerTask extends TimerTask {

        @Override
        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delayedTask != null) {
                        clickCount = 0;
                        hideColorPanel();
                        countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }


    private class ShowProWhiteBalanceTimerTask extends TimerTask {

        @Override
        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delayedTask != null) {
                        clickCount = 0;
                        hideWhiteBalancePanel();
                        countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

    }


    private class ShowProExposureTimerTask extends TimerTask {

        @Override
        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delayedTask != null) {
                        clickCount = 0;
                        hideExposurePanel();
                        countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }


    private class ShowProFocusTimerTask extends TimerTask {

        @Override
        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delayedTask != null) {
                        clickCount = 0;
                        hideFocusPanel();
                        countdownText2.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    public static void setGoToMainCallback(GoToMainCallback callback) {
        CameraPreviewActivity.goToMainCallback = callback;
    }

}
