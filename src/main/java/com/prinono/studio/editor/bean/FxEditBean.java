package com.prinono.studio.editor.bean;

/**
 * One committed colour band of MaskFrameLayout: from startX to endX (pixels), in one colour.
 */
public class FxEditBean {

    private int startX;
    private int endX;
    private int color;

    public FxEditBean(int startX, int endX, int color) {
        this.startX = startX;
        this.endX = endX;
        this.color = color;
    }

    public int getStartX() {
        return startX;
    }

    public int getEndX() {
        return endX;
    }

    public int getColor() {
        return color;
    }
}
