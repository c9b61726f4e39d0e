/*
 * Paints coloured vertical bands over a frame's children: a live band from startX to endX while a
 * selection is in progress, plus every finished band kept as an FxEditBean. Callers start a band
 * with setStartDraw, move its end with setPosition and finish it with setEndDraw. setEndDraw
 * records the current mask colour, so setDefaultPaintColor affects the live band and all later
 * recorded bands.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prinono.studio.editor.bean.FxEditBean;

import java.util.ArrayList;
import java.util.List;

public class MaskFrameLayout extends FrameLayout {

    private Paint maskPaint;
    private Paint fillPaint;

    private int startX;
    private int endX;
    private int lastEndX;

    private boolean drawing;

    private List<FxEditBean> fxEditBeans = new ArrayList<>();

    public MaskFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MaskFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Bands are drawn after the children so they cover them, each spanning the full height;
     * finished bands are painted over the live band.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(drawing) {
            canvas.drawRect(new Rect(startX, 0, endX, getHeight()), maskPaint);
        }
        for (FxEditBean bean : fxEditBeans) {
            fillPaint.setColor(bean.getColor());
            canvas.drawRect(new Rect(bean.getStartX(), 0, bean.getEndX(), getHeight()), fillPaint);
        }
    }

    /**
     * Does not invalidate; the band appears on the next setPosition call.
     */
    public void setStartDraw(int v) {
        startX = v;
        drawing = true;
    }

    /**
     * Stores the band with the mask colour current at this moment; the list only grows and nothing
     * here redraws.
     */
    public void setEndDraw(int v) {
        drawing = false;
        lastEndX = v;
        fxEditBeans.add(new FxEditBean(startX, v, maskPaint.getColor()));
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setDefaultPaintColor(int defaultColor) {
        maskPaint.setColor(defaultColor);
        invalidate();
    }

    public void setPosition(int maxX) {
        this.endX = maxX;
        invalidate();
    }
}
