/*
 * Checks that a BubbleSeekBar set up as an exposure slider from -2 to +2 in 12 sections snaps a
 * touch to the nearest section mark. One down and up give a single change with the mark value,
 * followed by up and finally. The bar is measured and laid out at 400x100 so x positions map onto
 * the track.
 */
package com.prinono.studio.main.ui.seekbar;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The pro mode's exposure slider: the camera applies a value only when it matches a section mark
 * (within 0.01), so a drag must report mark values, then its release.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleSeekBarTest {

    @Test
    public void aDragReportsTheNearestMarkAndThenItsRelease() {
        BubbleSeekBar bar = new BubbleSeekBar(RuntimeEnvironment.getApplication());
        // exposure from -2 to +2 in steps of a third
        bar.getConfigBuilder().min(-2f).max(2f).progress(0f).floatType().sectionCount(12)
                .showSectionText().sectionTextPosition(2).showSectionMark().build();
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 100);
        final List<String> calls = new ArrayList<>();
        final List<Float> values = new ArrayList<>();
        bar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                calls.add("changed");
                values.add(progressFloat);
            }

            @Override
            public void onActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                calls.add("up");
            }

            @Override
            public void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                calls.add("finally");
            }
        });

        // The thumb radius is taken as 8 dp in pixels; the track is the width left after the two
        // radii.
        float thumbRadius = 8 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        float track = 400 - 2 * thumbRadius;
        long now = SystemClock.uptimeMillis();
        // 61% of the track lies nearest to the 7th of 12 marks: -2 + 7 * 4 / 12 = 1/3
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, thumbRadius + track * 0.61f, 50, 0));
        // The up at 62% gives a raw value of -2 + 0.62 × 4 = 0.48, which is still nearest the 1/3
        // mark, so the release keeps that mark.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, thumbRadius + track * 0.62f, 50, 0));

        // Exactly one change comes from the down and up together, then the release and final
        // callbacks, in that order.
        assertEquals("[changed, up, finally]", calls.toString());
        assertEquals(1f / 3, values.get(0), 0.01f);
        assertEquals(1f / 3, bar.getProgressFloat(), 0.01f);
    }
}
