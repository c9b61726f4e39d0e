/*
 * Replaces green-screen pixels in each frame with an animated rainbow plasma. The fragment shader
 * measures how close each texel is to one key green and turns that closeness into a blend weight.
 * It then mixes the original colour with a plasma whose hue comes from four moving sine waves plus
 * the texel's red channel. setTime converts the clock into the time field, which onSetUniforms
 * uploads as the offset uniform before each draw.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

public class GlPsychedlicFilter  extends GlFilter{
    private int  offsetLocation;
    private String TAG = getClass().getName();
    /**
     * time holds the value setTime last computed and is the only field here that reaches the
     * shader.
     */
    private float time,defaultX=540,defaultY=300;


    public GlPsychedlicFilter() {
        // iResolution is fixed at (1, 1), so every coordinate works as plain texture space.
        // greenness is 1 minus the colour distance to the key green divided by the largest
        // possible distance √3. The weight is (greenness - 0.7)/0.2 clamped to 0..1: greenness 0.8
        // blends half plasma, 0.9 or above is all plasma and 0.7 or below keeps the original. In
        // plasma, speed is 0.6 * 12 = 7.2, so advanceA is about 1.62 per unit of offset. rainbow
        // folds any hue, negative ones included, into 0..1, where 0 is red and 1/3 is green.
        super("attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "void main() {\n" +
                        "    gl_Position =  uMVPMatrix * aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "precision highp float;" +
                        "varying vec2 vTextureCoord;" +
                        "uniform sampler2D sTexture;" +
                        "uniform float offset; " +
                        "float sliderValue=0.6;" +
                        "lowp vec2 iResolution = vec2(1.0,1.0);" +
                        "vec3 rainbow(float h) {" +
                        "h = mod(mod(h, 1.0) + 1.0, 1.0);" +
                        "float h6 = h * 6.0;" +
                        "float r = clamp(h6 - 4.0, 0.0, 1.0) +clamp(2.0 - h6, 0.0, 1.0);" +
                        "float g = h6 < 2.0" +
                        "? clamp(h6, 0.0, 1.0)" +
                        ": clamp(4.0 - h6, 0.0, 1.0);" +
                        "float b = h6 < 4.0" +
                        "? clamp(h6 - 2.0, 0.0, 1.0)" +
                        ": clamp(6.0 - h6, 0.0, 1.0);" +
                        "return vec3(r, g, b);" +
                        "}" +
                        "vec3 plasma(vec2 fragCoord)" +
                        "{" +
                        "float speed = sliderValue*12.0;" +
                        "float scale =2.5; " +
                        "float startA = 563.0 / 512.0; " +
                        "float startB = 233.0 / 512.0; " +
                        "float startC = 4325.0 / 512.0; " +
                        "float startD = 312556.0 / 512.0; " +
                        "float advanceA = 6.34 / 512.0 * 18.2 * speed; " +
                        "float advanceB = 4.98 / 512.0 * 18.2 * speed; " +
                        "float advanceC = 4.46 / 512.0 * 18.2 * speed; " +
                        "float advanceD = 5.72 / 512.0 * 18.2 * speed;" +
                        "vec2 uv = fragCoord * scale / iResolution.xy;" +
                        "float a = startA + offset * advanceA;" +
                        "float b = startB + offset * advanceB;" +
                        "float c = startC + offset * advanceC;" +
                        "float d = startD + offset * advanceD;" +
                        "float n = sin(a + 3.0 * uv.x) +" +
                        "sin(b - 4.0 * uv.x) +" +
                        "sin(c + 2.0 * uv.y) +" +
                        "sin(d + 5.0 * uv.y);" +
                        "n = mod(((4.0 + n) / 4.0), 1.0);" +
                        "vec2 tuv = fragCoord.xy / iResolution.xy;" +
                        "n += texture2D(sTexture, tuv).r;" +
                        "return rainbow(n);" +
                        "}" +
                        "void main()" +
                        "{" +
                        "vec2 uv = vTextureCoord.xy / iResolution.xy;" +
                        "vec3 green = vec3(0.173, 0.5, 0.106);" +
                        "vec3 britney = texture2D(sTexture, uv).rgb;" +
                        "float greenness = 1.0 - (length(britney - green) / length(vec3(1, 1, 1)));" +
                        "float britneyAlpha = clamp((greenness - 0.7) / 0.2, 0.0, 1.0);" +
                        "gl_FragColor = vec4(britney * (1.0 - britneyAlpha), 1.0) + vec4(plasma(vTextureCoord) * britneyAlpha, 1.0);" +
                        "}"
        );

    }

    @Override
    public void initProgram() {
        super.initProgram();
        Log.d(TAG, "setup: plaza");
    }

    @Override
    protected void onSetUniforms() {
        Log.d(TAG, "ondraw: plaza");
        offsetLocation = GLES20.glGetUniformLocation(program,"offset");
        // Sends the time field rather than the base class phase; after setTime both hold the same
        // value.
        GLES20.glUniform1f(offsetLocation,time );
    }
    @Override
    public void setTime(long millis) {
        float f = millis/600f;
        // Example: millis 6000 gives f = 10 and an offset ≈ 3.14159, which moves the first plasma
        // wave's phase by about 5.1. The value is never wrapped, so it keeps growing with the
        // clock.
        float f1 = f * 2.0f * 3.14159f *0.05f;
        Log.d("234", "setTime: plaza = "+f1);
        Log.d("234", "setTime: plaza mWidth= "+this.viewWidth);
        Log.d("234", "setTime: plaza mHeight= "+this.viewHeight);
        time = f1;
        phase = f1;
    }

    @Override
    public FilterType getFilterType() {
        // Reports the PSYCHEDILC kind so callers can tell which FilterType this instance renders.
        return FilterType.PSYCHEDILC;
    }

    @Override
    public void onTextureBound(int texture) {

    }
}
