package com.filter.more.filter;

import android.opengl.GLES20;

/**
 * Shifts the colour temperature: positive values warm the image (towards orange), negative
 * values cool it (towards blue); the tint stays neutral.
 */
public class GlWhiteBalanceFilter extends GlDynamicValueFilter {
    private float temperature = 0.0f;

    public GlWhiteBalanceFilter() {
        super(VERTEX_SHADER, "precision mediump float;\n"
                + "varying highp vec2 vTextureCoord;\n"
                + "uniform lowp sampler2D sTexture;\n"
                + "uniform lowp float temperature;\n"
                + "uniform lowp float tint;\n"
                + "const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n"
                + "const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n"
                + "const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n"
                + "void main() {\n"
                + "    lowp vec4 source = texture2D(sTexture, vTextureCoord);\n"
                + "    mediump vec3 yiq = RGBtoYIQ * source.rgb;\n"
                + "    yiq.b = clamp(yiq.b + tint * 0.5226 * 0.1, -0.5226, 0.5226);\n"
                + "    lowp vec3 rgb = YIQtoRGB * yiq;\n"
                + "    lowp vec3 processed = vec3(\n"
                + "        (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),\n"
                + "        (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n"
                + "        (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n"
                + "    gl_FragColor = vec4(mix(rgb, processed, temperature), source.a);\n"
                + "}\n");
    }

    @Override
    protected void onSetUniforms() {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "temperature"), temperature);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "tint"), 0.0f);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.WHITE_BALANCE;
    }

    /**
     * The slider runs -50..50 and becomes the mix towards the warm overlay: 0 leaves the image, 50
     * mixes half of it in, and -50 mixes -0.5, which pushes the colours the other way (cooler).
     */
    @Override
    public void setValue(float value) {
        super.setValue(value);
        temperature = value / 100.0f;
    }
}
