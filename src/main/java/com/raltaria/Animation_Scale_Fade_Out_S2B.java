/*
 * During the final duration before endPTS, draws a bitmap growing about a pivot while it fades
 * out. Earlier frames return false without drawing.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Scale_Fade_Out_S2B extends BaseAnimation {

    public Animation_Scale_Fade_Out_S2B(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotpoint, long startPts, long endPTS, long mCurrentPTS, int duration) {
       // This is the time left until endPTS. diff is that time over the duration and shrinks
       // toward 0 as the end nears.
       float mCurrentPts = (endPTS - mCurrentPTS);

        float diff = mCurrentPts / (float) duration;
        float mMatrixValues[] = new float[9];

        Paint paint = new Paint();
        matrix.getValues(mMatrixValues);

        if (mPaint != null) {
            paint.set(mPaint);
        }

        if (mCurrentPts <= duration ) {
            float scale = (1 - diff );
            // The fractional part plus 1 keeps the scale in [1, 2). With 200 of 1000 remaining,
            // diff is 0.2, the scale is 1.8 and alpha is 51 with no paint, so the bitmap grows as
            // it fades.
            scale = (scale - (int) scale) + 1 ;
            mCanvas.scale(scale, scale, pivotpoint[0], pivotpoint[1]);

            if (mPaint != null) {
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
