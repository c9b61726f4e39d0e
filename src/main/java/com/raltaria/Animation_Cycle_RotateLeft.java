/*
 * Spins a bitmap counterclockwise about a pivot at a steady rate of one full turn per duration.
 * The angle is wrapped into one turn, each call logs, and every call returns true.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

public class Animation_Cycle_RotateLeft  extends BaseAnimation{

    public Animation_Cycle_RotateLeft(int duration) {
        super(duration);
    }

    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotPoint, long startPTS, long endPTS, long currentPTS, int duration) {

        long timeDiff = duration;
        float mMatrixValues[] = new float[9];

        Paint paint = new Paint();
        matrix.getValues(mMatrixValues);

        if(mPaint!=null) {
            paint.set(mPaint);
        }

        // degree1 is milliseconds per degree, so defree2 equals 360·t/duration. Subtracting
        // floor(defree2/360)·360 wraps it into [0, 360): duration 3600 and t 5400 give degree1 10,
        // defree2 540 and degree3 180.
        float degree1 = (timeDiff /360.0f);
        float defree2 = currentPTS/degree1;
        double modulo = Math.floor(defree2 /360)*360.0;
        // The angle is negated when applied because positive canvas angles turn clockwise on
        // Android; the rotation remains on mCanvas after return.
        float degree3 = (float) (defree2 -  modulo);
        // rotation
        mCanvas.rotate(-degree3,pivotPoint[0],pivotPoint[1]);
        Log.d("132", "doAnimate: degree = "+degree3);
        Log.d("132", "doAnimate: degree2 = "+currentPTS * degree1);

            mCanvas.drawBitmap(bitmap, matrix, paint);

        return true;

    }


}
