/*
 * Mutable float coordinate pair; set assigns both fields together.
 */
package com.prinono.studio.main.util;

public class Point {
    public float x;
    public float y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
