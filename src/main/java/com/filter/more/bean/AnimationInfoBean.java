/*
 * Holds one animation's settings: a start and end time in milliseconds, a Matrix, a name, a
 * duration and an on/off flag, each read and written through plain accessors with no checks.
 */
package com.filter.more.bean;

import android.graphics.Matrix;

public class AnimationInfoBean {
    /**
     * These are boxed Longs, so the times stay null until set, and unboxing them before then
     * throws.
     */
    private Long startTimeMs;
    private Long endTimeMs;
    private Matrix matrix;
    private String animName;
    private int animDuration;
    /**
     * Starts false until setEnabled is called.
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public String getAnimName() {
        return animName;
    }

    public void setAnimName(String animName) {
        this.animName = animName;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public Long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(Long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public Long getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(Long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

}
