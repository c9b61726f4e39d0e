/*
 * Checks the editor's two music players against a one-byte temp file that ShadowMediaPlayer is
 * told lasts 10 seconds. One test clips ExoAudioPlayer to the span from 2 s to 5 s and advances
 * main-looper time to follow its position. The other seeks SingleBGAudioPlayer to a timeline
 * position past the song's end and reads its inner MediaPlayer by reflection.
 */
package com.prinono.studio.editor.audio;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's music players, over the ExoPlayer stand-in and MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayersTest {

    private File song;

    @Before
    public void setUp() throws Exception {
        song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[]{1});
        // MediaInfo gives the file a 10000 ms length and no preparation delay, which is all the
        // shadow players need.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void aClippedSongPlaysFromTheClipStartToItsEnd() {
        ExoAudioPlayer player = new ExoAudioPlayer(RuntimeEnvironment.getApplication());
        player.loadSource(RuntimeEnvironment.getApplication(), song.getPath());
        player.clipAudio(2000, 5000);
        player.play();
        shadowOf(getMainLooper()).idle();
        // The clipped length is 5000 − 2000 = 3000 ms, and positions count from the clip's start,
        // so playback begins near 0.
        assertEquals(3000, player.getDuration());
        assertTrue(player.getCurrentPosition() < 100);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        long position = player.getCurrentPosition();
        // One second of looper time moves the position about 1000 ms, within a 100 ms margin
        // either way.
        assertTrue(String.valueOf(position), position >= 900 && position <= 1100);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        position = player.getCurrentPosition();
        // Four more seconds run well past the clip's end, and the position stops at its 3000 ms
        // length instead of going on.
        assertTrue(String.valueOf(position), position >= 3000 && position < 3100);
    }

    @Test
    public void aTimelinePositionFallsInsideTheRepeatsOfTheSong() {
        SingleBGAudioPlayer player = new SingleBGAudioPlayer();
        player.setSource(song.getPath());

        // The song repeats on the timeline, so 23500 lands at 23500 mod 10000 = 3500 ms into the
        // song, after two full plays.
        player.seekTo(23500);
        shadowOf(getMainLooper()).idle();

        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertEquals(3500, mediaPlayer.getCurrentPosition());
    }
}
