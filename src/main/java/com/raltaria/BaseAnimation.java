/*
 * Base for per-frame bitmap animations: it stores a duration given at construction, and its
 * default animate draws nothing and returns false. Subclasses override animate to draw each frame.
 */
package com.raltaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BaseAnimation {
    private int duration;

    public BaseAnimation(int nDuration) {
        duration = nDuration;
    }

    public int getDuration() {
        return duration;
    }



    // Draws one frame; returns true while the animation is still running.
    public boolean animate(final Bitmap m_bitmap,Canvas m_canvas,Paint m_paint, Matrix m_matrix,float[] m_dst,
            long m_startTime,long m_endTime,long m_presentationTime,int m_duartion) {

        return false;
    }

}
