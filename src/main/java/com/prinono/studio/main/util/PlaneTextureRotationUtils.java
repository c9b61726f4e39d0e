package com.prinono.studio.main.util;

import com.util.egl.VertexRotationUtil.Rotation;

/**
 * Texture coordinates for the full-screen quad of GLRender, whose corners come in the order
 * top-left, bottom-left, top-right, bottom-right.
 */
public class PlaneTextureRotationUtils {
    /**
     * The frame upright: the top-left corner shows the texture's top-left (0, 1).
     */
    public static final float[] TEXTURE_COORDS = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    /**
     * The coordinates that turn the frame clockwise by rotation, then mirror it left-right
     * (flipHorizontal) and top-bottom (flipVertical). At ROTATION_90 the top-left corner shows
     * the frame's bottom-left (0, 0).
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = new float[TEXTURE_COORDS.length];
        for (int i = 0; i < coords.length; i += 2) {
            float u = TEXTURE_COORDS[i];
            float v = TEXTURE_COORDS[i + 1];
            float ru, rv;
            switch (rotation) {
                case ROTATION_90:
                    ru = 1.0f - v;
                    rv = u;
                    break;
                case ROTATION_180:
                    ru = 1.0f - u;
                    rv = 1.0f - v;
                    break;
                case ROTATION_270:
                    ru = v;
                    rv = 1.0f - u;
                    break;
                default:
                    ru = u;
                    rv = v;
                    break;
            }
            coords[i] = flipHorizontal ? 1.0f - ru : ru;
            coords[i + 1] = flipVertical ? 1.0f - rv : rv;
        }
        return coords;
    }
}
