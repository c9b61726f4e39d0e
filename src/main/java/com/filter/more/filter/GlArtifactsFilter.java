/*
 * Produces a glitch effect whose fragment shader offsets the red, green and blue sample
 * coordinates inside blocks and lines picked by comparing a second noise texture against
 * time-driven thresholds. setTime turns the presentation time into a phase and picks a random
 * pseudo touch point inside the view. onSetUniforms then uploads time, view size and touch point
 * on each draw, while onTextureBound puts the noise texture on unit 1 for sTexture2. The touch
 * point sets the strength: amountx scales both thresholds and amounty sets how many blocks span
 * the width.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

/**
 * グリッチ（アーティファクト）フィルタ
 */

public class GlArtifactsFilter extends GlFilter {
    private int timeLocation;
    private int widthLocation;
    private int heightLocation;
    private int touchXLocation;
    private int touchYLocation;
    /**
     * An x of 0 makes the shader use the full resolution instead, giving amountx = 1 - 2 = -1 and
     * amounty = 5 + 25 = 30; both thresholds are then at most zero, so no block or line is
     * displaced.
     */
    private float touchX=0;
    private float touchY=0;
    public GlArtifactsFilter() {
        // The vertex stage only transforms the position and passes the texture coordinate through.
        super("attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "void main() {\n" +
                        "    gl_Position =  uMVPMatrix * aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "precision mediump float;\n" +
                        "varying mediump vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform sampler2D sTexture2;\n" +
                        "uniform float iTime;\n" +
                        "uniform float touchX;\n" +
                        "uniform float touchY;" +
                        "uniform float width;\n" +
                        "uniform float height;\n"+
                        "void main() {" +
                        "vec2 iMouse = vec2(touchX,touchY);" +
                        "vec2 iResolution = vec2(width,height);" +
                        "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;" +
                        "    float amountx = 1.0-mouse.x/iResolution.x*2.0;" +
                        "    float amounty = 5.0+mouse.y/iResolution.y*25.0;" +

                        "    vec2 uv = vTextureCoord;" +
                        "    vec2 coord = vTextureCoord.xy * iResolution.xy;" +

                        "    vec2 block = floor(coord.xy / vec2(iResolution.x/amounty));" +
                        "    vec2 uv_noise = block / vec2(iResolution.x/amounty);" +
                        "    uv_noise += floor(vec2(iTime) * vec2(iResolution.x, iResolution.y)) / vec2(iResolution.x/amounty);" +
                        "    float block_thresh = pow(fract(iTime * 1236.0453), 2.0) * (1.5 * amountx);" +
                        "    float line_thresh = pow(fract(iTime * 2236.0453), 3.0) * (1.0 * amountx);" +

                        "    vec2 uv_r = uv, uv_g = uv, uv_b = uv;" +

                        // glitch some blocks and lines
                        "    if (texture2D(sTexture2, uv_noise).r < block_thresh ||" +
                        "    texture2D(sTexture2, vec2(uv_noise.y, 0.0)).g < line_thresh) {" +
                        "    vec2 dist = (fract(uv_noise) - .5) * .3;" +
                        "    uv_r += dist * 2.0;" +
                        "    uv_g += dist * 0.2;" +
                        "    uv_b += dist * 2.0;" +
                        "    }" +

                        "    gl_FragColor.r = texture2D(sTexture, uv_r).r;" +
                        "    gl_FragColor.g = texture2D(sTexture, uv_g).g;" +
                        "    gl_FragColor.b = texture2D(sTexture, uv_b).b;" +
                        "    gl_FragColor.a = 1.0;" +
                        "}");
    }

    @Override
    public void onTextureBound(int textureArrayId) {
        // The noise texture goes on unit 1, and the sTexture2 sampler is set to 1 to read it from
        // there.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureArrayId);
        int location2 = findLocation("sTexture2");
        GLES20.glUniform1i(location2, 1);
    }
    @Override
    protected void onSetUniforms() {
        Log.d(getClass().getName(), "draw: GlArtifactsFilter");
        // Locations are looked up on every draw, then the current values are uploaded to the
        // program in use.
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        widthLocation = GLES20.glGetUniformLocation(program, "width");
        heightLocation = GLES20.glGetUniformLocation(program, "height");
        touchXLocation = GLES20.glGetUniformLocation(program, "touchX");
        touchYLocation = GLES20.glGetUniformLocation(program, "touchY");
        GLES20.glUniform1f(timeLocation, phase);
        GLES20.glUniform1f(widthLocation, viewWidth);
        GLES20.glUniform1f(heightLocation, viewHeight);
        GLES20.glUniform1f(touchXLocation, touchX);
        GLES20.glUniform1f(touchYLocation, touchY);
    }
    @Override
    public void setTime(long presentationTime) {
        float pi = 3.14159f;
        // phase = t / 800 × 2π × 0.05; for example t = 8000 gives 10 × 6.283 × 0.05 ≈ 3.14.
        phase = presentationTime / 800.0f * 2.0f * pi * 0.05f;

        // ランダムな位置を擬似タッチ座標にする
        touchX=0+  random.nextInt((viewWidth-0)+1);
        touchY=0+  random.nextInt((viewHeight-0)+1);
    }
    @Override
    public FilterType getFilterType() {
        // Reports this filter as the artifact type.
        return FilterType.ARTIFACT;
    }
}
