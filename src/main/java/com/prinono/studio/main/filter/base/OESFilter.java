/*
 * Switches PassThroughFilter to GL_TEXTURE_EXTERNAL_OES, using the matrix vertex shader and an
 * external-sampler fragment shader. onInit looks up uTexMatrix and creates the OES texture.
 * onSetUniforms uploads transformMatrix as it stands, so writes into the array from
 * getTransformMatrix count on the next upload.
 */
package com.prinono.studio.main.filter.base;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.prinono.studio.main.glessential.texture.GLOESTexture;

/**
 * The chain's first step: draws the camera's external (OES) texture as a plain 2D picture. The
 * camera engine fills getTransformMatrix (SurfaceTexture.getTransformMatrix) before each frame.
 */
public class OESFilter extends PassThroughFilter {
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final GLOESTexture oesTexture = new GLOESTexture();
    private final float[] transformMatrix = new float[16];
    private int texMatrixLocation;

    public OESFilter(Context context) {
        super(context, MATRIX_VERTEX_SHADER, FRAGMENT);
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        // The matrix starts as identity, so a frame drawn before the camera fills it samples the
        // texture coordinates unchanged.
        Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    protected void onInit() {
        texMatrixLocation = uniform("uTexMatrix");
        oesTexture.createTexture();
    }

    @Override
    protected void onSetUniforms() {
        // Not transposed, because Matrix and getTransformMatrix both produce column-major arrays.
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, transformMatrix, 0);
    }

    public GLOESTexture getOESTexture() {
        return oesTexture;
    }

    public float[] getTransformMatrix() {
        return transformMatrix;
    }
}
