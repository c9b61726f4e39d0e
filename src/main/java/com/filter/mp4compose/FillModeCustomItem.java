package com.filter.mp4compose;

/**
 * The placement FillMode.CUSTOM applies: a zoom, a clockwise rotation in degrees and a shift in
 * output units (the output spans -1..1 on each axis).
 */
public class FillModeCustomItem {
    private final float scale;
    private final float rotate;
    private final float translateX;
    private final float translateY;

    public FillModeCustomItem(float scale, float rotate, float translateX, float translateY) {
        this.scale = scale;
        this.rotate = rotate;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public float getScale() {
        return scale;
    }

    public float getRotate() {
        return rotate;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }
}
