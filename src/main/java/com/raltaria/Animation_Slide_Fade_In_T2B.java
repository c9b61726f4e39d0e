/*
 * During the first duration after startPTS, draws a bitmap sliding down from 100 pixels above its
 * place while it fades in. The direction turns with the matrix rotation. After that window it
 * returns false and draws nothing.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Slide_Fade_In_T2B  extends BaseAnimation{

    public Animation_Slide_Fade_In_T2B(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotPoint, long startPTS, long endPTS, long currentTimestamp, int duartion) {
        float currentPTS = currentTimestamp - startPTS;
        float totaltime = duartion;
        float i = (float) currentPTS / totaltime;

        float mMatrixValues[] = new float[9];
        double xt, yt;

        matrix.getValues(mMatrixValues);

        // The angle comes from atan2 of skew-x over scale-x and is rounded to whole degrees but
        // kept in radians; it is 0 when the matrix is unrotated.
        float degree = (float) ((Math.round(Math.atan2(mMatrixValues[Matrix.MSKEW_X], mMatrixValues[Matrix.MSCALE_X]) * (180 / Math.PI))) / 180.0f * Math.PI);

        Paint paint = new Paint();

        if (mPaint != null) {
            paint.set(mPaint);
        }

        if (currentPTS <= totaltime) {
            float reverse = 1 - i;
            // diff, the fractional part of 1 - i, is the share of the slide still left.
            float diff = reverse - (int) reverse;

            xt = (float) (100 * diff * Math.sin(degree));
            yt = (float) (100 * diff * Math.cos(degree));
            // At angle 0, xt is 0 and yt is 100·diff, negated upward, so i 0.5 draws the bitmap 50
            // pixels above its place.
            mCanvas.translate((float) -xt, (float) -yt);
            if (mPaint != null) {
                // Alpha equals i times the caller's alpha, or i·255 when no paint is passed.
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
