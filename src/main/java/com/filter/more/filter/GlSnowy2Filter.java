/*
 * Adds animated falling snow on top of the texture. The shader builds eight layers of hashed,
 * drifting flake cells, sums their coverage and adds it to the sampled colour. setTime folds a
 * time value into the inherited phase field. onSetUniforms uploads that phase as iTime together
 * with the view size as iResolution, so the snow only moves when setTime changes phase between
 * draws.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class GlSnowy2Filter extends GlFilter {
    private float snowAmount= 300.0f;
    /**
     * The location fields are written at the start of onSetUniforms and read only within that same
     * call, so they hold nothing between draws that matters.
     */
    private int timeLocation;
    private float phase2 = 0;
    private int resolutionLocation;
    private int mouseLocation;
    private int touchXLocation;
    private int touchYLocation;
    /**
     * In snowing, each of the LAYERS passes scales uv by 1 + i·depth, sways it sideways by a
     * per-layer w and scrolls it by speed·iTime. It then hashes the integer cell into r to place
     * and weight one flake, and softens the flake edge by how far the layer index lies from 5 +
     * dof, where dof swings with sin(iTime·0.1). Because iMouse is always sent as zero, the mouse
     * shift added to uv.x is zero.
     */
    public GlSnowy2Filter() {
        // main turns vTextureCoord into pixel coordinates with iResolution.xy and mainImage
        // divides them back, so uv2 equals the texture coordinate. uv instead uses the height as
        // the unit on both axes: a 1080x1920 view gives uv.x up to 0.5625 and uv.y up to 1,
        // keeping flakes round. The result adds vec4(snow, snow, snow, 1.0) to the texel, so
        // flakes only brighten and alpha gains 1.
        super("attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "void main() {\n" +
                        "    gl_Position =  uMVPMatrix * aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "precision highp float;\n" +
                "#define mod289(x) mod(x, 289.)\n" +
                "#define LAYERS 8\n" +
                "\n" +
                "#define DEPTH1 .3\n" +
                "#define WIDTH1 .4\n" +
                "#define SPEED1 .6\n" +
                "\n" +
                "#define DEPTH2 .1\n" +
                "#define WIDTH2 .3\n" +
                "#define SPEED2 .1\n" +
                "uniform vec3 iResolution;\n" +
                "uniform sampler2D sTexture;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "uniform float iTime;\n" +
                "uniform float width;\n" +
                "uniform float height;"+
                "uniform float touchX;"+
                "uniform float touchY;"+
                "uniform vec2 iMouse;\n" +
                "\n" +
                "vec3 permute(vec3 x) { return mod289(((x*34.0)+1.0)*x); }\n" +
                "\n" +
                "//-----------------------------------------------------\n" +
                "float snoise(vec2 v)\n" +
                "{\n" +
                "  const vec4 C = vec4(0.211324865405187,0.366025403784439,-0.577350269189626,0.024390243902439);\n" +
                "  vec2 i  = floor(v + dot(v, C.yy) );\n" +
                "  vec2 x0 = v -   i + dot(i, C.xx);\n" +
                "  \n" +
                "  vec2 i1;\n" +
                "  i1 = (x0.x > x0.y) ? vec2(1.0, 0.0) : vec2(0.0, 1.0);\n" +
                "  vec4 x12 = x0.xyxy + C.xxzz;\n" +
                "  x12.xy -= i1;\n" +
                "  \n" +
                "  i = mod289(i); // Avoid truncation effects in permutation\n" +
                "  vec3 p = permute( permute( i.y + vec3(0.0, i1.y, 1.0 ))\n" +
                "                \t+ i.x + vec3(0.0, i1.x, 1.0 ));\n" +
                "  \n" +
                "  vec3 m = max(0.5 - vec3(dot(x0,x0), dot(x12.xy,x12.xy), dot(x12.zw,x12.zw)), 0.0);\n" +
                "  m = m*m ;\n" +
                "  m = m*m ;\n" +
                "  \n" +
                "  vec3 x = 2.0 * fract(p * C.www) - 1.0;\n" +
                "  vec3 h = abs(x) - 0.5;\n" +
                "  vec3 ox = floor(x + 0.5);\n" +
                "  vec3 a0 = x - ox;\n" +
                "  \n" +
                "  m *= 1.79284291400159 - 0.85373472095314 * ( a0*a0 + h*h );\n" +
                "  \n" +
                "  vec3 g;\n" +
                "  g.x  = a0.x  * x0.x  + h.x  * x0.y;\n" +
                "  g.yz = a0.yz * x12.xz + h.yz * x12.yw;\n" +
                "  \n" +
                "  return 130.0 * dot(m, g);\t\t\n" +
                "}\n" +
                "//-----------------------------------------------------\n" +
                "float fbm(vec2 p) \n" +
                "{\n" +
                "  float f = 0.0;\n" +
                "  float w = 0.5;\n" +
                "  for (int i = 0; i < 5; i ++) \n" +
                "  {\n" +
                "    f += w * snoise(p);\n" +
                "    p *= 2.;\n" +
                "    w *= 0.5;\n" +
                "  }\n" +
                "  return f;\n" +
                "}\n" +
                "//-----------------------------------------------------\n" +
                "// background of https://www.shadertoy.com/view/4dl3R4\n" +
                "//-----------------------------------------------------\n" +
                "float snowing(in vec2 uv, in vec2 fragCoord )\n" +
                "{\n" +
                "  const mat3 p = mat3(13.323122,23.5112,21.71123,21.1212,28.7312,11.9312,21.8112,14.7212,61.3934);\n" +
                "  vec2 mp = iMouse.xy / iResolution.xy;\n" +
                "  uv.x += mp.x*4.0;    \n" +
                "  mp.y *= 0.25;\n" +
                "  float depth = smoothstep(DEPTH1, DEPTH2, mp.y);\n" +
                "  float width = smoothstep(WIDTH1, WIDTH2, mp.y);\n" +
                "  float speed = smoothstep(SPEED1, SPEED2, mp.y);\n" +
                "  float acc = 0.0;\n" +
                "  float dof = 5.0 * sin(iTime * 0.1);\n" +
                "  for (int i=0; i < LAYERS; i++)\n" +
                "  {\n" +
                "    float fi = float(i);\n" +
                "    vec2 q = uv * (1.0 + fi*depth);\n" +
                "    float w = width * mod(fi*7.238917,1.0)-width*0.1*sin(iTime*2.+fi);\n" +
                "    q += vec2(q.y*w, speed*iTime / (1.0+fi*depth*0.03));\n" +
                "    vec3 n = vec3(floor(q),31.189+fi);\n" +
                "    vec3 m = floor(n)*0.00001 + fract(n);\n" +
                "    vec3 mp = (31415.9+m) / fract(p*m);\n" +
                "    vec3 r = fract(mp);\n" +
                "    vec2 s = abs(mod(q,1.0) -0.5 +0.9*r.xy -0.45);\n" +
                "    s += 0.01*abs(2.0*fract(10.*q.yx)-1.); \n" +
                "    float d = 0.6*max(s.x-s.y,s.x+s.y)+max(s.x,s.y)-.01;\n" +
                "    float edge = 0.05 +0.05*min(.5*abs(fi-5.-dof),1.);\n" +
                "    acc += smoothstep(edge,-edge,d)*(r.x/(1.+.02*fi*depth));\n" +
                "  }\n" +
                "  return acc;\n" +
                "}\n" +
                "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
                "{\n" +
                "  vec2 uv = fragCoord.xy / iResolution.y;\n" +
                "    vec2 uv2 = fragCoord.xy / iResolution.xy;\n" +
                "\n" +
                "  float snowOut = snowing(uv,fragCoord);\n" +
                "  fragColor = vec4(vec3(snowOut), 1.0);\n" +
                "    fragColor = texture2D(sTexture,uv2)+fragColor;\n" +
                "}" +
                "void main() {\n" +
                "mainImage(gl_FragColor, vTextureCoord*iResolution.xy);\n" +
                "}");
    }


    @Override
    protected void onSetUniforms() {
        // iMouse is sent as zero. The array holds four floats, but glUniform2fv with a count of 1
        // reads only the first two.
        mouseLocation = GLES20.glGetUniformLocation(
                program, "iMouse");
        resolutionLocation = GLES20.glGetUniformLocation(
                program, "iResolution");

        timeLocation = GLES20.glGetUniformLocation(
                program, "iTime");


        touchXLocation = GLES20.glGetUniformLocation(
                program, "touchX");
        touchYLocation = GLES20.glGetUniformLocation(
                program, "touchY");


        // iTime receives the phase from setTime rather than a clock, so the animation advances
        // only as often as setTime is called.
        GLES20.glUniform1f(timeLocation, phase);
        // touchX and touchY receive the view width and height.
        GLES20.glUniform1f(touchXLocation, viewWidth);
        GLES20.glUniform1f(touchYLocation, viewHeight);
        GLES20.glUniform2fv(
                mouseLocation,
                1,
                FloatBuffer.wrap(new float[]{
                        0.0f,
                        0.0f,
                        0.0f,
                        0.0f}));
        // The z component is fixed at 1.0. x and y must be non-zero because the shader divides
        // fragment coordinates by them.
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
        // Folds time into a 6000-long period and scales it by 2π·0.05/600, so for non-negative
        // time phase runs from 0 to just under π. For example, time 3000 gives 5·2·3.14159·0.05 ≈
        // 1.5708, and time 6000 wraps back to 0, restarting the fall. Java's % keeps the sign, so
        // a negative time gives a negative phase.
        float f = ((float) (time % 6000)) / 600f * 2.0f * 3.14159f * 0.05f;
        // Both the derived phase and the raw time are logged on every call.
        Log.d("234", "setTime: f = " + f);
        Log.d("234", "setTime: time = " + time);
        phase = f;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SNOWY2;
    }
}
