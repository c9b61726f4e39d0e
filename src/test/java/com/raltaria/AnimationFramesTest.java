/*
 * Checks the sticker animations by drawing a 1×1 white sticker onto a fresh 200×10 transparent
 * frame and reading the alpha of single pixels back. Each check calls draw at a chosen time in a
 * 0–5000 window with a 1000 duration, then inspects the frame that call produced. The boolean that
 * animate returns is expected to be true while an animation's effect applies and false outside it.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Draws one white sticker pixel onto a clear frame and reads back what the animation drew. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationFramesTest {

    /**
     * Replaced on every draw call, so pixel reads only see the latest animation's output.
     */
    private Bitmap frame;

    private boolean draw(BaseAnimation animation, long start, long end, long now) {
        Bitmap sticker = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.WHITE);
        frame = Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setTranslate(100, 5);
        // The matrix and the point both put the sticker at (100, 5), its resting place in the
        // frame's middle row.
        return animation.animate(sticker, new Canvas(frame), null, matrix, new float[]{100, 5}, start, end, now, 1000);
    }

    @Test
    public void slideInFromTheLeftMovesAndFadesIn() {
        assertTrue(draw(new Animation_Slide_Fade_In_L2R(1000), 0, 5000, 250));
        // a quarter in: 75 units left of its place, at a quarter of full alpha
        assertEquals(63, Color.alpha(frame.getPixel(25, 5)), 1);
        // The resting place is still empty, because the sticker is shifted left.
        assertEquals(0, Color.alpha(frame.getPixel(100, 5)));
        // One millisecond past the 1000 duration, the slide-in is over.
        assertFalse(draw(new Animation_Slide_Fade_In_L2R(1000), 0, 5000, 1001));
    }

    @Test
    public void fadeInAndOutRunOnlyAtTheirEnds() {
        assertTrue(draw(new Animation_Fade_In(1000), 0, 5000, 500));
        // Halfway through the fade, alpha is 255 / 2 ≈ 127.
        assertEquals(127, Color.alpha(frame.getPixel(100, 5)), 1);
        assertFalse(draw(new Animation_Fade_In(1000), 0, 5000, 1500));

        // Fade-out only acts in the last 1000 of the window, so at 3000 it is idle.
        assertFalse(draw(new Animation_Fade_Out(1000), 0, 5000, 3000));
        assertTrue(draw(new Animation_Fade_Out(1000), 0, 5000, 4750));
        // At 4750 a quarter of the fade-out is left, so alpha is 255 / 4 ≈ 63.
        assertEquals(63, Color.alpha(frame.getPixel(100, 5)), 1);

        assertFalse(draw(new Animation_None(1000), 0, 5000, 100));
    }

    @Test
    public void cycleFadingRepeatsEveryTwoDurations() {
        assertTrue(draw(new Animation_Cycle_Fading(1000), 0, 5000, 500));
        assertEquals(255, Color.alpha(frame.getPixel(100, 5)), 1);
        // 2500 is 500 into the second cycle (2500 − 2000), the same offset as the check above, so
        // alpha is full again.
        assertTrue(draw(new Animation_Cycle_Fading(1000), 0, 5000, 2500));
        assertEquals(255, Color.alpha(frame.getPixel(100, 5)), 1);
        // 1500 falls in the hidden half of the first cycle. Only the pixel is checked here, not
        // the return value.
        draw(new Animation_Cycle_Fading(1000), 0, 5000, 1500);
        assertEquals(0, Color.alpha(frame.getPixel(100, 5)), 1);
    }
}
