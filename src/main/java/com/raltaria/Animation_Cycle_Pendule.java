/*
 * Swings a bitmap back and forth by up to 15 degrees around a point on the canvas top edge, at the
 * pivot's x position, and always returns true, so the swing never ends.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Cycle_Pendule extends BaseAnimation {

    public Animation_Cycle_Pendule(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint paint,
                           Matrix matrix, float[] pivotPoint, long startPts, long endPTS, long currentTimestamp, int duration) {

        // Here the argument is named paint and the local copy mPaint; copying into the new Paint
        // leaves the argument untouched.
        Paint mPaint = new Paint();

        if (paint != null) {
            mPaint.set(paint);
        }

        // swing around the top edge at the pivot's x position
        mCanvas.rotate((float) Math.sin((currentTimestamp / 100.0f) / (float) ((duration / 100.0f) / Math.PI)) * 15, pivotPoint[0], 0);
        // The angle is 15·sin(π·t/duration): with duration 2000, t 1000 gives 15 degrees and t
        // 3000 gives -15. Only pivotPoint[0] is read.
        mCanvas.drawBitmap(bitmap, matrix, mPaint);

        return true;

    }
}
