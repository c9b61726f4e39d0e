/*
 * The vertex shader derives the four neighbour coordinates and both weights per vertex, so the
 * fragment shader only samples five texels and combines them. setValue maps the slider to
 * sharpness, and onSetUniforms uploads it with step sizes taken from the view. The centre weight
 * minus the four edge weights is always 1, so flat areas keep their colour while differences from
 * the neighbours are amplified.
 */
package com.filter.more.filter;

import android.opengl.GLES20;

/**
 * Sharpens by subtracting the four direct neighbours from the pixel, weighted by sharpness.
 */
public class GlSharpenFilter extends GlDynamicValueFilter {
    /**
     * 0 gives a centre weight of 1 and an edge weight of 0, which is the unchanged image.
     */
    private float sharpness = 0.0f;

    public GlSharpenFilter() {
        // It uses its own vertex shader because the offsets and weights are the same at every
        // vertex, so computing them there and interpolating costs nothing per fragment.
        super("attribute vec4 aPosition;\n"
                        + "attribute vec4 aTextureCoord;\n"
                        + "uniform mat4 uMVPMatrix;\n"
                        + "uniform float imageWidthFactor;\n"
                        + "uniform float imageHeightFactor;\n"
                        + "uniform float sharpness;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "varying vec2 leftTextureCoordinate;\n"
                        + "varying vec2 rightTextureCoordinate;\n"
                        + "varying vec2 topTextureCoordinate;\n"
                        + "varying vec2 bottomTextureCoordinate;\n"
                        + "varying float centerMultiplier;\n"
                        + "varying float edgeMultiplier;\n"
                        + "void main() {\n"
                        + "    gl_Position = uMVPMatrix * aPosition;\n"
                        + "    vec2 widthStep = vec2(imageWidthFactor, 0.0);\n"
                        + "    vec2 heightStep = vec2(0.0, imageHeightFactor);\n"
                        + "    vTextureCoord = aTextureCoord.xy;\n"
                        + "    leftTextureCoordinate = aTextureCoord.xy - widthStep;\n"
                        + "    rightTextureCoordinate = aTextureCoord.xy + widthStep;\n"
                        + "    topTextureCoordinate = aTextureCoord.xy + heightStep;\n"
                        + "    bottomTextureCoordinate = aTextureCoord.xy - heightStep;\n"
                        + "    centerMultiplier = 1.0 + 4.0 * sharpness;\n"
                        + "    edgeMultiplier = sharpness;\n"
                        + "}\n",
                "precision highp float;\n"
                        + "varying highp vec2 vTextureCoord;\n"
                        + "varying highp vec2 leftTextureCoordinate;\n"
                        + "varying highp vec2 rightTextureCoordinate;\n"
                        + "varying highp vec2 topTextureCoordinate;\n"
                        + "varying highp vec2 bottomTextureCoordinate;\n"
                        + "varying highp float centerMultiplier;\n"
                        + "varying highp float edgeMultiplier;\n"
                        + "uniform lowp sampler2D sTexture;\n"
                        + "void main() {\n"
                        + "    mediump vec3 color = texture2D(sTexture, vTextureCoord).rgb;\n"
                        + "    mediump vec3 left = texture2D(sTexture, leftTextureCoordinate).rgb;\n"
                        + "    mediump vec3 right = texture2D(sTexture, rightTextureCoordinate).rgb;\n"
                        + "    mediump vec3 top = texture2D(sTexture, topTextureCoordinate).rgb;\n"
                        + "    mediump vec3 bottom = texture2D(sTexture, bottomTextureCoordinate).rgb;\n"
                        + "    gl_FragColor = vec4(color * centerMultiplier - (left + right + top + bottom) * edgeMultiplier,"
                        + " texture2D(sTexture, bottomTextureCoordinate).w);\n"
                        + "}\n");
    }

    @Override
    protected void onSetUniforms() {
        // One texel of the view size; before the size is known one texel of a 1080 x 1920 frame.
        float width = viewWidth > 0 ? viewWidth : 1080;
        float height = viewHeight > 0 ? viewHeight : 1920;
        // The step is a view pixel, not a texture texel, so a texture smaller than the view is
        // sampled less than one of its texels apart; e.g. a 720-wide view gives 1/720, about
        // 0.00139.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "imageWidthFactor"), 1.0f / width);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "imageHeightFactor"), 1.0f / height);
        // Uploaded raw; the vertex shader turns it into a centre weight of 1 + 4s and an edge
        // weight of s.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "sharpness"), sharpness);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SHARPEN;
    }

    /**
     * The slider runs 0..100: 0 leaves the image as it is, 100 gives a sharpness of 2.
     */
    @Override
    public void setValue(float value) {
        super.setValue(value);
        // E.g. 50 gives sharpness 1 and weights 5 and 1: a pixel of 0.5 with neighbours of 0.4
        // becomes 2.5 - 1.6 = 0.9, and results past 0..1 are clamped when written to an RGBA
        // target.
        sharpness = value / 50.0f;
    }
}
