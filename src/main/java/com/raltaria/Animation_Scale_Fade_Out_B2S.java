/*
 * During the final duration before endPTS, draws a bitmap shrinking about a pivot while it fades
 * out. Earlier frames return false without drawing.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Scale_Fade_Out_B2S extends BaseAnimation {

    public Animation_Scale_Fade_Out_B2S(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotpoint, long startPts, long endPTS, long currentTimestamp, int duration) {
        // mCurrentPts is the time left until endPTS, so diff falls toward 0 as the end approaches.
        float mCurrentPts = endPTS - currentTimestamp;
        float totalDuartion = duration;
        float diff = mCurrentPts / totalDuartion;
        float mMatrixValues[] = new float[9];

        Paint paint = new Paint();
        matrix.getValues(mMatrixValues);

        if (mPaint != null) {
            paint.set(mPaint);
        }
        // With duration 1000 and endPTS 5000, timestamp 4300 leaves 700: diff and scale are 0.7,
        // and alpha is 178 with no paint. At timestamp 3500, 1500 remains, which exceeds the
        // duration, so nothing is drawn.
        if (mCurrentPts <= totalDuartion) {
            float scale = (diff - (int) diff);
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
