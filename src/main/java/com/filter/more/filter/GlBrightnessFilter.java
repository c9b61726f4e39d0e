/*
 * Brightens or darkens the image by adding one offset to all three colour channels, leaving alpha
 * unchanged. setValue turns the caller's number into that offset, and onSetUniforms uploads it
 * before each draw.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

public class GlBrightnessFilter extends GlDynamicValueFilter {
    private float brightness = 0.0f;
    private String tag = getClass().getName();
    public GlBrightnessFilter() {
        super(VERTEX_SHADER, "varying highp vec2 vTextureCoord;  "
                + "uniform sampler2D sTexture; "
                + "uniform lowp float brightness;  "
                + "void main() {     "
                + "lowp vec4 textureColor = texture2D(sTexture, vTextureCoord);      "
                + "    gl_FragColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w); "
                + "}");
    }

    @Override
    protected void onSetUniforms() {
        int mBrightnessLocation = GLES20.glGetUniformLocation(program, "brightness");
        GLES20.glUniform1f(mBrightnessLocation, brightness);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BRIGHTNESS;
    }

    @Override
    public void setValue(float value) {
        super.setValue(value);
        // Scales by 1/100, so 50 adds 0.5 to each channel and -100 subtracts 1.0, which turns
        // every colour black.
        brightness = value / 100.0f;
        Log.d(tag,"brightness = "+brightness);
    }
}
