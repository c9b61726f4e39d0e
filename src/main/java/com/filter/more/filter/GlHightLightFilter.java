/*
 * Adjusts highlights and shadows by passing each colour channel through a piecewise cubic curve in
 * the fragment shader, with the highlight strength set from a 0 to 100 slider value. onSetUniforms
 * looks up and uploads both strengths on every draw.
 */
package com.filter.more.filter;

import android.opengl.GLES20;

/**
 * 高亮
 */
public class GlHightLightFilter extends GlDynamicValueFilter{

    /**
     * At 1.0 each curve reduces to src, so the defaults leave colours unchanged; setValue changes
     * only highlights.
     */
    private float highlights = 1.0f;
    private float shadows = 1.0f;


    public GlHightLightFilter() {
        // Channels below 0.5 follow the shadows curve and those from 0.5 up follow the highlights
        // curve; both give 0.5 at 0.5, so the join is continuous, and the highlights curve always
        // maps 1.0 to 1.0. Colour is multiplied by alpha before the curve.
        super("attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "void main() {\n" +
                        "    gl_Position =  uMVPMatrix * aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "precision mediump float;                    uniform lowp sampler2D sTexture;                    varying  vec2 vTextureCoord;                    uniform lowp float shadows;                    uniform lowp float highlights;                    vec3 highlightAndShadow(vec3 src, float l, float d)                     {                        vec3 src2 = src * src;                        vec3 src3 = src2 * src;                      vec3 color1 = 4.0 * (d - 1.0) * src3 + 4.0 * (1.0 - d) * src2 + d * src;                       vec3 color2 = 4.0 * (l - 1.0) * src3 + 8.0 * (1.0 - l) * src2 + (5.0 * l - 4.0) * src + 1.0 - l;                       return mix(color1, color2, step(0.5, src));                    }                  void main()                  {                     vec4 src = texture2D(sTexture, vTextureCoord);                        src.rgb = highlightAndShadow(src.rgb * src.a, highlights, shadows);                       gl_FragColor = src;                   }");
    }

    @Override
    protected void onSetUniforms() {
        int paramLocationHighlights = GLES20.glGetUniformLocation(program, "highlights");
        int paramLocationShadows = GLES20.glGetUniformLocation(program, "shadows");
        GLES20.glUniform1f(paramLocationHighlights, highlights);
        GLES20.glUniform1f(paramLocationShadows, shadows);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.HIGHLIGHT;
    }

    /**
     * 设置进度
     * @param value 进度0-100，highlights = 2.0 - (1.0 + value / 100 * 2.0)
     */
    @Override
    public void setValue(float value) {
        super.setValue(value);
        // Reduces to 1 - value / 50: value 0 gives 1.0, 50 gives 0.0 and 100 gives -1.0.
        highlights = 2.0f - (1.0f + value / 100f  * 2.0f);
    }
}
