/*
 * Tests how BubbleSeekBar clamps and rounds its progress, when a changed range takes effect, and
 * which listener calls a drag makes. A listener set in setUp logs each callback with its progress
 * into events, and each test compares that log with the calls it expects, in order.
 */
package com.prinono.studio.editor.view.bubbleseekbar;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** BubbleSeekBar's progress rules. */
@RunWith(RobolectricTestRunner.class)
public class BubbleSeekBarTest {

    private BubbleSeekBar bar;
    /**
     * Each test instance starts with an empty list, so a log holds only its own test's callbacks.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        bar = new BubbleSeekBar(RuntimeEnvironment.getApplication());
        bar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                events.add("changed " + progress + " " + fromUser);
            }

            @Override
            public void onActionDown(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                events.add("down " + progress);
            }

            @Override
            public void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                events.add("finally " + progress);
            }
        });
    }

    @Test
    public void aProgressIsKeptInTheRangeAndRoundedForGetProgress() {
        bar.setProgress(150f);
        // With the bar's default range, 150 is clamped to 100 and -3 to 0.
        assertEquals(100, bar.getProgress());
        bar.setProgress(-3f);
        assertEquals(0, bar.getProgress());
        bar.setProgress(2.6f);
        // getProgress rounds 2.6 to 3 rather than cutting it to 2.
        assertEquals(3, bar.getProgress());
        // Each setProgress call reports a change, with fromUser false because no touch caused it.
        assertEquals("[changed 100 false, changed 0 false, changed 3 false]", events.toString());
    }

    @Test
    public void aNewRangeTakesEffectForTheProgressOnRefresh() {
        bar.setProgress(80f);
        bar.setMaxProgress(50f);
        bar.setMinProgress(-50f);
        // Setting max and min alone leaves the held 80 in place, although it is now above the new
        // max of 50.
        assertEquals(80, bar.getProgress());

        bar.refreshRange();
        // refreshRange applies the new range to the held value, so 80 is clamped to 50.
        assertEquals(50, bar.getProgress());
        bar.setProgress(-70f);
        // -70 is below the new min of -50 and is held at it.
        assertEquals(-50, bar.getProgress());
    }

    @Test
    public void aDragMovesTheProgressAlongTheTrack() {
        // The fields are set directly to give a range of 0 to 10 across the track.
        bar.max = 10;
        bar.min = 0;
        // Adding the bar to a parent gives it layout params before it is measured and laid out.
        new FrameLayout(bar.getContext()).addView(bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(424, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 424, 100);
        // the track runs 12 dp in from each side
        float left = 12 * bar.getResources().getDisplayMetrics().density;
        // 212 is half of the 424 px width; with the same inset on each side it is the track's
        // middle, so 5 of the range 0 to 10.
        float middle = 212;

        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, middle, 50, 0));
        // An x of 500 is past the right edge of the 424 px view, so the progress is held at the
        // max of 10.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 50, 0));

        // Down reports the starting 0, each move a change with fromUser true, and the up the final
        // value.
        assertEquals("[down 0, changed 5 true, changed 10 true, finally 10]", events.toString());
    }
}
