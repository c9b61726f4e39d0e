package com.prinono.studio.editor.util;

import android.graphics.Bitmap;

/**
 * Scales thumbnails and sticker frames.
 */
public class BitmapUtils {

    /**
     * Scales the bitmap so that its longer side is size pixels, keeping its aspect ratio. With
     * recycle set, the source is recycled once a new bitmap has been made from it.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size, boolean recycle) {
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (float) size / Math.max(width, height);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
