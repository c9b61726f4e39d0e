package com.prinono.studio.editor;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bean.VideoBean;
import com.prinono.studio.editor.fragment.ImageTypeVideoClipFragment;
import com.prinono.studio.editor.view.CustomPlayerControlView;
import com.util.egl.VideoProcessConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clip jobs of the editor (trim, split, a photo's length, moving and swiping clips off the
 * timeline) and the rules they rest on. The screen is 320 px wide here (mdpi): the trim and split
 * bars span 240 px from x = 40.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorClipJobsTest {

    @Rule
    public final EditorProject project = new EditorProject();

    /**
     * A finger put down at fromX, moved to toX and held there a moment (the bars report where
     * they stood before each move), then lifted.
     */
    static void drag(View view, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        float[] xs = {fromX, (fromX + toX) / 2, toX, toX, toX};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger on item index of list, moved by dx, dy (after a long press when longPress), then lifted. */
    static void gesture(RecyclerView list, int index, boolean longPress, float dx, float dy) {
        View item = list.getChildAt(index);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(longPress ? 700 : 30));
        for (int i = 1; i <= 10; i++) {
            time += 30;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View panel(VideoEditActivity activity, int id) {
        return activity.getCurrentPanel().getView().findViewById(id);
    }

    @Test
    public void clipsAreTrimmedSplitTimedMovedAndSwipedOff() throws Exception {
        File first = EditorProject.video("a.mp4", 4000, 1280, 720);
        File photo = EditorProject.photo("b.jpg", 40, 30);
        File last = EditorProject.video("c.mp4", 2500, 720, 1280);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(first, photo, last)).get();
        List<VideoBean> clips = VideoEditActivity.videoBeanList;

        // the left handle (24..40 px) dragged 60 px in: the clip starts at 1 s of its 4 s
        activity.findViewById(R.id.tv_menu_clip).performClick();
        idle();
        drag(panel(activity, R.id.trim_rangebar), 32, 92, 30);
        panel(activity, R.id.iv_trim_confirm).performClick();
        idle();
        assertEquals(1000, clips.get(0).getSeekPosition());
        assertEquals(3000, clips.get(0).getClipDuration());
        assertEquals(3000, activity.getPlayer().getDuration());

        // the split marker dragged from 0 to 80 px of the clip's 3 s: two clips, 1..2 s and 2..4 s
        activity.findViewById(R.id.tv_menu_split).performClick();
        idle();
        drag(panel(activity, R.id.split_rangebar), 40, 120, 30);
        panel(activity, R.id.iv_trim_confirm).performClick();
        idle();
        assertEquals(4, clips.size());
        assertEquals(1000, clips.get(0).getClipDuration());
        assertEquals(2000, clips.get(1).getSeekPosition());
        assertEquals(2000, clips.get(1).getClipDuration());
        assertEquals(first.getPath(), clips.get(1).getSourcePath());

        // the photo tapped in the timeline, its length set to the end of the bar: 10 s
        RecyclerView timeline = activity.findViewById(R.id.rv_clips);
        timeline.getChildAt(2).findViewById(R.id.img_clip_item).performClick();
        idle();
        assertTrue(activity.getCurrentPanel() instanceof ImageTypeVideoClipFragment);
        View seekBar = panel(activity, R.id.seekbar);
        drag(seekBar, seekBar.getWidth() / 2f, seekBar.getWidth(), seekBar.getHeight() / 2f);
        panel(activity, R.id.iv_trim_confirm).performClick();
        idle();
        assertEquals(10000, clips.get(2).getClipDuration());

        // the second half of the split swiped off the timeline, the last clip held and dragged to
        // the front, a place at a time (each move rebinds the list, which ends the drag)
        gesture(timeline, 1, false, 0, -90);
        assertEquals(3, clips.size());
        gesture(timeline, 2, true, -70, 0);
        gesture(timeline, 1, true, -70, 0);

        assertEquals(3, clips.size());
        assertEquals(last.getPath(), clips.get(0).getSourcePath());
        assertEquals(1000, clips.get(1).getSeekPosition());
        assertEquals(photo.getPath(), clips.get(2).getAudioCodec());
        assertEquals(3, activity.getPlayer().getCurrentTimeline().getWindowCount());
        assertEquals(2500 + 1000 + 10000, VideoBean.totalDuration);
        // the export draws the photo over its part of the timeline
        VideoProcessConfig.FilterConfig picture = activity.buildProcessConfig().imageTypeVideoFilterConfigList.get(0);
        assertEquals(3500, picture.startTimeMs);
        assertEquals(13500, picture.endTimeMs);
        assertEquals(2, picture.videoBeanIndex);
    }

    @Test
    public void aTrimmedClipIsTrimmedAgainInFileTimeAndSplitOnlyInsideIt() throws Exception {
        File video = EditorProject.video("a.mp4", 6000, 640, 480);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(video)).get();
        VideoBean clip = VideoEditActivity.videoBeanList.get(0);
        activity.findViewById(R.id.tv_menu_clip).performClick();
        idle();
        drag(panel(activity, R.id.trim_rangebar), 32, 92, 30);
        panel(activity, R.id.iv_trim_confirm).performClick();
        idle();
        assertEquals(1500, clip.getSeekPosition());

        // the bar spans the whole file again, its handles where the trim left them: the right
        // handle (280..296 px) dragged 60 px back ends the clip at 4.5 s, the start stays
        activity.findViewById(R.id.tv_menu_clip).performClick();
        idle();
        drag(panel(activity, R.id.trim_rangebar), 288, 228, 30);
        panel(activity, R.id.iv_trim_confirm).performClick();
        idle();
        assertEquals(1500, clip.getSeekPosition());
        assertEquals(4500, clip.getDurationUs());
        assertEquals(3000, clip.getClipDuration());

        // a split at the clip's start (the marker not moved) or at its end leaves it whole
        activity.findViewById(R.id.tv_menu_split).performClick();
        idle();
        panel(activity, R.id.iv_trim_confirm).performClick();
        idle();
        activity.findViewById(R.id.tv_menu_split).performClick();
        idle();
        drag(panel(activity, R.id.split_rangebar), 40, 300, 30);
        panel(activity, R.id.iv_trim_confirm).performClick();
        idle();
        assertEquals(1, VideoEditActivity.videoBeanList.size());
        assertEquals(3000, clip.getClipDuration());
    }

    @Test
    public void aTimeOnTheTimelineFallsInTheClipPlayingThereAtItsOwnTime() throws Exception {
        File first = EditorProject.video("a.mp4", 4000, 1280, 720);
        File photo = EditorProject.photo("b.jpg", 40, 30);
        File last = EditorProject.video("c.mp4", 2500, 720, 1280);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(first, photo, last)).get();
        activity.onTrimConfirmed(1000, 4000);
        idle();
        CustomPlayerControlView control = activity.findViewById(R.id.player_control_view);

        // 7 s is 4 s into the photo (after the 3 s clip): the clip in hand follows the playhead
        control.seekToPosition(7000);
        idle();
        assertEquals(1, activity.getPlayer().getCurrentWindowIndex());
        assertEquals(4000, activity.getPlayer().getCurrentPosition());
        assertEquals(7000, control.getTotalCurrentPosition());
        activity.findViewById(R.id.tv_menu_clip).performClick();
        assertTrue(activity.getCurrentPanel() instanceof ImageTypeVideoClipFragment);
        activity.onBackPressed();

        // in the trimmed clip, its own time counts from the trim; past the end is the last clip's end
        control.seekToPosition(500);
        idle();
        assertEquals(0, activity.getPlayer().getCurrentWindowIndex());
        assertEquals(500, activity.getPlayer().getCurrentPosition());
        control.seekToPosition(20000);
        idle();
        assertEquals(2, activity.getPlayer().getCurrentWindowIndex());
        assertEquals(2500, activity.getPlayer().getCurrentPosition());
        assertEquals(3000 + VideoEditActivity.PHOTO_DURATION_MS + 2500, control.getTotalCurrentPosition());
    }
}
