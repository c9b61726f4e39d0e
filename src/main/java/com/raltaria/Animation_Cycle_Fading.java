/*
 * Draws a bitmap through its matrix with an alpha that pulses up and down as a sine of the
 * timestamp. The caller's paint is copied first so only the copy's alpha changes, and every call
 * returns true, so the cycle never ends on its own.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Cycle_Fading  extends BaseAnimation{

    public Animation_Cycle_Fading(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotPoint, long startPTS, long endPTS, long mCurrentTimestamp, int duration) {

        long timeDiff = duration;
        float mMatrixValues[] = new float[9];

        Paint paint = new Paint();

        matrix.getValues(mMatrixValues);

        // Paint.set copies the caller's attributes, so the caller's paint keeps its own alpha for
        // later frames.
        if (mPaint != null) {
            paint.set(mPaint);
        }

        // sine wave mapped to the range 0..1
        double wave = Math.sin((mCurrentTimestamp / 100.0f) / (float) ((timeDiff / 100.0f) / Math.PI)) / 2.0 + .5;

        // The sine argument reduces to π·t/duration, so one full pulse lasts twice the duration.
        // With duration 1000, t 500 gives wave 1 and full alpha, t 1500 gives wave 0, and t 0
        // gives alpha 127 when no paint is passed.
        if (mPaint != null) {
            paint.setAlpha((int) (wave * mPaint.getAlpha()));
        } else {
            paint.setAlpha((int) (255 * wave));
        }

        mCanvas.drawBitmap(bitmap, matrix, paint);

        return true;

    }

}
