/*
 * Runs the photo and video jobs end to end through CameraPreviewActivity, with CameraJobsDevice
 * acting as the device and the user's hand. Each test launches the screen and drives it with taps,
 * presses and clicks. It checks the results as files in the chosen folder, MediaStore rows, pixels
 * of the drawn screen, toasts, the activity result and started intents. Idle advances the main
 * looper's clock, while Thread.sleep lets real time pass for the timers and saving threads that
 * run on the real clock, so many steps use both. setUp points the save location at a fresh DCIM
 * folder and tearDown ends the activity.
 */
package com.prinono.studio.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.s9.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.Callable;

import static com.prinono.studio.main.ui.CameraJobsDevice.beautyOff;
import static com.prinono.studio.main.ui.CameraJobsDevice.idle;
import static com.prinono.studio.main.ui.CameraJobsDevice.more;
import static com.prinono.studio.main.ui.CameraJobsDevice.release;
import static com.prinono.studio.main.ui.CameraJobsDevice.shown;
import static com.prinono.studio.main.ui.CameraJobsDevice.tap;
import static com.prinono.studio.main.ui.CameraJobsDevice.touch;
import static com.prinono.studio.main.ui.CameraJobsDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2 of the camera, from the launcher: taking a photo and recording a video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraJobsDevice.FocusingCamera.class, CameraJobsDevice.SurfaceCodec.class})
public class CameraCaptureJobsTest {

    // A new device for each test resets the app's static state and installs the camera host.
    private CameraJobsDevice device;
    private File folder;

    @Before
    public void setUp() {
        device = new CameraJobsDevice();
        // the save folder as the settings' folder chooser stores it (an existing folder)
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Chosen");
        // The folder is created first because the app is expected to save only into a folder that
        // exists.
        folder.mkdirs();
        // The preference stores the folder the way the settings' folder chooser does, and the
        // saving code reads it back.
        PreferenceManager.getDefaultSharedPreferences(device.app()).edit()
                .putString(PreferenceKeys.saveLocationKey(), folder.getPath()).apply();
    }

    @After
    public void tearDown() {
        device.finish();
    }

    private File[] saved(final String extension) {
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(extension);
            }
        });
        // listFiles returns null when the folder cannot be listed; an empty array keeps the
        // callers simple.
        return files == null ? new File[0] : files;
    }

    private Callable<Boolean> savedOne(final String extension) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one file, and not an empty one, so a file that is still being created
                // does not count as saved.
                return saved(extension).length == 1 && saved(extension)[0].length() > 0;
            }
        };
    }

    @Test
    public void theShutterSavesThePhotoInTheChosenFolderTheMediaStoreAndTheGalleryButton() throws Exception {
        final CameraPreviewActivity camera = device.launch();
        // With beauty off, the photo is written from the camera's JPEG rather than through GL.
        beautyOff(camera);

        tap(camera.findViewById(R.id.tpb));

        // Saving happens off the main thread, so the test waits in real time as well as on the
        // looper.
        waitUntil(savedOne(".jpg"));
        final File photo = saved(".jpg")[0];
        // The gallery button switches to a bitmap thumbnail only after the photo is saved.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable thumbnail = ((ImageView) camera.findViewById(R.id.civ_gallery)).getDrawable();
                return thumbnail instanceof BitmapDrawable;
            }
        });
        Cursor row = device.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // The first images row must hold the saved file's path.
        assertTrue(row.moveToFirst());
        assertEquals(photo.getPath(), row.getString(0));
        row.close();
    }

    /** The pixels of the count-down's colour on the screen as drawn now, the others cleared. */
    private static Bitmap countDown(CameraPreviewActivity camera) {
        // Clearing every pixel that is not the primary colour leaves only the count-down, so
        // sameAs compares nothing else on the screen.
        Bitmap screen = CameraJobsDevice.draw(camera);
        int colour = camera.getResources().getColor(R.color.primary_color);
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) != colour) {
                    screen.setPixel(x, y, 0);
                }
            }
        }
        return screen;
    }

    @Test
    public void theSelfTimerCyclesItsDelaysCountsDownOnThePreviewAndASecondPressCancels() throws Exception {
        CameraPreviewActivity camera = device.launch();
        beautyOff(camera);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(camera);
        // the More panel's timer: 0 -> 3 -> 5 -> 10 -> 15 -> 0 -> 3 seconds
        for (String delay : new String[]{"3", "5", "10", "15", "0", "3"}) {
            more(camera, 5);
            assertEquals(delay, preferences.getString(PreferenceKeys.timerKey(), null));
        }
        // This tap closes the More panel, so the baseline frame shows no panel and no count.
        tap(camera.getGLRootView());
        idle(500);
        Bitmap none = countDown(camera);

        // the count runs on the clock (real time here)
        tap(camera.findViewById(R.id.tpb));
        // The count-down shows as soon as the shutter is pressed.
        Bitmap three = countDown(camera);
        assertFalse(three.sameAs(none));
        Thread.sleep(1000);
        // The real second lets the timer tick; idling the looper then redraws the new digit.
        idle(1000);
        Bitmap two = countDown(camera);
        assertFalse(two.sameAs(none));
        assertFalse(two.sameAs(three));
        // a second press stops the count: nothing is taken
        tap(camera.findViewById(R.id.tpb));
        // The second press cancels and shows the cancelled toast.
        assertEquals(camera.getString(R.string.cancelled_timer), ShadowToast.getTextOfLatestToast());
        // 3.5 s is longer than a 3 s count, so a shot would have been taken by now had the cancel
        // failed.
        Thread.sleep(3500);
        idle(500);
        assertTrue(countDown(camera).sameAs(none));
        assertEquals(0, saved(".jpg").length);

        // pressed again, the photo is taken when the count ends (the timer runs in real time)
        tap(camera.findViewById(R.id.tpb));
        // A third press starts a new count; when it ends the photo is saved and the count-down
        // disappears.
        assertFalse(countDown(camera).sameAs(none));
        waitUntil(savedOne(".jpg"));
        assertTrue(countDown(camera).sameAs(none));
    }

    @Test
    public void withTouchShootingOnATapOnThePreviewTakesThePhoto() throws Exception {
        CameraPreviewActivity camera = device.launch();
        beautyOff(camera);
        // Item 4 turns shooting by touch on and leaves the More panel open.
        more(camera, 4);
        // the first tap closes the More panel, the second one shoots
        tap(camera.getGLRootView());
        idle(500);
        // The first tap only closed the panel, so no photo may have been taken yet.
        assertEquals(0, saved(".jpg").length);
        tap(camera.getGLRootView());

        waitUntil(savedOne(".jpg"));
    }

    @Test
    public void asTheSystemCameraThePhotoGoesBackToTheCallerAndTheNextLaunchIsThePlainCamera() throws Exception {
        File output = new File(device.app().getCacheDir(), "caller.jpg");
        // The explicit class name sends the capture intent straight to the camera screen.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setClassName(device.app(), CameraPreviewActivity.class.getName())
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        final CameraPreviewActivity camera = device.start(capture);
        beautyOff(camera);

        tap(camera.findViewById(R.id.tpb));

        // After the result is set the activity finishes itself, so its finishing flag is the
        // signal to wait for.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Bitmap photo = BitmapFactory.decodeFile(output.getPath());
        // The longer side must match the picture size set on camera 0. Using max makes the check
        // hold whichever way the photo is turned, and it rules out the small gallery copy.
        Camera.Size size = CameraJobsDevice.parameters(0).getPictureSize();
        // the photo itself, not the gallery button's small copy
        assertEquals(Math.max(size.width, size.height), Math.max(photo.getWidth(), photo.getHeight()));
        device.finish();

        // the caller went away without a photo: the next capture sets the flag again, a launch clears it
        device.start(capture);
        // A second capture start that ends without a photo must not leave the activity in capture
        // mode for the next launch.
        device.finish();
        CameraPreviewActivity plain = device.launch();
        beautyOff(plain);
        tap(plain.findViewById(R.id.tpb));
        waitUntil(savedOne(".jpg"));
        idle(500);
        // After a plain launch, the shot saves to the folder and the screen stays open instead of
        // returning a result.
        assertFalse(plain.isFinishing());
    }

    // Counts the pure red pixels of the progress ring drawn into a bitmap; the ring's red grows
    // with the recording time.
    private static int redPixels(View ring) {
        Bitmap drawn = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(drawn));
        int red = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                red += drawn.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        return red;
    }

    private static String videoTime(CameraPreviewActivity camera) {
        // The screen is drawn first because the preview's overlay draws the video time.
        CameraJobsDevice.draw(camera);
        // Returns an empty string while the time row is hidden.
        return camera.findViewById(R.id.ll_video_time).getVisibility() == View.VISIBLE
                ? ((TextView) camera.findViewById(R.id.tv_video_time)).getText().toString() : "";
    }

    @Test
    public void aLongPressRecordsShowsTheTimeAndOpensTheRecording() throws Exception {
        CameraPreviewActivity camera = device.launch();
        View shutter = camera.findViewById(R.id.tpb);

        // The finger stays down, and a second of looper time is enough for the long press to start
        // recording.
        long down = touch(shutter);
        idle(1000);
        assertTrue(CameraApplication.isRecordStarted);
        // At the start the ring has no red.
        assertEquals(0, redPixels(camera.findViewById(R.id.video_progress)));
        // the ring fills with the recording's time (ticks of a real-time timer)
        Thread.sleep(2000);
        // After two real seconds the ring's timer has ticked, and red pixels appear.
        idle(100);
        assertTrue(redPixels(camera.findViewById(R.id.video_progress)) > 0);
        // Lifting the finger stops the recording and opens the player.
        release(shutter, down);
        idle(500);

        Intent shown = shadowOf(camera).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), shown.getComponent().getClassName());
        File video = saved(".mp4")[0];
        // The player gets the saved .mp4's path as the saved_media_file extra.
        assertEquals(video.getPath(), shown.getStringExtra("saved_media_file"));
    }

    @Test
    public void inVideoModeTheShutterStartsAndStopsAndTheGalleryButtonPausesTheClock() throws Exception {
        CameraPreviewActivity camera = device.launch();
        View shutter = camera.findViewById(R.id.tpb);
        ImageView gallery = (ImageView) camera.findViewById(R.id.civ_gallery);
        // a long-press recording first, then video mode
        long down = touch(shutter);
        // A long-press recording comes first, so the gallery button has a video before video mode
        // is entered.
        idle(1000);
        Thread.sleep(1300);
        release(shutter, down);
        // the gallery button takes the new video's frame (from a background task) before the user goes on
        Thread.sleep(1500);
        // The real-time sleep gives the background task time to set the frame, and idling then
        // lets its result reach the screen.
        idle(500);
        camera.findViewById(R.id.ib_switch_video).performClick();
        idle(1000);
        // Switching to video mode must leave the preview ready.
        assertTrue(CameraPreviewActivity.isPreviewReady());

        tap(shutter);
        idle(500);
        // While recording, the gallery button shows the play icon; a click pauses and swaps it for
        // the pause icon.
        assertEquals(R.drawable.ic_video_play, shown(gallery));
        // the recording's clock is the real one
        Thread.sleep(1200);
        // 1.2 real seconds after the start the clock reads 00:01.
        assertEquals("00:01", videoTime(camera));
        gallery.performClick();
        assertEquals(R.drawable.ic_video_pause, shown(gallery));
        Thread.sleep(2000);
        // Two seconds spent paused add nothing to the clock.
        assertEquals("00:01", videoTime(camera));
        gallery.performClick();
        // the paused time does not count
        assertEquals(R.drawable.ic_video_play, shown(gallery));
        // Resuming keeps 00:01, so the paused span is left out of the recording time.
        assertEquals("00:01", videoTime(camera));
        idle(1000);
        tap(shutter);
        // Stopping adds a second .mp4 next to the long-press one.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved(".mp4").length == 2;
            }
        });
        idle(1000);
        Cursor row = device.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        // The MediaStore must hold a row for the recorded video.
        assertTrue(row.moveToFirst());
        row.close();

        camera.findViewById(R.id.ib_switch_video).performClick();
        idle(1000);
        // Leaving video mode leaves the preview not ready, as the assertion requires.
        assertFalse(CameraPreviewActivity.isPreviewReady());
    }
}
