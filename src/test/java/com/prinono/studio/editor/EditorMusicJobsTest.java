package com.prinono.studio.editor;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.prinono.studio.editor.audio.AudioInfo;
import com.prinono.studio.editor.auidopicker.AudioPickerActivity;
import com.prinono.studio.editor.fragment.AudioManagerFragment;
import com.prinono.studio.editor.fragment.AudioTrimFragment;
import com.prinono.studio.editor.view.AudioManagerProgressView;
import com.prinono.studio.editor.view.CustomPlayerControlView;

import host.MediaStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music jobs of the editor (tracks picked from the device's music, trimmed, their volume and
 * the original sound's volume set, several on the timeline) and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMusicJobsTest {

    @Rule
    public final EditorProject project = new EditorProject();

    /** A music file the media store lists, as the picker finds it. */
    static File music(String name, long durationMs) throws Exception {
        File file = EditorProject.music(name, durationMs);
        MediaStoreProvider.add(RuntimeEnvironment.getApplication(), file, 1700000000L, durationMs);
        return file;
    }

    /** "Add" in the music panel, then "Use" on row of the picker that opens; its answer goes back. */
    static void pick(VideoEditActivity activity, int row) {
        activity.getCurrentPanel().getView().findViewById(R.id.music_add_layout1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        AudioPickerActivity picker = Robolectric.buildActivity(AudioPickerActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(com.camera.s9.camera.R.id.recyclerview);
        list.getChildAt(row).findViewById(R.id.ll_audio_item).performClick();
        shadowOf(getMainLooper()).idle();
        list.getChildAt(row).findViewById(R.id.tv_use).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        EditorClipJobsTest.idle();
    }

    /**
     * The seek bar of the panel shown slid to progress by the user: its listener (the panel) is
     * told so. A touch would start the bar's pressed-state ripple, whose frames advance the host's
     * clock, so with the panels ticking every 10-20 ms the looper would never be idle.
     */
    static void slide(VideoEditActivity activity, int id, int progress) {
        SeekBar bar = (SeekBar) panel(activity, id);
        bar.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) activity.getCurrentPanel()).onProgressChanged(bar, progress, true);
    }

    private static View panel(VideoEditActivity activity, int id) {
        return activity.getCurrentPanel().getView().findViewById(id);
    }

    @Test
    public void tracksArePickedTrimmedAndSetInVolumeOverTheOriginalSound() throws Exception {
        MediaStoreProvider.install();
        File song = music("Song.mp3", 6000);
        File voice = music("Voice.mp3", 5000);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(EditorProject.video("a.mp4", 8000, 640, 480))).get();
        CustomPlayerControlView control = activity.findViewById(R.id.player_control_view);

        // the song from where the playhead stands (the panel nudges it on), the voice from 3 s
        activity.findViewById(R.id.tv_menu_music).performClick();
        EditorClipJobsTest.idle();
        int playhead = (int) control.getTotalCurrentPosition();
        pick(activity, 0);
        control.seekToPosition(3000);
        EditorClipJobsTest.idle();
        pick(activity, 1);
        List<AudioInfo> tracks = VideoEditActivity.audioInfoList;
        assertEquals(2, tracks.size());
        assertEquals(2, ((AudioManagerProgressView) panel(activity, R.id.rv_audio_container)).bubbleHandleList.size());

        // the voice (the track in hand) opened in the trim panel: its start handle (24..40 px of a
        // 240 px bar over its 5 s) flicked 48 px on starts it at 1 s; its volume set to half
        panel(activity, R.id.music_edit_layout).performClick();
        EditorClipJobsTest.idle();
        assertTrue(activity.getCurrentPanel() instanceof AudioTrimFragment);
        View trimBar = panel(activity, R.id.audio_trim_rangebar);
        long time = SystemClock.uptimeMillis();
        trimBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 32, 30, 0));
        trimBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 80, 30, 0));
        trimBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 80, 30, 0));
        slide(activity, R.id.audio_volume_seekbar, 50);
        panel(activity, R.id.iv_trim_confirm).performClick();
        EditorClipJobsTest.idle();
        // opened again, cancel goes back to the music panel
        panel(activity, R.id.music_edit_layout).performClick();
        EditorClipJobsTest.idle();
        panel(activity, R.id.iv_trim_cancel).performClick();
        EditorClipJobsTest.idle();
        assertTrue(activity.getCurrentPanel() instanceof AudioManagerFragment);

        // the original sound at 30 %
        slide(activity, R.id.video_volume_seekbar, 30);

        AudioInfo first = tracks.get(0);
        assertEquals(song.getPath(), first.getFilePath());
        assertEquals(playhead, first.getTimelineStart());
        assertEquals(playhead + 6000, first.getTimelineEnd());
        assertEquals(6000, first.getEndTime());
        assertEquals(1f, first.getSpeed(), 0f);
        AudioInfo second = tracks.get(1);
        assertEquals(voice.getPath(), second.getFilePath());
        assertEquals("Voice", second.getTitle());
        assertEquals(3000, second.getTimelineStart());
        assertEquals(1000, second.getStartTime());
        assertEquals(5000, second.getEndTime());
        assertEquals(7000, second.getTimelineEnd());
        assertEquals(0.5f, second.getSpeed(), 0f);
        // the export hears the original sound at 30 %
        activity.findViewById(R.id.tv_edit_export).performClick();
        Intent export = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(0.3f, export.getFloatExtra("orgMusicVolume", 1f), 0.001f);
        assertEquals(0.3f, activity.getPlayer().getVolume(), 0.001f);
    }

    @Test
    public void aTrackMovesTwentyDpASecondAlongTheTimelineAndPlaysItsOwnTimeThere() throws Exception {
        MediaStoreProvider.install();
        music("Song.mp3", 6000);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(EditorProject.video("a.mp4", 8000, 640, 480))).get();
        activity.findViewById(R.id.tv_menu_music).performClick();
        EditorClipJobsTest.idle();
        pick(activity, 0);
        AudioInfo song = VideoEditActivity.audioInfoList.get(0);

        // its bubble dragged 60 px on (20 px a second here): it starts at 3 s, its end is held at
        // the video's end, 8 s, while the end it would have is kept
        AudioManagerProgressView timeline = (AudioManagerProgressView) panel(activity, R.id.rv_audio_container);
        View bubble = timeline.bubbleHandleList.get(0);
        float x = bubble.getLeft() + 10;
        EditorClipJobsTest.drag(timeline, x, x + 60, bubble.getTop() + 10);
        assertEquals(3000, song.getTimelineStart());
        assertEquals(8000, song.getTimelineEnd());
        assertEquals(9000, song.getRawTimelineEnd());

        // the timeline slid to 5 s: the song stands 2 s in; played there it plays, before its start it waits
        SeekBar.OnSeekBarChangeListener timebar = shadowOf((SeekBar) activity.findViewById(R.id.timebar)).getOnSeekBarChangeListener();
        timebar.onProgressChanged((SeekBar) activity.findViewById(R.id.timebar), 5000, true);
        EditorClipJobsTest.idle();
        assertEquals(2000, song.getPlayer().getCurrentPosition());
        activity.findViewById(R.id.player_play).performClick();
        EditorClipJobsTest.idle();
        assertTrue(song.getPlayer().isPlaying());
        timebar.onProgressChanged((SeekBar) activity.findViewById(R.id.timebar), 1000, true);
        EditorClipJobsTest.idle();
        assertEquals(0, song.getPlayer().getCurrentPosition());
        assertEquals(false, song.getPlayer().isPlaying());
    }
}
