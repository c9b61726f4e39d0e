package com.prinono.studio.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the cells of the collage layout and how many of them are shot: the first index cells are
 * filled, the next one is outlined in yellow, the rest in white. The collage flag is the layout:
 * 1 two columns, 2 two rows, 3 two by two, 4 three columns, 5 three rows, 6 three by three; 0
 * draws nothing.
 */
public class CollageIndicatorView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint nextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int collageFlag;
    private int index;

    public CollageIndicatorView(Context context) {
        this(context, null);
    }

    public CollageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 1.5f * getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(Color.WHITE);
        nextPaint.setStyle(Paint.Style.STROKE);
        nextPaint.setStrokeWidth(strokeWidth);
        nextPaint.setColor(Color.YELLOW);
    }

    /**
     * A new layout starts with no cell shot.
     */
    public void setCollageFlag(int collageFlag) {
        this.collageFlag = collageFlag;
        this.index = 0;
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    /**
     * Rows and columns of a collage layout, as {rows, columns}; {0, 0} for none.
     */
    static int[] cellsOf(int collageFlag) {
        switch (collageFlag) {
            case 1:
                return new int[]{1, 2};
            case 2:
                return new int[]{2, 1};
            case 3:
                return new int[]{2, 2};
            case 4:
                return new int[]{1, 3};
            case 5:
                return new int[]{3, 1};
            case 6:
                return new int[]{3, 3};
            default:
                return new int[]{0, 0};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] cells = cellsOf(collageFlag);
        int rows = cells[0];
        int columns = cells[1];
        if (rows == 0) {
            return;
        }
        float inset = linePaint.getStrokeWidth();
        float cellWidth = (getWidth() - 2 * inset) / columns;
        float cellHeight = (getHeight() - 2 * inset) / rows;
        float gap = inset;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int cell = row * columns + column;
                float left = inset + column * cellWidth + gap / 2;
                float top = inset + row * cellHeight + gap / 2;
                float right = left + cellWidth - gap;
                float bottom = top + cellHeight - gap;
                Paint paint = cell < index ? fillPaint : cell == index ? nextPaint : linePaint;
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
