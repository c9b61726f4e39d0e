package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Animation_Fade_In extends BaseAnimation {

    public Animation_Fade_In(int duration) {
        super(duration);
    }

    /**
     * Time is measured from startPts; the alpha grows with the elapsed share of duration, and
     * once more than duration has elapsed it draws nothing and returns false.
     */
    @Override
    public boolean animate(Bitmap bitmap, Canvas mCanvas, Paint mPaint,
                           Matrix matrix, float[] pivotPoint, long startPts, long endPTS, long currentTimestamp, int duration) {
        float currentPTS = currentTimestamp - startPts;
        float totaltime = duration;
        float i = currentPTS / totaltime;

        Paint paint = new Paint();

        if (mPaint != null) {
            paint.set(mPaint);
        }

        if (currentPTS <= totaltime) {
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
