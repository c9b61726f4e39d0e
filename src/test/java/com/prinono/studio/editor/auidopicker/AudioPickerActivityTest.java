/*
 * Checks the audio picker, which lists the media store's music through the installed provider. The
 * music() helper writes a file, registers it with the provider and tells ShadowMediaPlayer its
 * length, and the create listener collects the shadow of each MediaPlayer made so tests can read
 * the state of the picker's player. Tests open the activity, idle the main looper, then click rows
 * and check the listed titles and lengths, the play state and icons, the permission request and
 * the result handed back to the caller.
 */
package com.prinono.studio.editor.auidopicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinono.studio.editor.R;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audio picker over the media store's music. */
@RunWith(RobolectricTestRunner.class)
public class AudioPickerActivityTest {

    private File dir;
    /**
     * Filled in creation order, so players.get(0) is the first MediaPlayer the picker made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        dir = Files.createTempDirectory("music").toFile();
        // The listener is set before any activity opens, so the picker's player is caught.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
    }

    private File music(String name, long duration) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{1});
        // The provider row gives the picker the file's path and the length it filters and shows.
        MediaStoreProvider.add(RuntimeEnvironment.getApplication(), file, 1700000000L, duration);
        // The shadow player takes an int length, so the long duration is narrowed here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        return file;
    }

    private AudioPickerActivity open() {
        AudioPickerActivity activity = Robolectric.buildActivity(AudioPickerActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static View row(Activity activity, int position) {
        // The list id comes from another module's R class, not from this package's R.
        RecyclerView list = activity.findViewById(com.camera.s9.camera.R.id.recyclerview);
        return list.getChildAt(position);
    }

    @Test
    public void listsTheMp3AndAacMusicLongerThan100msByTitle() throws Exception {
        music("Morning.mp3", 125000);
        music("Evening.aac", 3000);
        // At 80 ms this track is under the 100 ms limit and is not listed.
        music("Click.mp3", 80);
        ContentValues voice = new ContentValues();
        voice.put(MediaStore.Audio.Media.DATA, new File(dir, "Voice.wav").getPath());
        voice.put(MediaStore.Audio.Media.TITLE, "Voice");
        voice.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        voice.put(MediaStore.Audio.Media.DURATION, 5000);
        // A music row for a .wav file is neither mp3 nor aac, so it is left out even though
        // IS_MUSIC is set.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, voice);

        AudioPickerActivity activity = open();

        RecyclerView list = activity.findViewById(com.camera.s9.camera.R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows are sorted by title, so Evening comes before Morning.
        assertEquals("Evening", ((TextView) row(activity, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("00:03", ((TextView) row(activity, 0).findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("Morning", ((TextView) row(activity, 1).findViewById(R.id.title)).getText().toString());
        // 125000 ms is 125 s, two minutes and five seconds, shown as 02:05; 3000 ms shows as
        // 00:03.
        assertEquals("02:05", ((TextView) row(activity, 1).findViewById(R.id.tv_duration)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noaudio_tips).getVisibility());
    }

    @Test
    public void withoutMusicSaysSo() {
        AudioPickerActivity activity = open();

        // With no music the tip shows and the list itself is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noaudio_tips).getVisibility());
        assertEquals(View.GONE, activity.findViewById(com.camera.s9.camera.R.id.recyclerview).getVisibility());
    }

    @Test
    public void aTapPlaysTheTrackAndASecondTapPausesIt() throws Exception {
        File morning = music("Morning.mp3", 4000);
        AudioPickerActivity activity = open();
        ShadowMediaPlayer player = players.get(0);

        row(activity, 0).findViewById(R.id.ll_audio_item).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(morning.getPath()), player.getDataSource());
        ImageView icon = row(activity, 0).findViewById(R.id.play_pause);
        // While playing, the row's icon is the pause image and its Use button appears.
        assertEquals(R.mipmap.btn_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.tv_use).getVisibility());

        row(activity, 0).findViewById(R.id.ll_audio_item).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        icon = row(activity, 0).findViewById(R.id.play_pause);
        assertEquals(R.mipmap.ic_play_arrow_black, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTrackPausedByLeavingThePickerPlaysOnAtATap() throws Exception {
        music("Morning.mp3", 4000);
        ActivityController<AudioPickerActivity> controller = Robolectric.buildActivity(AudioPickerActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        ShadowMediaPlayer player = players.get(0);
        row(controller.get(), 0).findViewById(R.id.ll_audio_item).performClick();
        shadowOf(getMainLooper()).idle();

        // Leaving and coming back pauses the playing track, and coming back does not start it
        // again.
        controller.pause().stop().restart().start().resume();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        row(controller.get(), 0).findViewById(R.id.ll_audio_item).performClick();
        shadowOf(getMainLooper()).idle();
        // A tap on the paused track resumes the same player rather than making a new one.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void asksToReadStorageAndListsTheMusicOnceAllowed() throws Exception {
        AudioPickerActivity activity = open();
        // Opening the picker asks for exactly one permission, reading external storage.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        music("Morning.mp3", 4000);
        // Music added after the picker opened appears only once the grant for request code 1 loads
        // the list again.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = activity.findViewById(com.camera.s9.camera.R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noaudio_tips).getVisibility());
    }

    @Test
    public void useReturnsTheTracksPathAndTitleToTheCaller() throws Exception {
        music("Evening.aac", 3000);
        File morning = music("Morning.mp3", 4000);
        AudioPickerActivity activity = open();

        // Row 1 is Morning after the title sort; tapping it first plays it, which brings up its
        // Use button.
        row(activity, 1).findViewById(R.id.ll_audio_item).performClick();
        shadowOf(getMainLooper()).idle();
        row(activity, 1).findViewById(R.id.tv_use).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Use finishes with RESULT_OK and a list holding the track's path and then its title.
        assertEquals(Arrays.asList(morning.getPath(), "Morning"), result.getStringArrayListExtra("audio_data_list"));
    }
}
