/*
 * Image view that draws its drawable as usual and, when it has none, fills its whole bounds with a
 * rounded rectangle in the set color and corner radius.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class XCRoundRectImageView extends AppCompatImageView {

    private int color;
    private float radius;
    private Paint paint = new Paint();

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }


    /**
     * The shared paint is reset on each draw, so only anti-aliasing, fill style and color apply;
     * the draw filter clears no flags and turns on bitmap filtering.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
        } else {
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
            canvas.drawRoundRect(rectF, radius, radius, paint);

        }
    }

    public void setColor(final int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Unlike setColor, this does not invalidate, so the new radius appears at the next redraw.
     */
    public void setRadius(final float radius) {
        this.radius = radius;
    }

}
