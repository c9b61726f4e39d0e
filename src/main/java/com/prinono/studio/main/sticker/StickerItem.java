package com.prinono.studio.main.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A sticker on the StickerView: its picture and where it is drawn (matrix maps the picture onto
 * the view).
 */
public class StickerItem {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();

    public StickerItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The picture's bounds on the view (the smallest upright rectangle around it).
     */
    public RectF getDisplayRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Turns the sticker by degrees (clockwise) about its centre.
     */
    public void rotate(int degrees) {
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(centre);
        matrix.postRotate(degrees, centre[0], centre[1]);
    }
}
