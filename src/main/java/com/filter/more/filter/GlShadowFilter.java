/*
 * Reshapes the tone of the texture with two cubic curves. The shader first multiplies rgb by
 * alpha, then per channel uses a curve driven by shadows below 0.5 and a curve driven by
 * highlights at or above 0.5, chosen with step. setValue drives only shadows. highlights keeps
 * 1.0, which reduces its curve to src itself, so the upper half of the range passes through
 * unchanged.
 */
package com.filter.more.filter;

import android.opengl.GLES20;

public class GlShadowFilter extends GlDynamicValueFilter {
    private float  highlights = 1.0f;
    /**
     * Parameter d of the lower curve. At 1.0 that curve equals src. For any d it maps 0 to 0 and
     * 0.5 to 0.5, and the upper curve also maps 0.5 to 0.5 for any l, so the two halves meet
     * without a jump.
     */
    private float  shadows = 1.0f;

    public GlShadowFilter() {
        super("attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "void main() {\n" +
                        "    gl_Position =  uMVPMatrix * aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "precision mediump float;" +
                        "                    uniform lowp sampler2D sTexture;" +
                        "                    varying  vec2 vTextureCoord;" +
                        "                    uniform lowp float shadows;" +
                        "                    uniform lowp float highlights;" +
                        "                    vec3 highlightAndShadow(vec3 src, float l, float d) " +
                        "                    {" +
                        "                        vec3 src2 = src * src;" +
                        "                      vec3 src3 = src2 * src;" +
                        "                    vec3 color1 = 4.0 * (d - 1.0) * src3 + 4.0 * (1.0 - d) * src2 + d * src; " +
                        "                      vec3 color2 = 4.0 * (l - 1.0) * src3 + 8.0 * (1.0 - l) * src2 + (5.0 * l - 4.0) * src + 1.0 - l; " +
                        "                      return mix(color1, color2, step(0.5, src));" +
                        "                    }" +
                        "                  void main()" +
                        "                  {" +
                        "                     vec4 src = texture2D(sTexture, vTextureCoord);" +
                        "                        src.rgb = highlightAndShadow(src.rgb * src.a, highlights, shadows);" +
                        "                      gl_FragColor = src;" +
                        "                  }");
    }


    /**
     * 设置 Uniform 参数
     */
    @Override
    protected void onSetUniforms() {
        // Both locations are fetched on every draw, and both uniforms are uploaded even though
        // only shadows can change.
        int hightLightsHand = GLES20.glGetUniformLocation(program, "highlights");
        int shadowsHand = GLES20.glGetUniformLocation(program, "shadows");
        GLES20.glUniform1f(hightLightsHand, highlights);
        GLES20.glUniform1f(shadowsHand, shadows);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SHADOWS;
    }

    @Override
    public void setValue(float value) {
        super.setValue(value);
        // Value 0 keeps shadows at 1.0, -50 gives 0.0 and 50 gives 2.0. With 2.0 a channel of 0.25
        // becomes 4·1·0.015625 − 4·0.0625 + 2·0.25 = 0.3125, which is lifted. With 0.0 it becomes
        // −0.0625 + 0.25 = 0.1875, which is deepened.
        shadows = value / 100.0f * 2.0f + 1;
    }
}
