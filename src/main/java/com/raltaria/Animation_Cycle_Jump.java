/*
 * Draws a bitmap lifted upward by an offset that rises and falls as a sine of the timestamp; every
 * call returns true, so the motion repeats without end.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Cycle_Jump extends BaseAnimation {

    public Animation_Cycle_Jump(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] scaleMul, long startPTS, long endPTS, long mCurrentTimestamp, int duration) {

        long timeDiff = duration;
        float mMatrixValues[] = new float[9];

        Paint paint = new Paint();

        matrix.getValues(mMatrixValues);

        if (mPaint != null) {
            paint.set(mPaint);
        }

        // Android canvas y grows downward, so the negated term lifts the bitmap by 0 to 240
        // pixels. With duration 1000, t 0 lifts it 120, t 500 lifts it 240 and t 1500 lifts it 0.
        // The translation stays on mCanvas after return.
        mCanvas.translate(0f,-(120.0f * (float) (Math.sin((mCurrentTimestamp / 100.0f) / (float) ((timeDiff / 100.0f) / Math.PI)) + 1.0)));
        mCanvas.drawBitmap(bitmap, matrix, paint);

        return true;

    }

}
