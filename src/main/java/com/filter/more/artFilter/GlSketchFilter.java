/*
 * Builds a GL filter that renders the input like a pencil sketch. For each pixel, the fragment
 * shader walks short lines in four directions and lowers a stroke weight wherever the local
 * luminance gradient runs across that line. It then draws dark strokes over a half-whitened copy
 * of the image and applies a vignette. setTime converts a millisecond clock into the inherited
 * phase, and onSetUniforms pushes it as iTime along with a fixed resolution.
 */
package com.filter.more.artFilter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.filter.more.filter.FilterType;
import com.filter.more.filter.GlFilter;

import java.nio.FloatBuffer;

public class GlSketchFilter extends GlFilter {
  private Context context3;
  private int resolutionLocation;
  private int timeLocation;
  private int touchXLocation;
  private int touchYLocation;
  private float defaultX = 300.0f;
  private float defaultY = 0.0f;

  /**
   * These fixed values are sent as touchX/touchY and as iResolution.xy. fragCoord is vTextureCoord
   * times iResolution.xy and getCol divides back, so these values set the unit of RANGE, STEP and
   * the gradient epsilon; for example, the 16-unit reach is 16/866 of the texture width.
   */
  private float touchXValue = 866;
  private float touchYValue = 1540;

  public GlSketchFilter(Context context) {
    // Directions are j*π/4 for j = 0..3 (0°, 45°, 90°, 135°), and offsets i run -16, -12, ..., 16,
    // giving nine samples per direction. Samples outside 0..iResolution are skipped. Each sample
    // whose gradient length is at least 0.01 subtracts |cos θ|^10 / 8 / 4, where θ is the angle
    // between the image gradient and the line's normal, so only edges lying along the line darken
    // it. The 36 samples can remove up to 36/32 from the starting weight of 1.
    super("attribute vec4 aPosition;\n" +
        "attribute vec4 aTextureCoord;\n" +
        "varying vec2 vTextureCoord;\n" +
        "uniform mat4 uMVPMatrix;\n" +
        "void main() {\n" +
        "    gl_Position =  uMVPMatrix * aPosition;\n" +
        "vTextureCoord = aTextureCoord.xy;\n" +
        "}\n", "precision highp float;\n" +
            "#define PI2 6.28318530717959\n" +
            "#define RANGE 16.\n" +
            "#define STEP 4.\n" +
            "#define ANGLENUM 4.\n" +
            "//#define GRAYSCALE\n" +
            "#define MAGIC_GRAD_THRESH 0.01\n" +
            "\n" +
            "// Setting group 1:\n" +
            "/*#define MAGIC_SENSITIVITY     4.\n" +
            "#define MAGIC_COLOR           1.*/\n" +
            "\n" +
            "// Setting group 2:\n" +
            "#define MAGIC_SENSITIVITY     10.\n" +
            "#define MAGIC_COLOR           0.5\n" +
            "uniform vec3 iResolution;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "varying vec2 vTextureCoord;\n" +
            //shadertoy uniforms
            "uniform float iTime;\n" +
            "uniform float width;\n" +
            "uniform float height;"+
            "uniform float touchX;"+
            "uniform float touchY;"+
            "uniform vec4 iMouse;" +
            "vec4 getCol(vec2 pos)\n" +
            "{\n" +
            "    vec2 uv = pos / iResolution.xy;\n" +
            "    return texture2D(sTexture, uv);\n" +
            "}\n" +
            "\n" +
            "float getVal(vec2 pos)\n" +
            "{\n" +
            "    vec4 c=getCol(pos);\n" +
            "    return dot(c.xyz, vec3(0.2126, 0.7152, 0.0722));\n" +
            "}\n" +
            "\n" +
            "vec2 getGrad(vec2 pos, float eps)\n" +
            "{\n" +
            "   \tvec2 d=vec2(eps,0);\n" +
            "    return vec2(\n" +
            "        getVal(pos+d.xy)-getVal(pos-d.xy),\n" +
            "        getVal(pos+d.yx)-getVal(pos-d.yx)\n" +
            "    )/eps/2.;\n" +
            "}\n" +
            "\n" +
            "void pR(inout vec2 p, float a) {\n" +
            "\tp = cos(a)*p + sin(a)*vec2(p.y, -p.x);\n" +
            "}\n" +
            "float absCircular(float t)\n" +
            "{\n" +
            "    float a = floor(t + 0.5);\n" +
            "    return mod(abs(a - t), 1.0);\n" +
            "}\n" +
            "\n" +
            "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
            "{   \n" +
            "    vec2 pos = fragCoord;\n" +
            "    float weight = 1.0;\n" +
            "    \n" +
            "    for (float j = 0.; j < ANGLENUM; j += 1.)\n" +
            "    {\n" +
            "        vec2 dir = vec2(1, 0);\n" +
            "        pR(dir, j * PI2 / (2. * ANGLENUM));\n" +
            "        \n" +
            "        vec2 grad = vec2(-dir.y, dir.x);\n" +
            "        \n" +
            "        for (float i = -RANGE; i <= RANGE; i += STEP)\n" +
            "        {\n" +
            "            vec2 pos2 = pos + normalize(dir)*i;\n" +
            "            \n" +
            "            if (pos2.y < 0. || pos2.x < 0. || pos2.x > iResolution.x || pos2.y > iResolution.y)\n" +
            "                continue;\n" +
            "            \n" +
            "            vec2 g = getGrad(pos2, 1.);\n" +
            "            if (length(g) < MAGIC_GRAD_THRESH)\n" +
            "                continue;\n" +
            "            \n" +
            "            weight -= pow(abs(dot(normalize(grad), normalize(g))), MAGIC_SENSITIVITY) / floor((2. * RANGE + 1.) / STEP) / ANGLENUM;\n" +
            "        }\n" +
            "    }\n" +
            "    \n" +
            "#ifndef GRAYSCALE\n" +
            "    vec4 col = getCol(pos);\n" +
            "#else\n" +
            "    vec4 col = vec4(getVal(pos));\n" +
            "#endif\n" +
            "    \n" +
            "    vec4 background = mix(col, vec4(1), MAGIC_COLOR);\n" +
            "    float r = length(pos - iResolution.xy*.5) / iResolution.x;\n" +
            "    float vign = 1. - r*r*r;\n" +
            "    \n" +
            "    \n" +
            "    fragColor = vign * mix(vec4(0), background, weight);\n" +
            "    //fragColor = getCol(pos);\n" +
            "}\n" +
            "void main() {\n" +
            "mainImage(gl_FragColor, vTextureCoord*iResolution.xy);\n" +
            "}");
    this.context3 = context;
  }

  @Override
  protected void onSetUniforms() {
    // Locations are fetched by name on each call against the linked program; GL returns -1 for a
    // missing name, and glUniform ignores -1. Unlike the RGB gradient filter, this filter sends no
    // iMouse value.
    resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
    timeLocation = GLES20.glGetUniformLocation(program, "iTime");

    touchXLocation = GLES20.glGetUniformLocation(program, "touchX");
    touchYLocation = GLES20.glGetUniformLocation(program, "touchY");

    GLES20.glUniform1f(timeLocation, phase);

    GLES20.glUniform1f(touchXLocation, (float) touchXValue);
    GLES20.glUniform1f(touchYLocation, (float) touchYValue);

    // The shader's vignette sets r to the distance from the centre divided by iResolution.x and
    // multiplies by 1 - r³. With 866×1540, a corner is about 883 units from the centre, so r ≈
    // 1.02 and the factor drops just below zero there.
    GLES20.glUniform3fv(resolutionLocation, 1, FloatBuffer.wrap(new float[]{(float) touchXValue, (float) touchYValue, 1}));

  }

  @Override
  public void onTextureBound(int textureName) {
  }

  @Override
  public void setTime(long ms) {
    // Gives 2π of phase per 12 000 ms; for example, 1200 ms → 2 * 2 * 3.14159 * 0.05 ≈ 0.628.
    float f = (float) ms / 600 * 2 * 3.14159F * 0.05F;
    Log.d("GlNotebook", "setTime: f = " + f);
    phase = f;
  }

  @Override
  public void initProgram() {
      super.initProgram();
  }

  @Override
  public FilterType getFilterType() {
    return FilterType.SKETCH;
  }

}
