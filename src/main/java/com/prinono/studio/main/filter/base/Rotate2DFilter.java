package com.prinono.studio.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws a 2D texture with its coordinates turned by getMatrix (a 4x4 texture transform, identity
 * at first): the 2D counterpart of OESFilter, which GLRender gives the camera's transform when it
 * falls back to a 2D texture.
 */
public class Rotate2DFilter extends PassThroughFilter {
    private final float[] matrix = new float[16];
    private int texMatrixLocation;

    public Rotate2DFilter(Context context) {
        super(context, MATRIX_VERTEX_SHADER, FRAGMENT_SHADER);
        Matrix.setIdentityM(matrix, 0);
    }

    @Override
    protected void onInit() {
        texMatrixLocation = uniform("uTexMatrix");
    }

    @Override
    protected void onSetUniforms() {
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, matrix, 0);
    }

    public float[] getMatrix() {
        return matrix;
    }
}
