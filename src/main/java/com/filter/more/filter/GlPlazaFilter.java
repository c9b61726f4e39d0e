/*
 * Adds a flickering colour-split glitch inside a rectangle of the frame. setTime stores a phase
 * and picks a random centre point in view pixels, and onSetUniforms then uploads that phase, the
 * view size and the point. The fragment shader turns the point into a fraction of the view and
 * sizes a rectangle around it from hashed random numbers. Inside the rectangle it reads red, green
 * and blue from three horizontally shifted texture positions; everything outside passes through
 * unchanged.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

public class GlPlazaFilter extends GlFilter{
    private int timeLocation, widthLocation, heightLocation,touchXLocation,touchYLocation;
    /**
     * Centre of the glitch rectangle in view pixels. These starting values hold only until the
     * first setTime call replaces them.
     */
    private float touchXValue=540,touchYValue=300;
    private String TAG = getClass().getName();


    public GlPlazaFilter() {
        // Every hash is seeded with floor(iTime * 60), so all the random values change only when
        // the phase crosses a multiple of 1/60. The y fraction is flipped as 1 - touchY/height. A
        // touchX of 0 falls back to the full size, which gives an x fraction of 1 and a y fraction
        // of 0. Example: touch (540, 300) in a 1080x1920 view gives amountx 0.5 and amounty ≈
        // 0.844, and each side of the rectangle reaches up to 0.3 of the frame from there. The
        // line-noise blocks are about 70 pixels on each axis.
        super("attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform mat4 uMVPMatrix;\n" +
                "void main() {\n" +
                "    gl_Position =  uMVPMatrix * aPosition;\n" +
                "vTextureCoord = aTextureCoord.xy;\n" +
                "}\n", "precision highp float;\n" +
                "uniform sampler2D sTexture;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "uniform float iTime;\n"+
                "uniform float touchX;\n"+
                "uniform float touchY;"+
                "uniform float width;\n"+"uniform float height;\n"+
                "float rng2(vec2 seed){" +
                "    return fract(sin(dot(seed * floor(iTime * 60.), vec2(127.1,311.7))) * 43758.5453123);" +
                "}\n"+
                "float rng(float seed){" +
                "    return rng2(vec2(seed, 1.0));" +
                "}\n"+
                "void main(){"+
                "vec2 iMouse = vec2(touchX,touchY);"+
                "vec2 iResolution = vec2(width,height);"+

                "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;" +
                "    float amountx = 0.0+mouse.x/iResolution.x*1.;" +
                "    float amounty = 0.0+mouse.y/iResolution.y*1.;" +
                "    amounty = 1.0-amounty;" +
                "    vec2 uv = vTextureCoord;" +
                "    vec2 blockS = floor(uv * vec2(iResolution.x/70., iResolution.y/70.));" +
                "    vec2 blockL = floor(uv * vec2(iResolution.x/70., iResolution.y/70.));" +
                "    float lineNoise = pow(rng2(blockS), 1.0) * pow(rng(7.2341), 1.0);" +
                "    if( uv.x > amountx-0.3*rng(10.) && uv.x < amountx+0.3*rng(11.)){" +
                "        if( uv.y > amounty-0.3*rng(13.) && uv.y < amounty+0.3*rng(12.)){" +
                "            vec4 col1 = texture2D(sTexture, uv);" +
                "            vec4 col2 = texture2D(sTexture, uv + vec2(lineNoise * 0.25 * rng(5.0), 0));" +
                "            vec4 col3 = texture2D(sTexture, uv - vec2(lineNoise * 0.25 * rng(31.0), 0));" +
                "            gl_FragColor = vec4(vec3(col1.x, col2.y, col3.z), 1.0);" +
                "        } else {" +
                "            gl_FragColor = texture2D(sTexture, uv);" +
                "        }" +
                "    } else {" +
                "        gl_FragColor = texture2D(sTexture, uv);" +
                "    }" +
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
        timeLocation = GLES20.glGetUniformLocation(program,"iTime");
        widthLocation=GLES20.glGetUniformLocation(program,"width");
        heightLocation=GLES20.glGetUniformLocation(program,"height");
        touchXLocation=GLES20.glGetUniformLocation(program,"touchX");
        touchYLocation=GLES20.glGetUniformLocation(program,"touchY");
        GLES20.glUniform1f(timeLocation,phase );
        // Width and height come from the view size fields, so the shader's pixel-to-fraction
        // conversion follows the current view.
        GLES20.glUniform1f(widthLocation, this.viewWidth );
        GLES20.glUniform1f(heightLocation, viewHeight );
        GLES20.glUniform1f(touchXLocation, touchXValue );
        GLES20.glUniform1f(touchYLocation, touchYValue );
    }
    @Override
    public void setTime(long millis) {
        float f = millis/600f;
        float f1 = f * 2.0f * 3.14159f *0.05f;
        Log.d("234", "setTime: plaza = "+f1);
        Log.d("234", "setTime: plaza mWidth= "+this.viewWidth);
        Log.d("234", "setTime: plaza mHeight= "+this.viewHeight);
        phase = f1;
        // Move the glitch centre to a random point inside the view
        touchXValue = random.nextInt(viewWidth + 0 + 1) + 0;
        // A bound of viewWidth + 1 makes every value from 0 to viewWidth possible, and likewise
        // for the height. An x of 0 makes the shader treat the point as unset and use the full
        // view size.
        touchYValue = random.nextInt(viewHeight + 0 + 1) + 0;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.PLAZA;
    }

    @Override
    public void onTextureBound(int texture) {

    }
}
