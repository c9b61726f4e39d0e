package com.prinono.studio.editor.util;

/**
 * The four corners of a quad that a text is drawn into: (x1, y1) top left, (x2, y2) top right,
 * (x3, y3) bottom right, (x4, y4) bottom left.
 */
public class Points {

    private float x1, y1, x2, y2, x3, y3, x4, y4;

    public Points(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
        this.x4 = x4;
        this.y4 = y4;
    }

    public float getX1() {
        return x1;
    }

    public float getY1() {
        return y1;
    }

    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    public float getX3() {
        return x3;
    }

    public float getY3() {
        return y3;
    }

    public float getX4() {
        return x4;
    }

    public float getY4() {
        return y4;
    }
}
