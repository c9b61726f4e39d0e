/*
 * During the last duration before endPTS, draws a bitmap drifting right by up to 100 pixels while
 * it fades out. The direction turns with the matrix rotation, and earlier frames return false
 * without drawing.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Slide_Fade_Out_L2R  extends BaseAnimation{

    public Animation_Slide_Fade_Out_L2R(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotPoint, long startPTS, long endPTS, long currentTimestamp, int duration) {
        // Despite its name, currentPTS is the time left until endPTS, so i runs from 1 toward 0.
        float currentPTS = endPTS - currentTimestamp;
        float totaltime = duration;
        float i = (float) currentPTS / totaltime;

        float mMatrixValues[] = new float[9];
        double xt, yt;

        matrix.getValues(mMatrixValues);

        double rotation = (Math.atan2(mMatrixValues[Matrix.MSKEW_X], mMatrixValues[Matrix.MSCALE_X]));

        // The angle is rounded to whole degrees and returned to radians; it is 0 for an unrotated,
        // unflipped matrix.
        float degree = (float) ((Math.round(rotation * (180 / Math.PI))) / 180.0f * Math.PI);
        Paint paint = new Paint();

        if (mPaint != null) {
            paint.set(mPaint);
        }

        if (currentPTS <= totaltime) {
            float reverse = 1 - i;

            // diff rises from 0 toward 1 as the remaining time runs out.
            float diff = reverse - (int) reverse;

            xt = (float) (100 * diff * Math.cos(degree));
            yt = (float) (100 * diff * Math.sin(degree));

            // At angle 0 the shift is (100·diff, 0). With 250 of 1000 remaining, i is 0.25 and
            // diff 0.75, giving a 75 pixel shift right and alpha 63 with no paint.
            mCanvas.translate((float) xt, (float) -yt);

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
