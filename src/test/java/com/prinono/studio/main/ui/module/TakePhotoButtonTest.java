/*
 * Checks TakePhotoButton's gestures on an attached view, recording the order in which each
 * listener hears about them. A tap gives pressed, released and click. A hold longer than the
 * long-press delay fires longPress before release and longPressRelease after it. A vertical slide
 * sums its zoom distances and ends with scrollEnd instead of a click. Time only moves when the
 * main looper idles, so the long-press timer fires inside idle().
 */
package com.prinono.studio.main.ui.module;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shutter: a tap takes a picture, a hold starts the long-press action and its release ends it,
 * a vertical slide zooms.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoButtonTest {

    private TakePhotoButton button;
    /**
     * All listeners append to this one list, so each assert also checks the order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Sum of every distance passed to onScroll during a slide.
     */
    private float zoom;

    @Before
    public void setUp() {
        // attached to a window, as on the camera screen (a detached view runs no posted work)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new TakePhotoButton(activity);
        // Setting the button as the content view attaches it to the activity's window, so its
        // posted work runs.
        activity.setContentView(button);
        button.setOnClickListener(new TakePhotoButton.OnClickListener() {
            @Override
            public void onClick() {
                calls.add("click");
            }
        });
        button.setOnLongClickListener(new TakePhotoButton.OnLongClickListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                calls.add("longPress");
            }

            @Override
            public void onLongPressRelease(MotionEvent event) {
                calls.add("longPressRelease");
            }
        });
        button.setOnTouchListener(new TakePhotoButton.OnTouchListener() {
            @Override
            public void onPressed() {
                calls.add("pressed");
            }

            @Override
            public void onReleased() {
                calls.add("released");
            }
        });
        button.setScrollListener(new TakePhotoButton.ScrollListener() {
            @Override
            public void onScroll(float distance) {
                zoom += distance;
            }

            @Override
            public void onScrollEnd() {
                calls.add("scrollEnd");
            }
        });
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event has x = 50 and no pressure or meta state; only y changes between events.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }

    private void idle(long millis) {
        // Moves the paused main looper's clock forward and runs everything that comes due,
        // including delayed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tapHoldAndSlideAreThreeGestures() {
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_UP, 500);
        // The 1000 ms idle after the release proves that no long press fires once the finger is
        // up.
        idle(1000);
        assertEquals("[pressed, released, click]", calls.toString());

        calls.clear();
        touch(MotionEvent.ACTION_DOWN, 500);
        idle(1000);
        touch(MotionEvent.ACTION_UP, 500);
        // Holding for 1000 ms fires longPress before the release; released then comes before
        // longPressRelease.
        assertEquals("[pressed, longPress, released, longPressRelease]", calls.toString());

        calls.clear();
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_MOVE, 450);
        touch(MotionEvent.ACTION_MOVE, 300);
        idle(1000);
        touch(MotionEvent.ACTION_UP, 300);
        // The finger moved, so the 1000 ms idle fires no long press, and the release reports
        // scrollEnd instead of click.
        assertEquals("[pressed, released, scrollEnd]", calls.toString());
        int screenHeight = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        // The moves cover 50 px then 150 px upward, 200 px in all. The distances are divided by
        // the screen height, and moving up counts as positive.
        assertEquals(200f / screenHeight, zoom, 1e-6);
        assertTrue(zoom > 0);
    }

    @Test
    public void whileCaptureIsDisabledPressesAreIgnored() {
        button.setCaptureEnabled(false);
        touch(MotionEvent.ACTION_DOWN, 500);
        idle(1000);
        touch(MotionEvent.ACTION_UP, 500);
        // While capture is disabled, not even pressed and released are reported, and holding gives
        // no long press.
        assertEquals("[]", calls.toString());

        button.setCaptureEnabled(true);
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_UP, 500);
        // Once capture is enabled again, a tap works right away, with no idle.
        assertEquals("[pressed, released, click]", calls.toString());
    }
}
