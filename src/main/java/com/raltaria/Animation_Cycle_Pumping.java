/*
 * Scales a bitmap about a pivot point in a continuous sine pulse, logs the scale on every call and
 * always returns true.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

public class Animation_Cycle_Pumping extends BaseAnimation {

    public Animation_Cycle_Pumping(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotPoint, long startPTS, long endPTS, long currentPTS, int duration) {

        long timeDiff = duration;
        float mMatrixValues[] = new float[9];

        Paint paint = new Paint();

        matrix.getValues(mMatrixValues);

        if (mPaint != null) {
            paint.set(mPaint);
        }

        // The scale is sin(π·t/duration)/4 + 1.25, so it ranges from 1.0 to 1.5. With duration
        // 1000, t 0 gives 1.25, t 500 gives 1.5 and t 1500 gives 1.0, so the bitmap is never drawn
        // smaller than its matrix size.
        float scale = (float) (((Math.sin((currentPTS / 100.0f) / (float) ((timeDiff / 100.0f) / Math.PI)))) / 4.0 + (5.0 / 4.0));
        // scale around the pivot point.
        mCanvas.scale(scale, scale, pivotPoint[0], pivotPoint[1]);
        // This log runs on every frame. The scale stays applied to mCanvas after return, and
        // pivotPoint must hold at least two entries.
        Log.d("132", "doAnimate: scale = " + scale);
        mCanvas.drawBitmap(bitmap, matrix, paint);

        return true;

    }

}
