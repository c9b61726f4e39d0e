/*
 * Checks that ColorTemperatureSeekBar reports changes made in code as well as drags. setProgress
 * reports fromUser false, only for a real change, and clamps to the maximum. A touch reports
 * start, then a user value for each touch event, then stop. The bar is measured and laid out so
 * the touch positions map to progress values.
 */
package com.prinono.studio.main.ui.module;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The colour temperature slider: food mode sets the saved value by code and the renderer must get
 * it too (as from a SeekBar, with fromUser false); a drag reports fromUser true between its start
 * and stop.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorTemperatureSeekBarTest {

    @Test
    public void everyChangeReachesTheListenerAndOnlyDragsAreFromTheUser() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ColorTemperatureSeekBar bar = new ColorTemperatureSeekBar(RuntimeEnvironment.getApplication());
        parent.addView(bar);
        // These are set before the listener is attached, so they are not recorded.
        bar.setMax(100);
        bar.setProgress(50);
        final List<String> calls = new ArrayList<>();
        bar.setOnProgressChangedListener(new ColorTemperatureSeekBar.OnProgressChangedListener() {
            @Override
            public void onStartTrackingTouch(ColorTemperatureSeekBar view) {
                calls.add("start");
            }

            @Override
            public void onProgressChanged(ColorTemperatureSeekBar view, int progress, boolean fromUser) {
                calls.add(progress + (fromUser ? " user" : " code"));
            }

            @Override
            public void onStopTrackingTouch(ColorTemperatureSeekBar view) {
                calls.add("stop");
            }
        });

        bar.setProgress(75);
        bar.setProgress(75);
        bar.setProgress(150);
        // The repeated 75 adds no call, and 150 is clamped to the maximum, 100.
        assertEquals("[75 code, 100 code]", calls.toString());

        calls.clear();
        // a track of 200 px between the thumb's two end positions
        int thumbRadius = Math.round(10 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        bar.measure(View.MeasureSpec.makeMeasureSpec(200 + 2 * thumbRadius, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        // The width is 200 + 2 × thumbRadius, so the thumb's centre moves over exactly 200 px.
        bar.layout(0, 0, 200 + 2 * thumbRadius, 40);
        long now = SystemClock.uptimeMillis();
        // x = 0 is left of the track's start, so the down maps to progress 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, thumbRadius + 100, 20, 0));
        // The up at thumbRadius + 100 is 100 of 200 px, which gives 50 of 100. The down and the up
        // each report once, with no move in between.
        assertEquals("[start, 0 user, 50 user, stop]", calls.toString());
    }
}
