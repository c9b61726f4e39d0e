/*
 * Stretches or compresses each colour channel around mid-grey 0.5, keeping alpha. setValue
 * converts the caller's number to a contrast factor, and onSetUniforms uploads it before each
 * draw.
 */
package com.filter.more.filter;

import android.opengl.GLES20;

/**
 * Adjusts the contrast of the image.
 */
public class GlContrastFilter extends GlDynamicValueFilter {

    /**
     * The adjusted contrast (1.0 is normal).
     */
    private float contrast = 1.0f;

    /**
     * Constructs a new contrast filter.
     */
    public GlContrastFilter() {
        super(VERTEX_SHADER, "varying highp vec2 vTextureCoord;  "
                + "uniform sampler2D sTexture; "
                + "uniform lowp float contrast;  "
                + "void main() {     "
                + "lowp vec4 textureColor = texture2D(sTexture, vTextureCoord);      "
                + "    gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w); "
                + "}");
    }

    @Override
    protected void onSetUniforms() {
        int mContrastLocation = GLES20.glGetUniformLocation(program, "contrast");
        GLES20.glUniform1f(mContrastLocation, contrast);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.CONTRAST;
    }

    @Override
    public void setValue(float value) {
        super.setValue(value);
        // A value of 0 gives 1 (no change), 50 gives 1.5, and -100 gives 0, which maps every
        // channel to 0.5 grey.
        contrast = value / 100.0f + 1;
    }
}
