/*
 * Checks which side of a Rotatable card shows as it turns. The card is a FrameLayout holding two
 * ImageViews with the two blur ids. At 0° the front shows and the back is invisible, at 180° they
 * swap, and 0° restores them. A rotation to 540° with a 500 ms last argument runs on the main
 * looper, and after 600 ms the card must rest at 540° with the back facing.
 */
package com.prinono.studio.main.ui;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.camera.s9.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flip after a capture (the captured frame on one side, its blurred copy on the other): the
 * side that faces the viewer shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RotatableTest {

    @Test
    public void theSideFacingTheViewerShows() {
        FrameLayout card = new FrameLayout(RuntimeEnvironment.getApplication());
        ImageView front = new ImageView(RuntimeEnvironment.getApplication());
        front.setId(R.id.blur_image1);
        ImageView back = new ImageView(RuntimeEnvironment.getApplication());
        back.setId(R.id.blur_image2);
        card.addView(front);
        card.addView(back);

        // The two ids passed to sides() are the child views' ids, so the builder finds the front
        // and back inside the card.
        Rotatable rotatable = new Rotatable.Builder(card).sides(R.id.blur_image1, R.id.blur_image2)
                .direction(1).rotationCount(1.0f).build();
        rotatable.setTouchEnabled(false);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.INVISIBLE, back.getVisibility());

        // With a last argument of 0 the change is visible at once, with no looper idle.
        rotatable.rotate(1, 180f, 0);
        assertEquals(View.INVISIBLE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());

        rotatable.rotate(1, 0f, 0);
        assertEquals(View.VISIBLE, front.getVisibility());
        // 540° is 360° + 180°, so the back faces the viewer. Idling 600 ms outlasts the 500 ms
        // argument, letting the animation finish.
        rotatable.rotate(1, 540f, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(540f, card.getRotationY(), 0.01f);
        assertEquals(View.INVISIBLE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
    }
}
