/*
 * Tests what HDRProcessor decides in its own Java code. It checks input validation through
 * exception codes, the exposure sort order and which bitmap survives, how pixels are weighted in
 * fusion, and the static helpers for the histogram median, the alignment choice, the step size and
 * the Reinhard exposure. The codeOf helper runs processHDR and returns the code of the exception
 * it must throw.
 */
package com.prinono.studio.main.hdr;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Under the RenderScript stand-in no kernel runs: these check what the processor decides itself.
 */
@RunWith(RobolectricTestRunner.class)
public class HDRProcessorTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own processor.
     */
    private final HDRProcessor processor = new HDRProcessor(RuntimeEnvironment.getApplication());

    /**
     * Makes a bitmap of one uniform grey; the grey level sets how bright the exposure looks.
     */
    private static Bitmap picture(int width, int height, int grey) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(grey, grey, grey));
        return bitmap;
    }

    /**
     * Returns the code of the HDRProcessorException; a normal return fails the test.
     */
    private int codeOf(List<Bitmap> bitmaps) {
        try {
            processor.processHDR(bitmaps, true, null, true, null, 0.5f,
                    HDRProcessor.TonemappingAlgorithm.TONEMAPALGORITHM_REINHARD);
        } catch (HDRProcessorException e) {
            return e.getCode();
        }
        fail("no exception");
        // This line is never reached after fail, but the method still needs a return.
        return -1;
    }

    @Test
    public void picturesOfDifferentSizesOrNoneAreRefused() {
        assertEquals(HDRProcessorException.UNEQUAL_SIZES,
                codeOf(new ArrayList<Bitmap>(Arrays.asList(picture(40, 30, 10), picture(40, 30, 120), picture(30, 40, 240)))));
        // An empty list fails the image-count check.
        assertEquals(HDRProcessorException.INVALID_N_IMAGES, codeOf(new ArrayList<Bitmap>()));
    }

    @Test
    public void theMiddleExposureTakesTheResultAndTheOthersAreFreed() throws Exception {
        Bitmap bright = picture(40, 30, 240);
        Bitmap dark = picture(40, 30, 10);
        Bitmap normal = picture(40, 30, 120);
        List<Bitmap> bitmaps = new ArrayList<Bitmap>(Arrays.asList(bright, dark, normal));
        final List<Integer> order = new ArrayList<Integer>();
        // The callback gets the input indices sorted from dark to bright: dark is 1, normal is 2
        // and bright is 0.
        processor.processHDR(bitmaps, true, null, false, new HDRProcessor.SortCallback() {
            @Override
            public void sortOrder(List<Integer> sorted) {
                order.addAll(sorted);
            }
        }, 0.5f, HDRProcessor.TonemappingAlgorithm.TONEMAPALGORITHM_REINHARD);

        assertEquals(Arrays.asList(1, 2, 0), order);
        // The list is cut down in place to the middle exposure, which holds the result; the other
        // two are recycled.
        assertEquals(1, bitmaps.size());
        assertSame(normal, bitmaps.get(0));
        assertFalse(normal.isRecycled());
        assertTrue(dark.isRecycled());
        assertTrue(bright.isRecycled());
    }

    @Test
    public void wherePicturesAreBlownOutOrBlackTheWellExposedOneCounts() {
        // Left half: the normal picture is blown out (250), the dark one holds detail (60).
        // Right half: the normal picture is well exposed (120).
        List<Bitmap> pictures = new ArrayList<Bitmap>();
        // Each pair is {pixel (0,0), every other pixel} for the dark, normal and bright pictures.
        // At (0,0) the normal picture is at 250, and the result must stay below 128 because the
        // dark picture's 60 counts more.
        int[][] greys = {{60, 5}, {250, 120}, {255, 240}};
        for (int[] grey : greys) {
            Bitmap bitmap = picture(4, 2, grey[1]);
            bitmap.setPixel(0, 0, Color.rgb(grey[0], grey[0], grey[0]));
            pictures.add(bitmap);
        }
        Bitmap output = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        HDRProcessor.fuse(pictures, output);
        assertTrue(Color.red(output.getPixel(0, 0)) < 128);
        // Where the normal picture is at 120, the result stays within 12 of it.
        assertEquals(120, Color.red(output.getPixel(3, 1)), 12);
    }

    @Test
    public void alignmentAndToneMappingDecisions() {
        int[] histogram = new int[256];
        // An empty histogram gives the middle value 127. With 3 counts at 10 and 2 at 200, most of
        // the 5 lie at 10. With 4 at 200, 4 of the 7 do, so the median moves to 200.
        assertEquals(127, HDRProcessor.medianOf(histogram));
        histogram[10] = 3;
        histogram[200] = 2;
        assertEquals(10, HDRProcessor.medianOf(histogram));
        histogram[200] = 4;
        assertEquals(200, HDRProcessor.medianOf(histogram));

        // The fewest differing pixels win; on a tie staying put does.
        assertEquals(4, HDRProcessor.bestCandidate(new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5}));
        assertEquals(2, HDRProcessor.bestCandidate(new int[]{5, 5, 1, 5, 5, 5, 5, 5, 1}));

        // 3000 / 150 = 20, so the coarse-to-fine steps start at 16.
        assertEquals(16, HDRProcessor.coarsestStep(4000, 3000));
        // For 80/150 the quotient is 0, and the step does not drop below 1.
        assertEquals(1, HDRProcessor.coarsestStep(100, 80));

        // A key of 0.18 with strength 0 gives exposure 1. Half that key with strength 0.5 gives 3.
        assertEquals(1.0f, HDRProcessor.reinhardExposure(0.18f, 0f), 1e-6f);
        assertEquals(3.0f, HDRProcessor.reinhardExposure(0.09f, 0.5f), 1e-5f);
    }
}
