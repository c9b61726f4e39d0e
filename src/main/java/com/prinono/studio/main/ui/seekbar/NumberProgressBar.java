/*
 * Draws a horizontal progress line: a pink reached segment, the percentage text just after it, and
 * a grey segment for the rest. setProgress clamps the value and invalidates, so onDraw recomputes
 * every position from the current width and progress; onMeasure sizes the height to one line of
 * text.
 */
package com.prinono.studio.main.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download progress bar: the reached part, the percentage, then the part still to go. Progress
 * runs from 0 to 100.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap of 3 dp on each side of the text, taken out of the bar's length.
     */
    private final float textOffset;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(0xFFFF3D7F);
        reachedPaint.setStrokeWidth(2 * density);
        unreachedPaint.setColor(0xFFCCCCCC);
        unreachedPaint.setStrokeWidth(1.5f * density);
        textPaint.setColor(0xFFFF3D7F);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textOffset = 3 * density;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 stores 100, and -5 stores 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One text line plus vertical padding; an exact height spec overrides it.
        int height = (int) Math.ceil(textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float y = getHeight() / 2f;
        // The text and its two gaps are left out of the length, so at 100 they still fit before
        // right. Width 300, no padding, text 30, gap 6, progress 50: 0 + (300 - 30 - 12) * 50 /
        // 100 = 129.
        float reachedEnd = left + (right - left - textWidth - 2 * textOffset) * progress / MAX;
        if (progress > 0) {
            canvas.drawLine(left, y, reachedEnd, y, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        canvas.drawText(text, textStart, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At 100 this start equals right, so no grey line is drawn.
        if (unreachedStart < right) {
            canvas.drawLine(unreachedStart, y, right, y, unreachedPaint);
        }
    }
}
