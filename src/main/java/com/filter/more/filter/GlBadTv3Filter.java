/*
 * Renders an analog-TV glitch. The fragment shader shifts whole rows sideways by noise that
 * depends only on the row, sometimes rolls the picture vertically, and samples red, green and blue
 * at slightly different offsets. Animation comes from phase, which setTime wraps into a repeating
 * cycle. onSetUniforms uploads phase as iTime on every draw, together with the fixed touch values.
 */
package com.filter.more.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class GlBadTv3Filter extends GlFilter {
    private int resolutionLocation;
    private int timeLocation;
    private int touchXLocation;
    private int touchYLocation;
    private float startValue = 300;
    private float zeroValue = 0;
    private float touchXValue = 866;
    private float touchYValue = 1540;

    public GlBadTv3Filter() {
        // The shader's noise(p, oct) adds two octaves weighted 0.5 and 0.25 and transforms p by
        // matrix m between them. For every phase setTime can produce, glitch is above 1: iTime*0.5
        // stays below π/2, so the cosine is positive and the base of pow exceeds 1. Hence rnd is
        // the full per-pixel hash and is never scaled down. main multiplies vTextureCoord by
        // iResolution.xy and mainImage divides it back, so uv equals the texture coordinate for
        // any nonzero uploaded resolution.
        super(VERTEX_SHADER, "precision highp float;" +
                "uniform vec3 iResolution;\n" +
                "uniform sampler2D sTexture;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "uniform float iTime;\n" +
                "uniform float width;\n" +
                "uniform float height;" +
                "uniform float touchX;" +
                "uniform float touchY;" +
                "float hash(vec2 p) {\n" +
                "float h = dot(p,vec2(127.1,311.7));\n" +
                "return -1.0 + 2.0*fract(sin(h)*43758.5453123);\n" +
                "}\n" +
                "\n" +
                "float noise(vec2 p) {\n" +
                "vec2 i = floor(p);\n" +
                "vec2 f = fract(p);\n" +
                "\n" +
                "vec2 u = f*f*(3.0-2.0*f);\n" +
                "\n" +
                "return mix(mix(hash( i + vec2(0.0,0.0) ), \n" +
                "hash( i + vec2(1.0,0.0) ), u.x),\n" +
                "mix( hash( i + vec2(0.0,1.0) ), \n" +
                "hash( i + vec2(1.0,1.0) ), u.x), u.y);\n" +
                "}\n" +
                "\n" +
                "float noise(vec2 p, int oct) {\n" +
                "mat2 m = mat2( 1.6,  1.2, -1.2,  1.6 );\n" +
                "float f  = 0.0;\n" +
                "\n" +
                "for(int i = 1; i < 3; i++){\n" +
                "float mul = 1.0/pow(2.0, float(i));\n" +
                "f += mul*noise(p); \n" +
                "p = m*p;\n" +
                "}\n" +
                "\n" +
                "return f;\n" +
                "}\n" +
                "\n" +
                "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
                "{\n" +
                "vec2 uv = fragCoord.xy / iResolution.xy;\n" +
                "\n" +
                "    float glitch = pow(cos(iTime*0.5)*1.2+1.0, 1.2);\n" +
                "    \n" +
                "    \n" +
                "    if(noise(iTime+vec2(0, 0))*glitch > 0.62){\n" +
                "uv.y = mod(uv.y+noise(vec2(iTime*4.0, 0)), 1.0);\n" +
                "}\n" +
                "\n" +
                "\n" +
                "vec2 hp = vec2(0.0, uv.y);\n" +
                "float nh = noise(hp*7.0+iTime*10.0, 3) * (noise(hp+iTime*0.3)*0.8);\n" +
                "nh += noise(hp*100.0+iTime*10.0, 3)*0.02;\n" +
                "float rnd = 0.0;\n" +
                "if(glitch > 0.0){\n" +
                "rnd = hash(uv);\n" +
                "if(glitch < 1.0){\n" +
                "rnd *= glitch;\n" +
                "}\n" +
                "}\n" +
                "nh *= glitch + rnd;\n" +
                "float r = texture2D(sTexture, uv+vec2(nh, 0.08)*nh).r;\n" +
                "float g = texture2D(sTexture, uv+vec2(nh-0.07, 0.0)*nh).g;\n" +
                "float b = texture2D(sTexture, uv+vec2(nh, 0.0)*nh).b;\n" +
                "\n" +
                "vec3 col = vec3(r, g, b);\n" +
                "fragColor = vec4(col.rgb, 1.0);\n" +
                "}" +
                "void main() {\n" +
                "mainImage(gl_FragColor, vTextureCoord*iResolution.xy);\n" +
                "}");
    }

    @Override
    protected void onSetUniforms() {
        // Locations are looked up on every draw rather than cached, so they refer to the program
        // currently in use, including after initProgram rebuilds it.
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        touchXLocation = GLES20.glGetUniformLocation(program, "touchX");
        touchYLocation = GLES20.glGetUniformLocation(program, "touchY");
        GLES20.glUniform1f(timeLocation, phase);
        GLES20.glUniform1f(touchXLocation, touchXValue);
        GLES20.glUniform1f(touchYLocation, touchYValue);
        // iResolution receives touchXValue and touchYValue as x and y, with z = 1; as noted above,
        // these values cancel out of uv.
        FloatBuffer floatBuffer = FloatBuffer.wrap(new float[]{touchXValue, touchYValue, 1});
        GLES20.glUniform3fv(resolutionLocation, 1, floatBuffer);
    }

    @Override
    public void setTime(long time) {
        // Wraps time every 6000 units before scaling, so phase runs from 0 to just under π. Time
        // 3000 gives 3000 / 600 = 5, times 2 × 3.14159 = 31.416, times 0.05 = 1.571. Negative time
        // gives a negative remainder and so a negative phase.
        phase = time % 6000 / 600.0f * 2 * 3.14159f * 0.05f;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BADTV3;
    }
}
