/*
 * Fades a bitmap out as the clip's end approaches, drawing it through the given matrix with an
 * alpha that shrinks toward the end time.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Fade_Out extends BaseAnimation {

    public Animation_Fade_Out(int duration) {
        super(duration);
    }

    /**
     * Counts back from endPTS; it draws only in the last duration before it, the alpha falling
     * to zero, and returns false earlier.
     */
    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotPoint, long startPTS, long endPTS, long currentTimestamp, int duration) {
        float currentPTS = endPTS - currentTimestamp;
        float totaltime = duration;
        // i is the share of duration still left; with duration 1000 and 250 ms to go, i is 0.25
        // and the alpha 63 of 255.
        float i = currentPTS / totaltime;

        // Works on a copy so the caller's paint keeps its alpha.
        Paint paint = new Paint();

        if (mPaint != null) {
            paint.set(mPaint);
        }

        if (currentPTS <= totaltime) {
            if (mPaint != null) {
                paint.setAlpha((int) (i * mPaint.getAlpha()));
            } else {
                paint.setAlpha((int) (i * 255.0f));
            }
            mCanvas.drawBitmap(bitmap, matrix, paint);
            return true;
        }
        return false;
    }
}
