/*
 * Keeps an integer progress from 0 to max, drawn as a white thumb on a gradient line inset by the
 * thumb radius at each end. A touch maps the finger's x over that same inset span to a progress.
 * Every change, from touch or code, goes through the one private setProgress that clamps, redraws
 * and notifies; a value that does not change notifies nothing. A touch sequence wraps its changes
 * between onStartTrackingTouch and onStopTrackingTouch.
 */
package com.prinono.studio.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider over a cool-to-warm track (blue on the left, orange on the right). Like
 * android.widget.SeekBar, every change of progress reaches the listener, with fromUser true only
 * for changes made by touch.
 */
public class ColorTemperatureSeekBar extends View {

    public interface OnProgressChangedListener {
        void onStartTrackingTouch(ColorTemperatureSeekBar view);

        void onProgressChanged(ColorTemperatureSeekBar view, int progress, boolean fromUser);

        void onStopTrackingTouch(ColorTemperatureSeekBar view);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also the inset at each end of the track, so the thumb centre never leaves the view.
     */
    private final float thumbRadius;
    private int max = 100;
    private int progress;
    private OnProgressChangedListener listener;

    public ColorTemperatureSeekBar(Context context) {
        this(context, null);
    }

    public ColorTemperatureSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        // max is kept at 1 or more so the divisions in onDraw and trackTouch never divide by zero.
        // Progress is then clamped again, which notifies the listener with fromUser false if the
        // value drops.
        this.max = Math.max(1, max);
        setProgress(Math.min(progress, this.max));
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        int value = Math.max(0, Math.min(progress, max));
        // An unchanged value returns before invalidate and the listener, so repeated MOVE events
        // at the same spot report nothing.
        if (value == this.progress) {
            return;
        }
        this.progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the same x range as the track and depends on the width, so it is
        // rebuilt whenever the size changes.
        trackPaint.setShader(new LinearGradient(thumbRadius, 0, w - thumbRadius, 0,
                0xFF4FA3FF, 0xFFFF9A2E, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        canvas.drawLine(left, y, right, y, trackPaint);
        // Take a 220-pixel-wide view at density 1: the radius is 10 and the track runs from 10 to
        // 210, so progress 25 of 100 puts the thumb at 10 + 200 * 25 / 100 = 60.
        float x = left + (right - left) * progress / max;
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once it has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position is applied before onStopTrackingTouch, so the listener has
                // already seen the final value.
                trackTouch(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(float x) {
        // This is the inverse of onDraw: x 60 in the view above gives (60 - 10) / 200 * 100 = 25.
        // Points past either end give values that setProgress clamps to 0 or max. A view no wider
        // than the thumb's diameter ignores touches.
        float width = getWidth() - 2 * thumbRadius;
        if (width <= 0) {
            return;
        }
        setProgress(Math.round((x - thumbRadius) / width * max), true);
    }
}
