package com.util;

import android.opengl.Matrix;

/**
 * 4x4 matrix helpers for the GL filters.
 */
public class MatrixUtils {

    /**
     * Returns a new identity matrix, so callers may change it freely.
     */
    public static float[] getOriginalMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }
}
