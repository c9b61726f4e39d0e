/*
 * Tests the video player activity reached from the viewer's play icon. Robolectric's media shadows
 * supply the clip: a frame for the metadata retriever and a 3000 ms duration for MediaPlayer.
 * setUp captures the ShadowMediaPlayer through a create listener, so tests can read the player
 * state while they click the play, speed, loop and info controls. The ExoPlayer instance is read
 * from a private field to check speed and position.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.image.singleselector.entry.DataHolder;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private File video;
    private VideoActivity activity;
    /**
     * Set by the create listener when the activity builds its MediaPlayer, and null before that.
     */
    private ShadowMediaPlayer player;

    /** A 3 s, 64x48 video in the media store, opened from the viewer's play button. */
    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        video = GalleryMedia.file("Camera", "v.mp4");
        MediaStoreProvider.add(RuntimeEnvironment.getApplication(), video, 1700000000L, 3000);
        // A frame at time 1 lets the retriever return a bitmap. Its 64x48 size is the width the
        // info dialog reports.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The clip lasts 3000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);

        DataHolder.setPaths(new ArrayList<>(Collections.singletonList(video.getPath())));
        Intent viewerIntent = new Intent(RuntimeEnvironment.getApplication(), ShowProductionImageActivity.class)
                .putExtra("select_image_from_where", "select_image_from_gallery");
        ShowProductionImageActivity viewer = Robolectric.buildActivity(ShowProductionImageActivity.class, viewerIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) viewer.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.video_icon).performClick();
        shadowOf(getMainLooper()).idle();
        activity = Robolectric.buildActivity(VideoActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playsAndPauses() {
        // Playback begins with no click.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void speedButtonRestartsAtThatSpeed() {
        // One second of playback runs before the speed changes. A position under 1000 afterwards
        // shows that the change restarted from the start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        TextView speed2 = activity.findViewById(R.id.speed_2);
        speed2.performClick();
        shadowOf(getMainLooper()).idle();

        SimpleExoPlayer exoPlayer = ReflectionHelpers.getField(activity, "player");
        PlaybackParameters parameters = ReflectionHelpers.getField(exoPlayer, "playbackParameters");
        assertEquals(2.0f, parameters.speed, 0f);
        // The chosen speed shows the highlight colour, and the 1x label goes back to opaque white.
        assertEquals(0xffF7B935, speed2.getCurrentTextColor());
        assertEquals(0xffffffff, ((TextView) activity.findViewById(R.id.speed_1)).getCurrentTextColor());
        assertTrue(exoPlayer.getCurrentPosition() < 1000);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void loopsOnlyWhenLoopIsOn() {
        // 3.5 s is longer than the 3 s clip, so without loop the player completes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());

        // Play restarts the clip and loop is turned on. After another 3.5 s the player is still
        // STARTED, so it looped.
        activity.findViewById(R.id.btn_play).performClick();
        activity.findViewById(R.id.btn_loop).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void showsTheVideoInfo() {
        activity.findViewById(R.id.btn_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals("Title: v", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Width: 64", ((TextView) dialog.findViewById(R.id.width)).getText().toString());
        // The 3000 ms duration shows as "00:03".
        assertEquals("Duration: 00:03", ((TextView) dialog.findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void aVideoThatCannotBeOpenedStopsThePlayerWithAToast() throws Exception {
        File broken = GalleryMedia.file("Camera", "broken.mp4");
        ShadowMediaMetadataRetriever.addFrame(broken.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // setDataSource on this path throws, although the retriever can still return a frame for
        // it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
        // Started directly with the saved_media_file extra instead of through the viewer.
        VideoActivity failed = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("saved_media_file", broken.getPath())).setup().get();
        shadowOf(getMainLooper()).idle();

        // After the failure the player field stays null and an "Error!" toast is shown.
        assertNull(ReflectionHelpers.getField(failed, "player"));
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
    }
}
