/*
 * During the first duration after startPTS, draws a bitmap growing about a pivot from nothing
 * toward full size while it fades in. After that window it skips drawing and returns false.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Scale_Fade_In_S2B extends BaseAnimation {

    public Animation_Scale_Fade_In_S2B(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotPoint, long startPTS, long endPTS, long currentPTS, int duration) {
        float currentTime = currentPTS - startPTS;
        float totalDuartion = duration;
        // diff is the elapsed time divided by the duration; it is used both for size and for
        // opacity.
        float diff = currentTime / totalDuartion;
        float mMatrixValues[] = new float[9];

        Paint paint = new Paint();
        matrix.getValues(mMatrixValues);

        if (mPaint != null) {
            paint.set(mPaint);
        }
        if (currentTime <= totalDuartion ) {
            // Inside [0, 1) the fractional part equals diff itself, so 0.4 of the way through
            // gives scale 0.4.
            float scale = (diff - (int) diff);
            mCanvas.scale(scale, scale, pivotPoint[0], pivotPoint[1]);
            if (mPaint != null) {
                // Alpha follows the same fraction: diff 0.4 with a paint alpha of 200 gives 80,
                // and with no paint it gives 102.
                paint.setAlpha((int) (diff * mPaint.getAlpha()));
            } else {
                paint.setAlpha((int) (diff * 255.0f));
            }
            mCanvas.drawBitmap(bitmap, matrix, paint);
            return true;
        }
        return false;
    }
}
