package com.prinono.studio.main.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU with three box-blur passes each way, which comes close to a gaussian
 * of the same radius.
 */
public class FastBlur {

    /**
     * radius in pixels; below 1 the bitmap comes back as it is (a copy unless canReuseInBitmap).
     * With canReuseInBitmap and a mutable bitmap the result is written into it.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One pass along rows (horizontal) or columns: each output pixel is the mean of the 2r+1
     * pixels around it, the edge pixel repeated past the border. Alpha is kept.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int sumR = 0, sumG = 0, sumB = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[index(line, clampIndex(i, length), w, horizontal)];
                sumR += (c >> 16) & 0xff;
                sumG += (c >> 8) & 0xff;
                sumB += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                int at = index(line, i, w, horizontal);
                out[at] = (in[at] & 0xff000000) | ((sumR / window) << 16) | ((sumG / window) << 8) | (sumB / window);
                int leaving = in[index(line, clampIndex(i - r, length), w, horizontal)];
                int entering = in[index(line, clampIndex(i + r + 1, length), w, horizontal)];
                sumR += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                sumG += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                sumB += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clampIndex(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
