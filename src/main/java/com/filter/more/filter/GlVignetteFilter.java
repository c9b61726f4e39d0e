package com.filter.more.filter;

import android.opengl.GLES20;

/**
 * Darkens the image towards its edges: pixels farther from the centre than vignetteStart blend
 * towards black, reaching it at vignetteEnd.
 */
public class GlVignetteFilter extends GlDynamicValueFilter {
    private float vignetteStart = 0.75f;
    private final float vignetteEnd = 0.75f;

    public GlVignetteFilter() {
        super(VERTEX_SHADER, "precision mediump float;\n"
                + "varying highp vec2 vTextureCoord;\n"
                + "uniform lowp sampler2D sTexture;\n"
                + "uniform lowp vec2 vignetteCenter;\n"
                + "uniform lowp vec3 vignetteColor;\n"
                + "uniform highp float vignetteStart;\n"
                + "uniform highp float vignetteEnd;\n"
                + "void main() {\n"
                + "    lowp vec4 color = texture2D(sTexture, vTextureCoord);\n"
                + "    lowp float d = distance(vTextureCoord, vignetteCenter);\n"
                + "    lowp float percent = smoothstep(vignetteStart, vignetteEnd, d);\n"
                + "    gl_FragColor = vec4(mix(color.rgb, vignetteColor, percent), color.a);\n"
                + "}\n");
    }

    @Override
    protected void onSetUniforms() {
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "vignetteCenter"), 0.5f, 0.5f);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "vignetteColor"), 0.0f, 0.0f, 0.0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "vignetteStart"), vignetteStart);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "vignetteEnd"), vignetteEnd);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.VIGNETTE;
    }

    /**
     * The slider runs 0..100. 0 starts the darkening at the corners' distance 0.75, so nothing
     * changes; 100 starts it at 0.25, so all but the middle half darkens.
     */
    @Override
    public void setValue(float value) {
        super.setValue(value);
        vignetteStart = 0.75f - value / 200.0f;
    }
}
