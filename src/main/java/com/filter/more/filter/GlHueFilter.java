package com.filter.more.filter;

import android.opengl.GLES20;

/**
 * Turns the hue of every pixel around the colour wheel in YIQ space; luma and chroma stay.
 */
public class GlHueFilter extends GlDynamicValueFilter {
    /**
     * Radians, as the shader's atan, sin and cos use; 0 leaves every colour unchanged.
     */
    private float hue = 0.0f;

    public GlHueFilter() {
        super(VERTEX_SHADER, "precision highp float;\n"
                + "varying highp vec2 vTextureCoord;\n"
                + "uniform lowp sampler2D sTexture;\n"
                + "uniform mediump float hueAdjust;\n"
                + "const highp vec4 kRGBToYPrime = vec4(0.299, 0.587, 0.114, 0.0);\n"
                + "const highp vec4 kRGBToI = vec4(0.595716, -0.274453, -0.321263, 0.0);\n"
                + "const highp vec4 kRGBToQ = vec4(0.211456, -0.522591, 0.31135, 0.0);\n"
                + "const highp vec4 kYIQToR = vec4(1.0, 0.9563, 0.6210, 0.0);\n"
                + "const highp vec4 kYIQToG = vec4(1.0, -0.2721, -0.6474, 0.0);\n"
                + "const highp vec4 kYIQToB = vec4(1.0, -1.1070, 1.7046, 0.0);\n"
                + "void main() {\n"
                + "    highp vec4 color = texture2D(sTexture, vTextureCoord);\n"
                + "    highp float YPrime = dot(color, kRGBToYPrime);\n"
                + "    highp float I = dot(color, kRGBToI);\n"
                + "    highp float Q = dot(color, kRGBToQ);\n"
                + "    highp float hue = atan(Q, I);\n"
                + "    highp float chroma = sqrt(I * I + Q * Q);\n"
                + "    hue += (-hueAdjust);\n"
                + "    Q = chroma * sin(hue);\n"
                + "    I = chroma * cos(hue);\n"
                + "    highp vec4 yIQ = vec4(YPrime, I, Q, 0.0);\n"
                + "    gl_FragColor = vec4(dot(yIQ, kYIQToR), dot(yIQ, kYIQToG), dot(yIQ, kYIQToB), color.a);\n"
                + "}\n");
    }

    @Override
    protected void onSetUniforms() {
        // The location is looked up by name on every call.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "hueAdjust"), hue);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.HUE;
    }

    /**
     * The slider value is in degrees (-180..180): 0 keeps the colours, 180 turns them to the
     * opposite hue.
     */
    @Override
    public void setValue(float value) {
        super.setValue(value);
        // Java's % keeps the sign, so the angle stays within ±360 degrees: 450 becomes 90, about
        // 1.571 rad, and -90 stays -90.
        hue = (float) Math.toRadians(value % 360.0f);
    }
}
