package com.prinono.studio.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Lies over the camera preview in collage mode and draws the lines between the cells of the
 * collage layout (the same flags as CollageIndicatorView); 0 draws nothing.
 */
public class CollageMaskView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int collageFlag;

    public CollageMaskView(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.WHITE);
    }

    public void setCollageFlag(int collageFlag) {
        this.collageFlag = collageFlag;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] cells = CollageIndicatorView.cellsOf(collageFlag);
        int rows = cells[0];
        int columns = cells[1];
        for (int row = 1; row < rows; row++) {
            float y = getHeight() * row / (float) rows;
            canvas.drawLine(0, y, getWidth(), y, linePaint);
        }
        for (int column = 1; column < columns; column++) {
            float x = getWidth() * column / (float) columns;
            canvas.drawLine(x, 0, x, getHeight(), linePaint);
        }
    }
}
