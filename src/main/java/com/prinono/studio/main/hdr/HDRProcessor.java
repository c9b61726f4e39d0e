package com.prinono.studio.main.hdr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import com.camera.s9.camera.ScriptC_align_mtb;
import com.camera.s9.camera.ScriptC_create_mtb;
import com.camera.s9.camera.ScriptC_histogram_compute;
import com.camera.s9.camera.ScriptC_process_hdr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Merges pictures of one scene taken at different exposures (the camera takes three: dark,
 * normal, bright) into one picture that keeps detail in the shadows and the highlights, with the
 * RenderScript kernels of com.camera.s9.camera:
 * <ol>
 * <li>the pictures are put in order of brightness (unless the caller says they are),</li>
 * <li>each is turned into a median threshold bitmap (histogram_compute gives the histogram whose
 * median is the threshold, create_mtb makes the bitmap) and the others are aligned to the middle
 * one by the offset with the fewest differing pixels (align_mtb counts them), step by step from
 * coarse to fine,</li>
 * <li>they are fused pixel by pixel, each weighted by how well exposed it is (fuse),</li>
 * <li>process_hdr maps the tones of the result (Reinhard: the exposure takes the scene's
 * log-average brightness to the middle grey).</li>
 * </ol>
 */
public class HDRProcessor {
    public enum TonemappingAlgorithm {
        TONEMAPALGORITHM_REINHARD
    }

    /**
     * Told the order the pictures were put in: order.get(i) is the index, in the list as given,
     * of the picture now at i.
     */
    public interface SortCallback {
        void sortOrder(List<Integer> order);
    }

    /** Reinhard's middle grey, the brightness the scene's log-average is taken to. */
    static final float KEY_VALUE = 0.18f;
    /** The coarsest alignment step is at most this share of the short side. */
    private static final int ALIGNMENT_DIVISOR = 150;
    /** Pixels this close to the median are left out of the threshold bitmaps (noise). */
    private static final int EXCLUSION_BAND = 4;

    private final Context context;

    public HDRProcessor(Context context) {
        this.context = context;
    }

    /**
     * bitmaps: the pictures, all of one size. The result is drawn into outputBitmap, or, when that
     * is null, into the middle picture (a mutable copy of it if needed), which then takes the
     * list's first place. releaseBitmaps recycles the other pictures and leaves only the result in
     * the list. hdrAlpha (0 to 1) is how strongly the tones are compressed.
     */
    public void processHDR(List<Bitmap> bitmaps, boolean releaseBitmaps, Bitmap outputBitmap, boolean assumeSorted,
                           SortCallback sortCallback, float hdrAlpha, TonemappingAlgorithm algorithm)
            throws HDRProcessorException {
        checkInput(bitmaps);
        if (!assumeSorted) {
            List<Integer> order = sortByBrightness(bitmaps);
            if (sortCallback != null) {
                sortCallback.sortOrder(order);
            }
        }
        int middle = (bitmaps.size() - 1) / 2;
        Bitmap reference = bitmaps.get(middle);
        int width = reference.getWidth();
        int height = reference.getHeight();
        RenderScript rs = RenderScript.create(context);
        try {
            List<Bitmap> aligned = new ArrayList<Bitmap>(bitmaps);
            if (bitmaps.size() > 1) {
                int[][] offsets = computeOffsets(rs, bitmaps, middle);
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (offsets[i][0] != 0 || offsets[i][1] != 0) {
                        aligned.set(i, shifted(bitmaps.get(i), offsets[i][0], offsets[i][1]));
                    }
                }
            }
            Bitmap output = outputBitmap;
            if (output == null) {
                output = reference.isMutable() ? reference : reference.copy(Bitmap.Config.ARGB_8888, true);
            }
            fuse(aligned, output);
            Allocation input = Allocation.createFromBitmap(rs, output);
            Allocation result = Allocation.createFromBitmap(rs, output);
            ScriptC_process_hdr script = new ScriptC_process_hdr(rs);
            script.setInput(input);
            script.setOutput(result);
            script.setWidth(width);
            script.setHeight(height);
            script.setCropHeight(height);
            script.setMode(algorithm.ordinal());
            script.setExposure(reinhardExposure(logAverageLuminance(output), hdrAlpha));
            script.setGamma(1.0f / 2.2f);
            script.setContrast(hdrAlpha);
            script.setSaturation(1.0f + 0.2f * hdrAlpha);
            script.setBrightness(1.0f);
            script.forEach_process(input, result);
            result.copyTo(output);
            input.destroy();
            result.destroy();
            script.destroy();
            for (int i = 0; i < aligned.size(); i++) {
                if (aligned.get(i) != bitmaps.get(i)) {
                    aligned.get(i).recycle();
                }
            }
            if (outputBitmap == null) {
                if (releaseBitmaps) {
                    for (Bitmap bitmap : bitmaps) {
                        if (bitmap != output) {
                            bitmap.recycle();
                        }
                    }
                    bitmaps.clear();
                    bitmaps.add(output);
                } else {
                    bitmaps.set(0, output);
                }
            } else if (releaseBitmaps) {
                for (Bitmap bitmap : bitmaps) {
                    bitmap.recycle();
                }
                bitmaps.clear();
            }
        } finally {
            rs.destroy();
        }
    }

    private static void checkInput(List<Bitmap> bitmaps) throws HDRProcessorException {
        if (bitmaps == null || bitmaps.isEmpty()) {
            throw new HDRProcessorException(HDRProcessorException.INVALID_N_IMAGES);
        }
        Bitmap first = bitmaps.get(0);
        for (Bitmap bitmap : bitmaps) {
            if (bitmap.getWidth() != first.getWidth() || bitmap.getHeight() != first.getHeight()) {
                throw new HDRProcessorException(HDRProcessorException.UNEQUAL_SIZES);
            }
        }
    }

    /**
     * Puts the pictures in order from darkest to brightest (by their average brightness) and
     * returns the order.
     */
    static List<Integer> sortByBrightness(List<Bitmap> bitmaps) {
        final float[] brightness = new float[bitmaps.size()];
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < bitmaps.size(); i++) {
            brightness[i] = averageBrightness(bitmaps.get(i));
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(brightness[a], brightness[b]);
            }
        });
        List<Bitmap> sorted = new ArrayList<Bitmap>();
        for (int index : order) {
            sorted.add(bitmaps.get(index));
        }
        for (int i = 0; i < sorted.size(); i++) {
            bitmaps.set(i, sorted.get(i));
        }
        return order;
    }

    /**
     * Writes into output, row by row, the weighted mean of the pictures: each pixel of each picture
     * counts the more the nearer its brightness is to the middle (well exposed), so the shadows
     * come from the brighter pictures and the highlights from the darker ones. One picture is
     * copied as it is.
     */
    static void fuse(List<Bitmap> pictures, Bitmap output) {
        int width = output.getWidth();
        int[][] rows = new int[pictures.size()][width];
        int[] fused = new int[width];
        for (int y = 0; y < output.getHeight(); y++) {
            for (int i = 0; i < pictures.size(); i++) {
                pictures.get(i).getPixels(rows[i], 0, width, 0, y, width, 1);
            }
            for (int x = 0; x < width; x++) {
                float r = 0, g = 0, b = 0, weights = 0;
                for (int[] row : rows) {
                    int color = row[x];
                    float w = wellExposedness(luminance(color));
                    r += w * Color.red(color);
                    g += w * Color.green(color);
                    b += w * Color.blue(color);
                    weights += w;
                }
                fused[x] = Color.rgb(Math.round(r / weights), Math.round(g / weights), Math.round(b / weights));
            }
            output.setPixels(fused, 0, width, 0, y, width, 1);
        }
    }

    /**
     * A gaussian around the middle brightness 0.5 (sigma 0.2), never quite 0.
     */
    private static float wellExposedness(float luminance) {
        float d = luminance - 0.5f;
        return (float) Math.exp(-d * d / (2 * 0.2f * 0.2f)) + 1e-6f;
    }

    /**
     * The offsets (x, y) that align each picture to the reference one; the reference's is (0, 0).
     */
    private static int[][] computeOffsets(RenderScript rs, List<Bitmap> bitmaps, int reference) {
        int width = bitmaps.get(reference).getWidth();
        int height = bitmaps.get(reference).getHeight();
        Allocation[] mtbs = new Allocation[bitmaps.size()];
        for (int i = 0; i < bitmaps.size(); i++) {
            mtbs[i] = thresholdBitmap(rs, bitmaps.get(i), width, height);
        }
        int[][] offsets = new int[bitmaps.size()][2];
        ScriptC_align_mtb align = new ScriptC_align_mtb(rs);
        Allocation errors = Allocation.createSized(rs, Element.I32(rs), 9);
        int[] counts = new int[9];
        align.setInput(mtbs[reference]);
        align.setOutput(errors);
        for (int i = 0; i < bitmaps.size(); i++) {
            if (i == reference) {
                continue;
            }
            for (int step = coarsestStep(width, height); step >= 1; step /= 2) {
                align.setOffsetX(offsets[i][0]);
                align.setOffsetY(offsets[i][1]);
                align.setThreshold(step);
                align.invoke_criminisi();
                align.forEach_align(mtbs[i], null);
                errors.copyTo(counts);
                int best = bestCandidate(counts);
                offsets[i][0] += (best % 3 - 1) * step;
                offsets[i][1] += (best / 3 - 1) * step;
            }
        }
        errors.destroy();
        align.destroy();
        for (Allocation mtb : mtbs) {
            mtb.destroy();
        }
        return offsets;
    }

    /**
     * The picture's median threshold bitmap: 1 where a pixel is brighter than the picture's
     * median, 0 where darker.
     */
    private static Allocation thresholdBitmap(RenderScript rs, Bitmap bitmap, int width, int height) {
        Allocation pixels = Allocation.createFromBitmap(rs, bitmap);
        ScriptC_histogram_compute histogramScript = new ScriptC_histogram_compute(rs);
        Allocation histogramAllocation = Allocation.createSized(rs, Element.I32(rs), 256);
        histogramScript.setHistogram(histogramAllocation);
        histogramScript.invoke_histogram_v();
        histogramScript.forEach_histogram(pixels, null);
        int[] histogram = new int[256];
        histogramAllocation.copyTo(histogram);
        Allocation mtb = Allocation.createTyped(rs, Type.createXY(rs, Element.U8(rs), width, height));
        ScriptC_create_mtb createScript = new ScriptC_create_mtb(rs);
        createScript.setSource(mtb);
        createScript.setSize(medianOf(histogram));
        createScript.setGain(EXCLUSION_BAND);
        createScript.setBias(0);
        createScript.forEach_create(pixels, null);
        histogramAllocation.destroy();
        pixels.destroy();
        histogramScript.destroy();
        createScript.destroy();
        return mtb;
    }

    /**
     * The brightness at which half of the pixels are darker; 127 for an empty histogram.
     */
    static int medianOf(int[] histogram) {
        long total = 0;
        for (int count : histogram) {
            total += count;
        }
        if (total == 0) {
            return 127;
        }
        long seen = 0;
        for (int value = 0; value < histogram.length; value++) {
            seen += histogram[value];
            if (seen * 2 >= total) {
                return value;
            }
        }
        return histogram.length - 1;
    }

    /**
     * Of the nine candidate offsets (-1, 0, +1 steps each way, row by row) the one with the
     * fewest differing pixels; on a tie the one nearest to no move (the middle, 4) wins.
     */
    static int bestCandidate(int[] errors) {
        int best = 4;
        for (int i = 0; i < 9; i++) {
            if (errors[i] < errors[best]) {
                best = i;
            }
        }
        return best;
    }

    /**
     * The first alignment step: the largest power of two not above a 150th of the short side.
     */
    static int coarsestStep(int width, int height) {
        int limit = Math.max(1, Math.min(width, height) / ALIGNMENT_DIVISOR);
        int step = 1;
        while (step * 2 <= limit) {
            step *= 2;
        }
        return step;
    }

    /**
     * Reinhard's exposure: the scale that takes the scene's log-average brightness to the middle
     * grey, raised with hdrAlpha up to twice that grey.
     */
    static float reinhardExposure(float logAverageLuminance, float hdrAlpha) {
        float key = KEY_VALUE * (1.0f + hdrAlpha);
        return key / Math.max(logAverageLuminance, 1e-4f);
    }

    /**
     * The average brightness (0 to 1) of about 10,000 evenly spread pixels.
     */
    static float averageBrightness(Bitmap bitmap) {
        float sum = 0;
        int count = 0;
        int stepX = Math.max(1, bitmap.getWidth() / 100);
        int stepY = Math.max(1, bitmap.getHeight() / 100);
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                sum += luminance(bitmap.getPixel(x, y));
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    /**
     * exp of the mean log brightness of about 10,000 evenly spread pixels.
     */
    static float logAverageLuminance(Bitmap bitmap) {
        double sum = 0;
        int count = 0;
        int stepX = Math.max(1, bitmap.getWidth() / 100);
        int stepY = Math.max(1, bitmap.getHeight() / 100);
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                sum += Math.log(1e-4 + luminance(bitmap.getPixel(x, y)));
                count++;
            }
        }
        return count == 0 ? 0 : (float) Math.exp(sum / count);
    }

    private static float luminance(int color) {
        return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f;
    }

    /**
     * A copy moved by (dx, dy) pixels, the uncovered edge left black.
     */
    private static Bitmap shifted(Bitmap bitmap, int dx, int dy) {
        Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(copy).drawBitmap(bitmap, dx, dy, null);
        return copy;
    }
}
