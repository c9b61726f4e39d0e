/*
 * Exit animation called once per frame: it draws the bitmap only inside the last duration before
 * the end time, sliding it while fading out. At angle 0 the bitmap moves down, and the matrix
 * rotation turns that direction. It uses the m_duartion argument, not the stored duration. It
 * returns false while more than the duration remains, and true from then on, including after the
 * end time. The canvas translation stays in place after it returns.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

public class Animation_Slide_Fade_Out_T2B extends BaseAnimation {

    public Animation_Slide_Fade_Out_T2B(int duration) {
        super(duration);
    }


    @Override
    public boolean animate(Bitmap m_bitmap, Canvas m_canvas, Paint m_paint, Matrix m_matrix, float[] m_dst, long m_startTime, long m_endTime, long m_presentationTime, int m_duartion) {
        boolean m_continue = true;
        float nLeftTime = m_endTime - m_presentationTime;
        final float nTotalTime = m_duartion;
        float mValues[] = new float[9];
        Paint pPaint = new Paint();

        m_matrix.getValues(mValues);
        // rotation of the matrix, rounded to whole degrees
        float currentAngle = Math.round(Math.atan2(mValues[1], mValues[0]) * (180 / Math.PI));
        float currentPercent = nLeftTime / nTotalTime;

        // Converts the rounded degrees back to radians for sin and cos.
        currentAngle = (float) (currentAngle / 180 * Math.PI);

        if (m_paint != null)
            pPaint.set(m_paint);

        if (nLeftTime <= m_duartion) {
            Log.d("123", "doAnimate:2 endTime = " + m_endTime);
            Log.d("123", "doAnimate:2 currentPts = " + m_presentationTime);
            Log.d("123", "doAnimate:2 endOffset = " + nLeftTime);
            Log.d("123", "doAnimate:2 duartion = " + m_duartion);
            // The fractional elapsed progress is scaled to an offset in [0, 100). Example:
            // duration 1000, end 10000, pts 9750 leaves 250, giving an offset of 75, so dy=+75 at
            // angle 0, and alpha 0.25 times the base alpha (63 of 255).
            float nPercent = 1 - (nLeftTime / nTotalTime);
            nPercent = (float) (nPercent - (int) nPercent);
            nPercent *= 100;
            float dx = (float) (nPercent * Math.sin(currentAngle));
            float dy = (float) (nPercent * Math.cos(currentAngle));
            m_canvas.translate(dx, dy);

            if (m_paint != null) {
                pPaint.setAlpha((int) (currentPercent * m_paint.getAlpha()));
            } else
                pPaint.setAlpha((int) (currentPercent * 255));
            m_canvas.drawBitmap(m_bitmap, m_matrix, pPaint);
            m_continue = true;
        } else {
            m_continue = false;
        }

        return m_continue;
    }



}
