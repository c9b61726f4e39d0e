/*
 * Subclasses pass only a fragment shader, which reads the centre and the eight interpolated
 * neighbour coordinates that this vertex shader writes. onSetUniforms sets the spacing: one texel
 * of the texture once its size is known, else one pixel of the view, else zero.
 */
package com.filter.more.filter;

import android.opengl.GLES20;

/**
 * Base for filters that read the 3x3 neighbourhood of each pixel. The vertex shader passes the
 * eight neighbour coordinates, one texel apart, to the given fragment shader.
 */
public class GlThreex3TextureSamplingFilter extends GlFilter {
    /**
     * Here top is the smaller v (minus heightStep) and bottom the larger, the reverse of
     * GlSharpenFilter's naming; fragment shaders that weight rows differently see this
     * orientation.
     */
    private static final String THREE_X_THREE_VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "uniform mat4 uMVPMatrix;\n"
            + "uniform highp float texelWidth;\n"
            + "uniform highp float texelHeight;\n"
            + "varying vec2 vTextureCoord;\n"
            + "varying vec2 leftTextureCoordinate;\n"
            + "varying vec2 rightTextureCoordinate;\n"
            + "varying vec2 topTextureCoordinate;\n"
            + "varying vec2 topLeftTextureCoordinate;\n"
            + "varying vec2 topRightTextureCoordinate;\n"
            + "varying vec2 bottomTextureCoordinate;\n"
            + "varying vec2 bottomLeftTextureCoordinate;\n"
            + "varying vec2 bottomRightTextureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vec2 widthStep = vec2(texelWidth, 0.0);\n"
            + "    vec2 heightStep = vec2(0.0, texelHeight);\n"
            + "    vec2 widthHeightStep = vec2(texelWidth, texelHeight);\n"
            + "    vec2 widthNegativeHeightStep = vec2(texelWidth, -texelHeight);\n"
            + "    vTextureCoord = aTextureCoord.xy;\n"
            + "    leftTextureCoordinate = aTextureCoord.xy - widthStep;\n"
            + "    rightTextureCoordinate = aTextureCoord.xy + widthStep;\n"
            + "    topTextureCoordinate = aTextureCoord.xy - heightStep;\n"
            + "    topLeftTextureCoordinate = aTextureCoord.xy - widthHeightStep;\n"
            + "    topRightTextureCoordinate = aTextureCoord.xy + widthNegativeHeightStep;\n"
            + "    bottomTextureCoordinate = aTextureCoord.xy + heightStep;\n"
            + "    bottomLeftTextureCoordinate = aTextureCoord.xy - widthNegativeHeightStep;\n"
            + "    bottomRightTextureCoordinate = aTextureCoord.xy + widthHeightStep;\n"
            + "}\n";

    /**
     * The fragment shader must declare the varyings it reads under these same names, since GLSL
     * matches them by name at link time.
     */
    public GlThreex3TextureSamplingFilter(String fragmentShader) {
        super(THREE_X_THREE_VERTEX_SHADER, fragmentShader);
    }

    @Override
    protected void onSetUniforms() {
        // One texel of the texture size, or of the view size while no texture size is set.
        float width = textureWidth > 0 ? textureWidth : viewWidth;
        // E.g. a 640 x 480 texture gives steps of 1/640, about 0.00156, and 1/480, about 0.00208.
        float height = textureHeight > 0 ? textureHeight : viewHeight;
        // A zero size uploads a step of 0 rather than dividing by zero, so those neighbours sample
        // the centre texel.
        GLES20.glUniform1f(findLocation("texelWidth"), width > 0 ? 1.0f / width : 0.0f);
        GLES20.glUniform1f(findLocation("texelHeight"), height > 0 ? 1.0f / height : 0.0f);
    }
}
