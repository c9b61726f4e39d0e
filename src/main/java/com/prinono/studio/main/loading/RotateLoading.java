/*
 * Draws a white, round-capped arc of 270 degrees that advances 10 degrees each frame while
 * started. start and stop set the flag and the visibility together. While the flag holds, onDraw
 * asks for another frame about 16 ms later, so the spin stops on the first draw after stop.
 */
package com.prinono.studio.main.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading spinner: an arc that turns while started; hidden when stopped.
 */
public class RotateLoading extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started;
    private int angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 4 density-independent pixels, so the stroke looks the same thickness across
        // screen densities.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        started = false;
        setVisibility(GONE);
        invalidate();
    }

    public void a() {
        start();
    }

    public void b() {
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        // Insetting the oval by the stroke width keeps the stroke and its round caps inside the
        // view's bounds.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle, 270, false, paint);
        // The modulo keeps angle between 0 and 350: after 350 it wraps back to 0.
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
