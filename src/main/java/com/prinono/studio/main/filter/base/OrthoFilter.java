package com.prinono.studio.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws its input through an orthographic projection of the output's proportions: the frame is
 * laid out as a plane as wide as the output's aspect ratio and one unit high, so it fills the
 * output without distortion.
 */
public class OrthoFilter extends PassThroughFilter {
    private static final String VERTEX = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "uniform mat4 uProjection;\n"
            + "uniform float uAspect;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uProjection * vec4(aPosition.x * uAspect, aPosition.y, 0.0, 1.0);\n"
            + "    vTextureCoord = aTextureCoord;\n"
            + "}\n";

    private final float[] projection = new float[16];
    private float aspect = 1.0f;
    private int projectionLocation;
    private int aspectLocation;

    public OrthoFilter(Context context) {
        super(context, VERTEX, FRAGMENT_SHADER);
        Matrix.setIdentityM(projection, 0);
    }

    @Override
    protected void onInit() {
        projectionLocation = uniform("uProjection");
        aspectLocation = uniform("uAspect");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        aspect = height > 0 ? (float) width / height : 1.0f;
        Matrix.orthoM(projection, 0, -aspect, aspect, -1f, 1f, -1f, 1f);
    }

    @Override
    protected void onSetUniforms() {
        GLES20.glUniformMatrix4fv(projectionLocation, 1, false, projection, 0);
        GLES20.glUniform1f(aspectLocation, aspect);
    }
}
