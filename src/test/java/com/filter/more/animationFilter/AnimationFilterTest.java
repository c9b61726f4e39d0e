package com.filter.more.animationFilter;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The export's Lottie animations: the frame AnimationFilter lays over the output at a time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationFilterTest {

    private static Bitmap frameAt(AnimationFilter filter, long elapsedMs) {
        return filter.getFrame(elapsedMs).copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void aLottieJsonOfTheAssetsIsDrawnAtTheProgressOfItsTimeRepeating() {
        AnimationFilter filter = new AnimationFilter(RuntimeEnvironment.getApplication());
        filter.setAnimName("lottie_animation_json/in_out/anim_in_01.json");
        filter.setAnimated(true);
        filter.setAnimDuration(1000);
        Bitmap start = frameAt(filter, 0);
        int drawn = 0;
        for (int x = 0; x < start.getWidth(); x++) {
            for (int y = 0; y < start.getHeight(); y++) {
                drawn += Color.alpha(start.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue("drawn pixels: " + drawn, drawn > 100);
        // the square has turned a little 150 ms in, and is turned alike 150 ms into the next pass
        Bitmap turned = frameAt(filter, 150);
        assertFalse(start.sameAs(turned));
        assertTrue(turned.sameAs(frameAt(filter, 1150)));
    }
}
