/*
 * Produces a flickering colour-band glitch. The fragment shader shifts the whole image vertically
 * by a random amount and multiplies two colour channels inside up to five random horizontal bands.
 * Randomness comes from phase, which GlFilter.setTime sets. onSetUniforms uploads phase as iTime
 * on each draw, along with the view size and the fixed touch values.
 */
package com.filter.more.filter;

import android.opengl.GLES20;

public class GlColorizeFilter extends GlFilter {
    private int timeLocation;
    private int widthLocation;
    private int heightLocation;
    private int touchXLocation;
    private int touchYLocation;
    private float touchXValue=100;
    private float touchYValue=100;

    /**
     * The shader quantises iTime with floor(iTime*20.), so the pattern changes only when phase
     * crosses a multiple of 0.05; with the base setTime that is every 0.05 / (2 × 3.14159 × 0.05 /
     * 600) ≈ 95.5 time units. The glitch branch runs only while touchY > 0, which holds for
     * touchYValue = 100. Each band lies between rnd3 and rnd2 and is empty when rnd3 ≥ rnd2. An
     * rnd below 0.3, 0.6 or 0.9 picks red-green, green-blue or red-blue; a larger rnd leaves the
     * band untouched.
     */
    public GlColorizeFilter() {
        super(VERTEX_SHADER, "precision highp float;\n" +
                "uniform sampler2D sTexture;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "uniform float iTime;\n" +
                "uniform float touchX;\n" +
                "uniform float touchY;" +
                "uniform float width;\n" +
                "uniform float height;\n" +
                "float random2d(vec2 n) {\n" +
                "return fract(sin(dot(n, vec2(12.9898, 4.1414))) * 10.0);}\n" +
                "void main(){" +
                "vec2 iMouse = vec2(touchX,touchY);" +
                "vec2 iResolution = vec2(width,height);" +
                "    vec2 uv = vTextureCoord;" +
                "    if (touchY > 0.0){" +
                "        float time = floor(iTime*20.);" +
                "        float rnd = random2d(vec2(time, 10.));" +
                "        vec4 col = (texture2D(sTexture, uv+vec2(0.0,rnd/10.)));" +
                "        for (float i = 0.0; i < 5.0; i += 1.0) {" +
                "            float rnd = random2d(vec2(time, i*10.));" +
                "            float rnd2 = random2d(vec2(time, 10.+i));" +
                "            float rnd3 = random2d(vec2(time, 20.+i));" +
                "            if (rnd<.30){" +
                "                if( uv.y < rnd2 && uv.y > rnd3 )" +
                "                col.rg = col.rg * rnd*5.;" +
                "            } else if (rnd<0.60){" +
                "                if( uv.y < rnd2 && uv.y > rnd3 )" +
                "                col.gb = col.gb * rnd*5.;" +
                "            }else if (rnd<.90){" +
                "                if( uv.y < rnd2 && uv.y > rnd3 )" +
                "                col.rb = col.rb * rnd*5.;" +
                "            }" +
                "        }" +
                "        gl_FragColor = col;" +
                "    } else {" +
                "        gl_FragColor = texture2D(sTexture, uv);" +
                "    }" +
                "}");
    }

    @Override
    protected void onSetUniforms() {
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        widthLocation = GLES20.glGetUniformLocation(program, "width");
        heightLocation = GLES20.glGetUniformLocation(program, "height");
        touchXLocation = GLES20.glGetUniformLocation(program, "touchX");
        touchYLocation = GLES20.glGetUniformLocation(program, "touchY");
        GLES20.glUniform1f(timeLocation, phase);
        GLES20.glUniform1f(widthLocation, viewWidth);
        GLES20.glUniform1f(heightLocation, viewHeight);
        GLES20.glUniform1f(touchXLocation, touchXValue);
        GLES20.glUniform1f(touchYLocation, touchYValue);

    }


    @Override
    public FilterType getFilterType() {
        return FilterType.COLORIZE;
    }

}
