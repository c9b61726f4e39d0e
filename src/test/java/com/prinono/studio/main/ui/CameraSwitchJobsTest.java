/*
 * Robolectric tests with native graphics drive the launched camera through its jobs. They cover
 * photo and video mode, the front and back camera, flash and screen flash, aspect ratio, video
 * size, exposure, the floating shutter with date stamp, sleep mode and colour temperature. Every
 * test gets a fresh CameraJobsDevice in setUp and finishes it in tearDown; launch starts the
 * camera through the device and passes it to surface. Results are read from camera 0's parameters,
 * from the default shared preferences and from photos saved in DCIM/Camera. The tests wait with
 * frameUntil or waitUntil on a Callable, and sleep in real time where the camera uses real-time
 * timers.
 */
package com.prinono.studio.main.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.camera.s9.camera.R;
import com.prinono.studio.main.ui.module.ColorTemperatureSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.concurrent.Callable;

import static com.prinono.studio.main.ui.CameraJobsDevice.beautyOff;
import static com.prinono.studio.main.ui.CameraJobsDevice.frameUntil;
import static com.prinono.studio.main.ui.CameraJobsDevice.idle;
import static com.prinono.studio.main.ui.CameraJobsDevice.more;
import static com.prinono.studio.main.ui.CameraJobsDevice.parameters;
import static com.prinono.studio.main.ui.CameraJobsDevice.shown;
import static com.prinono.studio.main.ui.CameraJobsDevice.surface;
import static com.prinono.studio.main.ui.CameraJobsDevice.tap;
import static com.prinono.studio.main.ui.CameraJobsDevice.tapAt;
import static com.prinono.studio.main.ui.CameraJobsDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 3 and 9 of the camera, from the launcher: photo/video mode, front/back camera and flash;
 * aspect ratio, video size, exposure, colour temperature, floating shutter and date stamp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the camera screen's package is instrumented, so that its clock (System.currentTimeMillis) is the
// test's clock: sleep mode waits 85 s
@Config(shadows = {CameraJobsDevice.FocusingCamera.class, CameraJobsDevice.SurfaceCodec.class},
        instrumentedPackages = {"com.prinono.studio.main.ui"})
public class CameraSwitchJobsTest {

    // Created anew for every test and finished after it.
    private CameraJobsDevice device;
    private SharedPreferences preferences;
    private File folder;

    @Before
    public void setUp() {
        device = new CameraJobsDevice();
        preferences = PreferenceManager.getDefaultSharedPreferences(device.app());
        // The folder the photo tests count and decode saved files from.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test starts with a new device.
        device.finish();
    }

    private CameraPreviewActivity launch() {
        CameraPreviewActivity camera = device.launch();
        // Every camera in these tests is passed to surface right after launch.
        surface(camera);
        return camera;
    }

    private static Callable<Boolean> front(final CameraPreviewActivity camera, final boolean front) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the camera faces the wanted way and the static cameraReady flag is
                // set; the flag belongs to the class, not to this activity instance.
                return camera.getRender().isFrontCamera() == front && CameraPreviewActivity.cameraReady;
            }
        };
    }

    /**
     * The photo the next shot saves (with beauty off). Photos are named by the second (of real
     * time): a shot in the same second would take the same name.
     */
    private Bitmap shoot(CameraPreviewActivity camera) throws Exception {
        // More than a second of real time passes, so this shot's name differs from the one before.
        Thread.sleep(1100);
        // A folder that does not exist yet counts as zero files.
        final int before = folder.exists() ? folder.list().length : 0;
        tap(camera.findViewById(R.id.tpb));
        // Waits until a new file appears; the file count is the only sign that a shot was saved.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return folder.exists() && folder.list().length > before;
            }
        });
        // Picks the most recently modified file; on equal times the one found earlier is kept.
        File[] files = folder.listFiles();
        File last = files[0];
        for (File file : files) {
            last = file.lastModified() > last.lastModified() ? file : last;
        }
        Thread.sleep(200);
        return BitmapFactory.decodeFile(last.getPath());
    }

    @Test
    public void theModeButtonSwitchesPhotoAndVideoAndTheCameraButtonFrontAndBack() throws Exception {
        CameraPreviewActivity camera = launch();
        ImageView shutter = (ImageView) camera.findViewById(R.id.tpb);
        View modeButton = camera.findViewById(R.id.ib_switch_video);

        // Entering video mode: the preview reports ready, the shutter shows the record icon, and
        // the video-size button becomes visible.
        modeButton.performClick();
        idle(500);
        assertTrue(CameraPreviewActivity.isPreviewReady());
        assertEquals(R.drawable.ic_record, shown(shutter));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ib_video_size).getVisibility());
        idle(500);
        modeButton.performClick();
        idle(500);
        // Back in photo mode, isPreviewReady is false again and the shutter shows the photo icon.
        assertFalse(CameraPreviewActivity.isPreviewReady());
        assertEquals(R.drawable.ic_take_photo, shown(shutter));

        camera.findViewById(R.id.ib_switch_camera).performClick();
        frameUntil(camera, front(camera, true));
        // Camera id 1 is opened for the front camera and 0 for the rear; the front shows the
        // ib_led button, the rear the ib_flash button.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ib_led).getVisibility());
        idle(600);
        camera.findViewById(R.id.ib_switch_camera).performClick();
        frameUntil(camera, front(camera, false));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ib_flash).getVisibility());
    }

    @Test
    public void theFlashCyclesTheRearModesAndTheFrontScreenFlashLightsTheScreenForTheShot() throws Exception {
        CameraPreviewActivity camera = launch();
        beautyOff(camera);
        View flash = camera.findViewById(R.id.ib_flash);
        // Each click moves to the next mode and stores it as flash_ plus the mode; the third
        // click, for example, sets torch and stores flash_torch.
        for (String mode : new String[]{"auto", "on", "torch", "off"}) {
            flash.performClick();
            assertEquals(mode, parameters(0).getFlashMode());
            assertEquals("flash_" + mode, preferences.getString(PreferenceKeys.getFlashPreferenceKey(), null));
        }

        camera.findViewById(R.id.ib_switch_camera).performClick();
        frameUntil(camera, front(camera, true));
        // the front camera has no flash: the screen lights up for the shot
        camera.findViewById(R.id.ib_led).performClick();
        assertEquals("front_flash_on", preferences.getString(PreferenceKeys.frontFlashModeKey(), null));
        final View light = camera.findViewById(R.id.white_screen_view);
        tap(camera.findViewById(R.id.tpb));
        // Right after the shutter tap the white screen is visible; the wait below passes only once
        // it is GONE again.
        assertEquals(View.VISIBLE, light.getVisibility());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return light.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void eachRatioSetsThePictureSizeAndTheNextPhoto() throws Exception {
        final CameraPreviewActivity camera = launch();
        beautyOff(camera);
        // the first start on this device takes the full-screen (16:9) size, listed first
        assertEquals(1280, parameters(0).getPictureSize().width);
        // Each pair is the ratio and the expected long and short picture side; the photo is
        // checked the same way, so a 720x960 photo gives 960 720 for 4x3.
        String[][] ratios = {{"1x1", "720 720"}, {"4x3", "960 720"}, {"16x9", "1280 720"}};
        for (final String[] ratio : ratios) {
            camera.findViewById(R.id.ib_collage).performClick();
            idle(300);
            // Maps the ratio name to its button; any name other than 1x1 or 4x3 picks 16x9.
            int button = ratio[0].equals("1x1") ? R.id.ib_ratio_1x1 : ratio[0].equals("4x3") ? R.id.ib_ratio_4x3
                    : R.id.ib_ratio_16x9;
            camera.findViewById(button).performClick();
            // Waits until camera 0's picture size matches the chosen ratio, for example 960 and
            // 720 for 4x3.
            frameUntil(camera, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Camera.Size size = parameters(0).getPictureSize();
                    return (size.width + " " + size.height).equals(ratio[1]);
                }
            });
            // The rear resolution is stored in the same width, space, height form as the expected
            // value.
            assertEquals(ratio[1], preferences.getString(PreferenceKeys.rearCameraResolutionKey(), null));
            idle(1000);
            Bitmap photo = shoot(camera);
            assertEquals(ratio[1], Math.max(photo.getWidth(), photo.getHeight()) + " "
                    + Math.min(photo.getWidth(), photo.getHeight()));
            idle(1000);
        }
    }

    @Test
    public void theVideoSizeSheetKeepsTheChosenSizeAndTheRecordingPreviewFollowsIt() throws Exception {
        final CameraPreviewActivity camera = launch();
        camera.findViewById(R.id.ib_switch_video).performClick();
        idle(1000);
        // Each row holds the layout to click, the stored size name and the expected preview size;
        // the HD and FHD rows both expect a 1280x720 preview.
        Object[][] sizes = {{R.id.vidoe_size_hd_layout, "video_size_hd", "1280x720"},
                {R.id.vidoe_size_1_1_layout, "video_size_1_1", "720x720"},
                {R.id.vidoe_size_vga_layout, "video_size_vga", "960x720"},
                {R.id.vidoe_size_fhd_layout, "video_size_fhd", "1280x720"}};
        for (final Object[] size : sizes) {
            camera.findViewById(R.id.ib_video_size).performClick();
            idle(300);
            camera.findViewById((Integer) size[0]).performClick();
            frameUntil(camera, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Camera.Size preview = parameters(0).getPreviewSize();
                    return (preview.width + "x" + preview.height).equals(size[2]);
                }
            });
            idle(1000);
            assertEquals(size[1], preferences.getString(PreferenceKeys.rearCameraVideoSizeKey(), null));
        }
        // Leaves video mode at the end of the test.
        camera.findViewById(R.id.ib_switch_video).performClick();
        idle(1000);
    }

    @Test
    public void aTapShowsTheExposureBarThatSetsTheCompensationAndTheLockHoldsIt() throws Exception {
        CameraPreviewActivity camera = launch();
        SeekBar bar = (SeekBar) camera.findViewById(R.id.sb_exposure);

        // A tap on the preview surface shows the exposure bar.
        tap(camera.getGLRootView());
        idle(100);
        assertTrue(bar.isShown());
        // the bar spans the camera's range (-6..6), the middle is 0
        assertEquals(12, bar.getMax());
        // The compensation is progress minus 6: progress 12 gives 6 and progress 3 gives -3.
        bar.setProgress(12);
        assertEquals(6, parameters(0).getExposureCompensation());
        bar.setProgress(3);
        assertEquals(-3, parameters(0).getExposureCompensation());
        // the bar hides by itself after 4.5 s (a real-time timer)
        Thread.sleep(4700);
        // Runs what the timer posted, so the bar is hidden before the check.
        idle(100);
        assertFalse(bar.isShown());

        View lock = camera.findViewById(R.id.exposure_lock);
        // Each click on the lock toggles camera 0's auto-exposure lock.
        lock.performClick();
        assertTrue(parameters(0).getAutoExposureLock());
        lock.performClick();
        assertFalse(parameters(0).getAutoExposureLock());
    }

    @Test
    public void theFloatingShutterShootsAndTheDateStampIsDrawnOnThePhoto() throws Exception {
        // Both settings are stored before launch, so the camera reads them when it starts.
        preferences.edit().putBoolean(PreferenceKeys.floatingCameraButtonKey(), true)
                .putString(PreferenceKeys.getStampDateFormatKey(), "preference_stamp_dateformat_yyyymmdd").apply();
        CameraPreviewActivity camera = launch();
        beautyOff(camera);
        FloatingCameraButton floating = (FloatingCameraButton) camera.findViewById(R.id.floating_camera_button);
        assertTrue(floating.isShown());

        final int before = folder.exists() ? folder.list().length : 0;
        // Taps the floating shutter at the button's own position inside its view.
        tapAt(floating, floating.getFloatButtonPositionX(), floating.getFloatButtonPositionY());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return folder.exists() && folder.list().length > before;
            }
        });
        Thread.sleep(200);
        Bitmap photo = BitmapFactory.decodeFile(folder.listFiles()[0].getPath());
        // the camera's picture is one colour: the stamp's light text sits at the bottom right
        int stamped = 0;
        // Scans the bottom tenth of the rows and the right half of the columns.
        for (int y = photo.getHeight() * 9 / 10; y < photo.getHeight(); y++) {
            for (int x = photo.getWidth() / 2; x < photo.getWidth(); x++) {
                // The low byte of the ARGB pixel is its blue channel; a value above 0xcc (204)
                // counts as light, so 0xFFEEEEEE counts and 0xFF808080 does not.
                stamped += (photo.getPixel(x, y) & 0xff) > 0xcc ? 1 : 0;
            }
        }
        assertTrue(stamped > 0);
    }

    @Test
    public void inSleepModeTheCameraClosesAfter85IdleSecondsAndATapOnTheTipOpensItAgain() throws Exception {
        // Sleep mode is turned on before launch, so the camera starts with it.
        preferences.edit().putBoolean(PreferenceKeys.getSleepTimerPreferenceKey(), true).apply();
        CameraPreviewActivity camera = launch();
        View tip = camera.findViewById(R.id.sleep_tip);
        // 80 s stays under the 85 s limit, so the preview must still be running after the check.
        idle(80000);
        // the check runs each 30 s of a real-time timer, the first one a second after the start
        Thread.sleep(1500);
        idle(100);
        assertTrue(camera.getCameraView().getCameraEngine().isPreviewRunning());
        device.finish();

        // A fresh launch restarts the idle time; 86 s then passes the 85 s limit.
        camera = launch();
        tip = camera.findViewById(R.id.sleep_tip);
        idle(86000);
        Thread.sleep(1500);
        idle(100);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertFalse(camera.getCameraView().getCameraEngine().isPreviewRunning());

        // Tapping the tip hides it and runs the preview again.
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(camera.getCameraView().getCameraEngine().isPreviewRunning());
    }

    @Test
    public void theColourTemperatureBarOfFoodModeKeepsItsValueForTheNextTime() throws Exception {
        CameraPreviewActivity camera = launch();
        View button = camera.findViewById(R.id.ib_color_temperature);
        ColorTemperatureSeekBar bar = (ColorTemperatureSeekBar) camera.findViewById(R.id.sb_color_temperature);
        // After More item 10, the colour temperature button is shown.
        more(camera, 10);
        assertTrue(button.isShown());

        button.performClick();
        assertTrue(bar.isShown());
        // After the button closes the bar, 90 is read back from the colour temperature key.
        bar.setProgress(90);
        button.performClick();
        assertFalse(bar.isShown());
        assertEquals(90, preferences.getInt(PreferenceKeys.getColorTemperatureKey(), 0));
    }
}
