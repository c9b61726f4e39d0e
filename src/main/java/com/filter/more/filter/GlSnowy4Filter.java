/*
 * Overlays sparse, swaying snowflakes on the texture. The shader walks three seeds by six grid
 * sizes and hashes each grid cell, drawing a flake only in cells whose hash falls below 0.08. It
 * adds the summed flake brightness to all four channels of the sampled colour. Time and view size
 * reach the shader as in the other snow filters: setTime folds a time value into phase, and
 * onSetUniforms uploads it as iTime with the view size as iResolution.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class GlSnowy4Filter extends GlFilter {

    private float snowAmount= 300.0f;
    private float phase3 = 0;
    /**
     * The location fields are refreshed at the start of each onSetUniforms call and used only
     * inside it.
     */
    private int resolutionLocation;
    private int timeLocation;
    private int touchXLocation;
    private int touchYLocation;
    public GlSnowy4Filter() {
        // cellSize runs 2, 5, 8, 11, 14, 17 for i = 0..5, so low i gives larger flakes, and the
        // fall offset is divided by max(i, 1), so layers 0 and 1 fall at the same rate. The loop
        // declares its own uv measured against the width alone, which hides the outer uv. The
        // texture2D after the loop therefore samples the outer, size-normalised uv, which maps
        // back to vTextureCoord.
        super("attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "void main() {\n" +
                        "    gl_Position =  uMVPMatrix * aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "precision highp float;\n" +
                "uniform vec3 iResolution;\n" +
                "uniform sampler2D sTexture;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "uniform float iTime;\n" +
                "uniform float width;\n" +
                "uniform float height;"+
                "uniform float touchX;"+
                "uniform float touchY;\n"+
                "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
                "{\n" +
                "    \n" +
                "    vec2 uv = fragCoord.xy/iResolution.xy;\n" +
                "    float snow = 0.0;\n" +
                "    float gradient = (1.0-float(fragCoord.y / iResolution.x))*0.4;\n" +
                "    float random = fract(sin(dot(fragCoord.xy,vec2(12.9898,78.233)))* 43758.5453);\n" +
                "    for(int k=0;k<3;k++){\n" +
                "        for(int i=0;i<6;i++){\n" +
                "            float cellSize = 2.0 + (float(i)*3.0);\n" +
                "\t\t\tfloat downSpeed = 0.3+(sin(iTime*0.4+float(k+i*20))+1.0)*0.00008;\n" +
                "            vec2 uv = (fragCoord.xy / iResolution.x)+vec2(0.01*sin((iTime+float(k*6185))*0.6+float(i))*(5.0/max(float(i),1.0)),downSpeed*(iTime+float(k*1352))*(1.0/max(float(i),1.0)));\n" +
                "            vec2 uvStep = (ceil((uv)*cellSize-vec2(0.5,0.5))/cellSize);\n" +
                "            float x = fract(sin(dot(uvStep.xy,vec2(12.9898+float(k)*12.0,78.233+float(k)*315.156)))* 43758.5453+float(k)*12.0)-0.5;\n" +
                "            float y = fract(sin(dot(uvStep.xy,vec2(62.2364+float(k)*23.0,94.674+float(k)*95.0)))* 62159.8432+float(k)*12.0)-0.5;\n" +
                "\n" +
                "            float randomMagnitude1 = sin(iTime*2.5)*0.7/cellSize;\n" +
                "            float randomMagnitude2 = cos(iTime*2.5)*0.7/cellSize;\n" +
                "\n" +
                "            float d = 5.0*distance((uvStep.xy + vec2(x*sin(y),y)*randomMagnitude1 + vec2(y,x)*randomMagnitude2),uv.xy);\n" +
                "\n" +
                "            float omiVal = fract(sin(dot(uvStep.xy,vec2(32.4691,94.615)))* 31572.1684);\n" +
                "            if(omiVal<0.08?true:false){\n" +
                "                float newd = (x+1.0)*0.4*clamp(1.9-d*(15.0+(x*6.3))*(cellSize/1.4),0.0,1.0);\n" +
                "                snow += newd;\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    \n" +
                "    \n" +
                "    fragColor = texture2D(sTexture,uv)+vec4(snow);\n" +
                "}" +
                "void main() {\n" +
                "mainImage(gl_FragColor, vTextureCoord*iResolution.xy);\n" +
                "}");
    }

    @Override
    protected void onSetUniforms() {
        resolutionLocation = GLES20.glGetUniformLocation(
                program, "iResolution");

        timeLocation = GLES20.glGetUniformLocation(
                program, "iTime");

        touchXLocation = GLES20.glGetUniformLocation(
                program, "touchX");
        touchYLocation = GLES20.glGetUniformLocation(
                program, "touchY");

        // iTime is the folded phase, so the flakes' fall and sway repeat whenever phase wraps.
        GLES20.glUniform1f(timeLocation, phase);
        // touchX and touchY receive the view width and height.
        GLES20.glUniform1f(touchXLocation, viewWidth);
        GLES20.glUniform1f(touchYLocation, viewHeight);


        // x and y must be non-zero, because the shader divides fragment coordinates by them to get
        // uv.
        GLES20.glUniform3fv(
                resolutionLocation,
                1,
                FloatBuffer.wrap(new float[]{
                        (float) viewWidth,
                        (float) viewHeight,
                        1.0f}));
    }

    @Override
    public void setTime(long time) {
        // Same folding as GlSnowy2Filter: phase repeats every 6000 time units and, for
        // non-negative time, stays in [0, π). Time 1500 gives 2.5·0.314159 ≈ 0.785.
        float f = ((float) (time % 6000)) / 600f * 2.0f * 3.14159f * 0.05f;
        // Each call logs the phase and the raw time.
        Log.d("234", "setTime: f = " + f);
        Log.d("234", "setTime: time = " + time);
        phase = f;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SNOWY4;
    }
}
