/*
 * Draws a moving wave distortion of the input texture with a time-varying colour tint added on
 * top. setTime turns a time value into the phase, and onSetUniforms uploads that phase, the view
 * size and a fixed touch point on every draw. The touch x position divided by the view width
 * scales both the wave amplitude and the tint strength.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

public class GlHotLineFilter extends GlFilter {
    private int timeLocation;
    private int touchXLocation;
    private int touchYLocation;

    private int widthLocation;
    private int heightLocation;


    /**
     * Stay at these values in the shown code. When touchX is 0 the shader substitutes the view
     * size, so the strength becomes 1.
     */
    private float touchX = 300.0f;
    private float touchY = 500.0f;

    public GlHotLineFilter(){
        // Each pixel samples the texture at its own pixel position shifted by sine and cosine
        // waves with a 50-pixel scale and a 30 * amountx pixel amplitude; for a 600-pixel-wide
        // view and touchX 300, amountx is 0.5, the shift reaches 15 pixels and the added tint is
        // halved.
        super("attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "void main() {\n" +
                        "    gl_Position =  uMVPMatrix * aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "precision mediump float;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "varying highp vec2 vTextureCoord;\n" +
                        "uniform float iTime;\n" +
                        "uniform float touchX;\n" +
                        "uniform float touchY;" +
                        "uniform float width;\n" +
                        "uniform float height;" +
                        "" +
                        "void main(){" +
                        "vec2 iMouse = vec2(touchX,touchY);" +
                        "vec2 iResolution = vec2(width,height);" +
                        "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;" +
                        "    float amountx = 0.0+mouse.x/iResolution.x*1.0;" +
                        "    float amounty = 0.0+mouse.y/iResolution.y*1.0;" +
                        "    vec2 size = vec2(50.0, 50.0);" +
                        "    vec2 distortion = vec2((30.0 * amountx), (30.0 * amountx));" +
                        "    float speed = .75;" +
                        "    vec2 coord = vTextureCoord.xy * iResolution.xy;" +
                        "    vec2 transformed = vec2(" +
                        "    coord.x + sin(coord.y / size.x + iTime * speed) * distortion.x," +
                        "    coord.y + cos(coord.x / size.y + iTime * speed) * distortion.y);" +
                        "    vec2 relCoord = vTextureCoord;" +
                        "    gl_FragColor = texture2D(sTexture, transformed / iResolution.xy)" +
                        "    + vec4((cos(relCoord.x + iTime * speed * 4.0) + 1.0) / 2.0," +
                        "    (relCoord.x + relCoord.y) / 2.0," +
                        "    (sin(relCoord.y + iTime * speed) + 1.0) / 2.0, 0 ) / (1. / amountx);}");

    }

    @Override
    protected void onSetUniforms() {
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        widthLocation = GLES20.glGetUniformLocation(program, "width");
        heightLocation = GLES20.glGetUniformLocation(program, "height");

        touchXLocation = GLES20.glGetUniformLocation(program, "touchX");
        touchYLocation = GLES20.glGetUniformLocation(program, "touchY");
        GLES20.glUniform1f(timeLocation, phase);
        // The view size, not the texture size, is what amountx and the pixel coordinates are
        // measured against.
        GLES20.glUniform1f(widthLocation, viewWidth);
        GLES20.glUniform1f(heightLocation, viewHeight);
        GLES20.glUniform1f(touchXLocation, touchX);
        GLES20.glUniform1f(touchYLocation, touchY);
    }

    @Override
    public  void setTime(long currentTime){
        //随时间变化的相位
        float f = (float)currentTime / 2500F;
        f = f * 2F * 3.14159F;
        f *= 0.5F;
        Log.d("234","setTime: f = " + f);
        phase = f;
    }
    @Override
    public FilterType getFilterType() {
        return FilterType.HOTLINE;
    }
}
