package com.prinono.studio.testeffect.effect;

/**
 * Holds the ways a frame is fitted into the view (GLRender.updateTransform).
 */
public class GPUImage {
    public enum ScaleType {
        /** The frame fills the view; what overflows is cut off. */
        CENTER_CROP,
        /** The whole frame shows inside the view. */
        CENTER_INSIDE
    }
}
