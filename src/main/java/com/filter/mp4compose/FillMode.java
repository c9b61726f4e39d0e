package com.filter.mp4compose;

/**
 * How the composed picture is laid onto the output surface.
 */
public enum FillMode {
    /** The whole picture shows, with bars on the sides that do not match. */
    PRESERVE_ASPECT_FIT,
    /** The picture covers the output; the overhanging parts are cut off. */
    PRESERVE_ASPECT_CROP,
    /** The picture fills the output, zoomed by the FillModeCustomItem's scale when there is one. */
    CUSTOM;

    /**
     * The x and y scale of the full-output quad that gives a widthIn x heightIn picture, turned by
     * angle degrees, this mode's place on a widthOut x heightOut output. For example a 1920 x 1080
     * picture on a 1080 x 1920 output gives {1, 0.316} when fitted and {3.16, 1} when cropped.
     */
    public float[] getScale(int angle, int widthIn, int heightIn, int widthOut, int heightOut, FillModeCustomItem item) {
        float[] scale = {1.0f, 1.0f};
        if (this == CUSTOM) {
            if (item != null) {
                scale[0] = item.getScale();
                scale[1] = item.getScale();
            }
            return scale;
        }
        if (angle % 180 != 0) {
            int swap = widthIn;
            widthIn = heightIn;
            heightIn = swap;
        }
        float aspectIn = (float) widthIn / heightIn;
        float aspectOut = (float) widthOut / heightOut;
        boolean fit = this == PRESERVE_ASPECT_FIT;
        if (aspectIn > aspectOut) {
            // Wider than the output: fitting shrinks the height, cropping widens the width.
            if (fit) {
                scale[1] = aspectOut / aspectIn;
            } else {
                scale[0] = aspectIn / aspectOut;
            }
        } else if (fit) {
            scale[0] = aspectIn / aspectOut;
        } else {
            scale[1] = aspectOut / aspectIn;
        }
        return scale;
    }
}
