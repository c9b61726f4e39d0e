/*
 * Adjusts colour saturation of the textured quad. The fragment shader takes each texel's luminance
 * as a grey colour and mixes from that grey toward the original colour by the saturation uniform.
 * setValue derives the saturation uniform from a slider-style value, and onSetUniforms uploads it
 * on each draw.
 */
package com.filter.more.filter;

import android.opengl.GLES20;

public class GlSaturationFilter extends GlDynamicValueFilter {

    /**
     * Mix factor for the shader, and 1.0 reproduces the original colour, so the filter leaves the
     * image unchanged until setValue runs.
     */
    private float saturation = 1.0f;

    public GlSaturationFilter() {
        super("attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "void main() {\n" +
                        "    gl_Position =  uMVPMatrix * aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                " varying highp vec2 vTextureCoord; " +
                        " uniform sampler2D sTexture; " +
                        "uniform lowp float saturation; " +
                        " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721); " +
                        " void main()" +
                        " {" +
                        "    lowp vec4 textureColor = texture2D(sTexture, vTextureCoord);" +
                        "    lowp float luminance = dot(textureColor.rgb, luminanceWeighting);" +
                        "    lowp vec3 greyScaleColor = vec3(luminance);" +
                        "    " +
                        "    gl_FragColor = vec4(mix(greyScaleColor, textureColor.rgb, saturation), textureColor.w);  " +
                        "    " +
                        "}");
    }

    @Override
    protected void onSetUniforms() {
        // The location is looked up by name on every draw rather than cached in a field.
        int uSaturationLocation = GLES20.glGetUniformLocation(
                program, "saturation");
        GLES20.glUniform1f(uSaturationLocation, saturation);
    }



    @Override
    public FilterType getFilterType() {
        return FilterType.SATURATION;
    }

    @Override
    public void setValue(float value) {
        super.setValue(value);
        // Value 0 gives 1.0 (original), -100 gives 0.0 (pure grey) and 100 gives 2.0, where mix
        // extrapolates past the colour away from grey: a channel of 0.6 over a grey of 0.5 becomes
        // 0.5 + 2·0.1 = 0.7.
        saturation = value / 100.0f + 1;
    }
}
