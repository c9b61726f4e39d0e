/*
 * During the first duration after startPts, draws a bitmap shrinking about a pivot from nearly
 * twice its size toward normal while it fades in. Once the elapsed time exceeds the duration, it
 * draws nothing and returns false.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Scale_Fade_In_B2S extends BaseAnimation {

    public Animation_Scale_Fade_In_B2S(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotpoint, long startPts, long endPTS, long currentTimestamp, int duration) {
        float currentPTS = currentTimestamp - startPts;
        float totalDuartion = duration;
        // diff is the elapsed fraction of the window, rising from 0 at startPts to 1 at the end.
        float diff = currentPTS / totalDuartion;
        float mMatrixValues[] = new float[9];

        Paint paint = new Paint();

        matrix.getValues(mMatrixValues);

        if (mPaint != null) {
            paint.set(mPaint);
        }

        if (currentPTS <= totalDuartion) {
            float scale = 1 - diff;
            // Taking the fractional part and adding 1 keeps the scale in [1, 2): diff 0.25 gives
            // 1.75, and diff 1 gives 0 + 1 = 1.
            scale = (scale - (int) scale) + 1;
            mCanvas.scale(scale, scale, pivotpoint[0], pivotpoint[1]);
            if (mPaint != null) {
                // The caller's alpha is scaled by diff, so the bitmap fades in. With no paint,
                // diff 0.5 gives alpha 127.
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
