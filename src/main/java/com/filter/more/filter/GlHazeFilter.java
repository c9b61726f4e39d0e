package com.filter.more.filter;

import android.opengl.GLES20;

/**
 * Lays a white haze over the image, thickest at the top and fading out towards the bottom.
 */
public class GlHazeFilter extends GlDynamicValueFilter {
    private float slope = 0.0f;

    public GlHazeFilter() {
        super(VERTEX_SHADER, "precision mediump float;\n"
                + "varying highp vec2 vTextureCoord;\n"
                + "uniform lowp sampler2D sTexture;\n"
                + "uniform highp float slope;\n"
                + "void main() {\n"
                + "    lowp vec4 color = texture2D(sTexture, vTextureCoord);\n"
                + "    highp float haze = clamp(vTextureCoord.y * slope, 0.0, 1.0);\n"
                + "    gl_FragColor = vec4(mix(color.rgb, vec3(1.0), haze), color.a);\n"
                + "}\n");
    }

    @Override
    protected void onSetUniforms() {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "slope"), slope);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.HAZE;
    }

    /**
     * The slider runs 0..100: 0 adds no haze, 100 mixes in half white at the top edge (texture v
     * is 1 at the top and 0 at the bottom, where no haze is added).
     */
    @Override
    public void setValue(float value) {
        super.setValue(value);
        slope = value / 200.0f;
    }
}
