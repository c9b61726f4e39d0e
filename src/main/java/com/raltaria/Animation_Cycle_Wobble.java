/*
 * Rocks a bitmap back and forth around a pivot point by up to 15 degrees in a sine cycle, always
 * returning true.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Cycle_Wobble extends BaseAnimation {
    public Animation_Cycle_Wobble(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotPoint, long startPts, long endPTS, long currentTimestamp, int duration) {

        float mMatrixValues[] = new float[9];

        Paint paint = new Paint();

        matrix.getValues(mMatrixValues);

        if(mPaint!=null){
            paint.set(mPaint);
        }
        // The angle is 15·sin(π·t/duration): with duration 1000, t 500 gives 15 degrees, t 1000
        // gives 0 and t 1500 gives -15. Unlike the pendulum variant, both pivot coordinates are
        // used.
        float multiplicationfactor = 15.0f*(float) (Math.sin((currentTimestamp / 100.0f) / (float) ((duration / 100.0f) / Math.PI)));

        // rotation
        mCanvas.rotate(multiplicationfactor,pivotPoint[0],pivotPoint[1]);

        // draw
        mCanvas.drawBitmap(bitmap, matrix, paint);

        return  true;
    }
}
