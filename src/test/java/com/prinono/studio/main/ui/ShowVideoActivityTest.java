/*
 * Opens ShowVideoActivity the way the camera does, using a 2048-byte file at DCIM/Camera, and
 * tests looping playback, sharing, saving, discarding and GIF conversion. setUp installs
 * MediaStoreProvider and registers shadow data before any test opens the screen: a red 64x48 frame
 * for the metadata retriever and a 2000 ms duration for the media player. Work that finishes on
 * another thread is awaited by polling activity fields through reflection while the main looper
 * idles.
 */
package com.prinono.studio.main.ui;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.camera.s9.camera.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.prinono.studio.main.gif.GifFrames;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recorded-video screen, opened as the camera opens it after a 2 s, 64x48 recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowVideoActivityTest {

    private Application app;
    private File video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installed before the activity opens, because the share, save and discard tests query the
        // media table for this file's row.
        MediaStoreProvider.install();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        video = new File(dir, "Cool_VID_20240101_120000.mp4");
        FileOutputStream out = new FileOutputStream(video);
        // The file holds 2048 zero bytes; playback and frames come only from the shadow data
        // registered below.
        out.write(new byte[2048]);
        out.close();
        // MediaMetadataRetriever times are in microseconds, so this frame sits at 1 µs. The GIF
        // test adds its own frames on top of this one.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, frame(0xffff0000));
        // MediaInfo(2000, 0) gives a 2000 ms duration and no preparation delay, so the player can
        // start during the startup idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static Bitmap frame(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /**
     * seconds is passed as video_time; the 500 ms idle lets the startup work that the activity
     * posts run before the test looks at it.
     */
    private ShowVideoActivity open(int seconds) {
        Intent intent = new Intent(app, ShowVideoActivity.class)
                .putExtra("video_time", seconds)
                .putExtra("saved_media_file", video.getPath())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ShowVideoActivity activity = Robolectric.buildActivity(ShowVideoActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** Runs the main looper until the field (set on another thread or in a task) has the value. */
    private static void await(Object activity, String field, Object value) throws InterruptedException {
        // Polls for up to 250 rounds of 20 ms, about 5 s. The sleep gives a background thread time
        // to advance, and the idle runs the tasks it posts to the main thread. On timeout the
        // assert names the field.
        for (int i = 0; i < 250 && !value.equals(ReflectionHelpers.getField(activity, field)); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(field, value, ReflectionHelpers.getField(activity, field));
    }

    /**
     * Matches rows by their DATA path, so the count shows whether the screen added or removed the
     * video's row.
     */
    private Cursor videoRows() {
        return app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{video.getPath()}, null);
    }

    /** The player stand-in plays the recording from the start, and again from the start at its end. */
    @Test
    public void playsTheRecordingOnALoop() throws Exception {
        ShowVideoActivity activity = open(2);
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        ShadowMediaPlayer mediaPlayer = shadowOf(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());
        // By now the 2 s recording has reached its end. The player is still STARTED and its
        // position is under 1000 ms, so it restarted from the beginning.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());
        assertTrue(player.getCurrentPosition() < 1000);
    }

    @Test
    public void sharesToANamedAppOrTheChooser() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Registers a package named com.whatsapp, so the screen's installed-app check finds it.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        ShowVideoActivity activity = open(2);
        // The check finishes asynchronously, so the test waits for the flag before clicking.
        await(activity, "whatsappInstalled", true);
        // This click opens the share options whose buttons are clicked below.
        activity.findViewById(R.id.share_layout).performClick();

        activity.findViewById(R.id.share_whatsapp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/*", send.getType());
        Cursor rows = videoRows();
        assertTrue(rows.moveToFirst());
        // The stream is the content URI built from the media row's id, so the WhatsApp share must
        // have added a row for the file first.
        assertEquals(Uri.parse("content://media/external/video/media/" + rows.getLong(rows.getColumnIndex(MediaStore.Video.Media._ID))),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        rows.close();

        activity.findViewById(R.id.share_more).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The "more" share sends the same ACTION_SEND inside a chooser, but with no target
        // package.
        assertNull(send.getPackage());

        activity.findViewById(R.id.share_instagram).performClick();
        // The fake install included only WhatsApp, so the Instagram share starts nothing and shows
        // a toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("You have not installed this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAddsTheVideoToTheGalleryAndKeepsItOnLeaving() throws Exception {
        ShowVideoActivity activity = open(2);
        activity.findViewById(R.id.save_layout).performClick();
        Cursor rows = videoRows();
        assertEquals(1, rows.getCount());
        rows.close();
        // After 300 ms the save button is enabled again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.findViewById(R.id.save_layout).isEnabled());

        // Leaving after a save finishes the activity without deleting the file.
        activity.findViewById(R.id.cancel_layout).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(video.exists());
    }

    @Test
    public void discardDeletesTheFileAndItsMediaRow() throws Exception {
        // A media row for the file exists before the screen opens, so discarding has a row to
        // delete.
        MediaStoreProvider.add(app, video, 1700000000L, 2000);
        ShowVideoActivity activity = open(2);
        activity.findViewById(R.id.cancel_layout).performClick();
        // The activity finishes only after deletion completes, so the test polls isFinishing the
        // same way await() does.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertFalse(video.exists());
        Cursor rows = videoRows();
        assertEquals(0, rows.getCount());
        rows.close();
    }

    /** 4 frames a second of the 2 s: 8 frames, a quarter of the video's size each. */
    @Test
    public void convertsToAGifOfTheVideosFrames() throws Exception {
        int[] colours = new int[8];
        for (int i = 0; i < 8; i++) {
            // The shift binds tighter than the ORs, so i * 32 lands in green over a blue of 0xc0.
            // For example, i = 3 gives 0xff0060c0, and green runs from 0 to 224.
            colours[i] = 0xff000000 | (i * 32) << 8 | 0xc0;
            // The frames are 250000 µs (250 ms) apart, from 0 to 1750 ms, which is 4 frames a
            // second over 2 s.
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), i * 250000L, frame(colours[i]));
        }
        ShowVideoActivity activity = open(2);
        activity.findViewById(R.id.gif_layout).performClick();
        // The flag is already set when the click returns, so the conversion goes on after the
        // click handler returns; await then waits for it to clear.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "converting"));
        await(activity, "converting", false);

        // The GIF goes to DCIM/CoolVideoEditor under the video's base name with a .gif extension.
        File gif = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "CoolVideoEditor/Cool_VID_20240101_120000.gif");
        Bitmap first = BitmapFactory.decodeFile(gif.getPath());
        // Both sides are a quarter of the 64x48 frame: 64 / 4 = 16 and 48 / 4 = 12.
        assertEquals(16, first.getWidth());
        assertEquals(12, first.getHeight());
        ArrayList<int[]> frames = GifFrames.read(gif);
        assertEquals(8, frames.size());
        for (int i = 0; i < 8; i++) {
            // The first pixel of each frame matches its source colour in order, so no frame is
            // dropped or reordered.
            assertEquals(colours[i], frames.get(i)[0]);
        }
        assertEquals(app.getString(R.string.video_to_gif_done), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gif.getPath()));
        // After a successful conversion the GIF button stays disabled.
        assertFalse(activity.findViewById(R.id.gif_layout).isEnabled());
    }

    /** Under a second the video gives no frame: no GIF, and the button works again. */
    @Test
    public void aVideoShorterThanASecondGivesNoGif() throws Exception {
        // video_time 0 opens the screen as if the recording lasted under a second.
        ShowVideoActivity activity = open(0);
        activity.findViewById(R.id.gif_layout).performClick();
        await(activity, "converting", false);
        assertTrue(activity.findViewById(R.id.gif_layout).isEnabled());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "CoolVideoEditor/Cool_VID_20240101_120000.gif").exists());
    }
}
