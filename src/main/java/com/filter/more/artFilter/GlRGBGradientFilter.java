/*
 * Builds a GL filter whose fragment shader measures each pixel's luminance gradient with an 81-tap
 * Gaussian-weighted derivative kernel, then colours edges by gradient direction, with the hue
 * rotating over time. setTime turns a millisecond clock into the phase field inherited from
 * GlFilter. onSetUniforms pushes that phase as iTime, together with a fixed resolution and a zero
 * mouse vector. Because iMouse is all zero, DX and DY are 0 in the shader, so both mix calls
 * return the hue-coded derivative and the original image does not show through.
 */
package com.filter.more.artFilter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.filter.more.filter.FilterType;
import com.filter.more.filter.GlFilter;

import java.nio.FloatBuffer;

public class GlRGBGradientFilter extends GlFilter {
  private Context context2;
  private int mouseLocation;
  private int resolutionLocation;
  private int timeLocation;
  private int touchXLocation;
  private int touchYLocation;

  private float defaultX = 300.0f;
  private float defaultY = 0.0f;

  /**
   * These fixed values are sent as touchX/touchY and also as the x and y of iResolution. The
   * shader maps vTextureCoord to fragCoord by multiplying by iResolution.xy, and viewport()
   * divides back, so these values set the 866 by 1540 grid that the one-unit kernel offsets step
   * through.
   */
  private float touchXValue = 866;
  private float touchYValue = 1540;

  public GlRGBGradientFilter(Context context) {
    // The vertex stage only applies uMVPMatrix and forwards texture coordinates. In the fragment
    // stage, kernel(a,b) = a*exp(-(a²+b²)/25)/5 with BORDERRADIUS 5, summed over i and j in -4..4;
    // for example, kernel(1,0) ≈ 0.192 and kernel(4,0) ≈ 0.422. Samples are raised to 2.2 before
    // filtering and the result to 1/2.2, so the sums run on linear-light values.
    super("attribute vec4 aPosition;\n" +
        "attribute vec4 aTextureCoord;\n" +
        "varying vec2 vTextureCoord;\n" +
        "uniform mat4 uMVPMatrix;\n" +
            "void main() {\n" +
        "    gl_Position =  uMVPMatrix * aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n", "precision mediump float;\n" +
            "#define DX (iMouse.x/iResolution.x)\n" +
            "#define DY (iMouse.y/iResolution.y)\n" +
            "#define BORDERRADIUS (5)\n" +
            "#define GAMMA       (2.2)\n" +
            "#define PI           (3.14159265359)\n" +
            "#define LUMWEIGHT    (vec3(0.2126,0.7152,0.0722))\n" +
            "#define pow3(x,y)      (pow( max(x,0.) , vec3(y) ))\n" +
            "\n" +
            "#define BORDERRADIUSf float(BORDERRADIUS)\n" +
            "#define BORDERRADIUS22f float(BORDERRADIUS*BORDERRADIUS)\n" +
            "uniform vec3 iResolution;\n" +
                "uniform mediump sampler2D sTexture;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                //shadertoy uniforms
                "uniform float iTime;\n" +
                "uniform float width;\n" +
                "uniform float height;"+
                "uniform float touchX;"+
                "uniform float touchY;"+
                "uniform vec4 iMouse;\n" +
                "vec3 hsv2rgb_smooth( in vec3 c )\n" +
            "{\n" +
            "    vec3 rgb = clamp( abs(mod(c.x*6.0+vec3(0.0,4.0,2.0),6.0)-3.0)-1.0, 0.0, 1.0 );\n" +
            "\treturn c.z * mix( vec3(1.0), rgb, c.y);\n" +
            "}\n" +
            "\n" +
            "vec2 viewport(vec2 p)\n" +
            "{   \n" +
            "    return p/(iResolution.xy);\n" +
            "}\n" +
            "\n" +
            "vec3 sampleImage(vec2 coord){\n" +
            "   return pow3(texture2D(sTexture,viewport(coord)).rgb,GAMMA);\n" +
            "}\n" +
            "\n" +
            "float kernel(int a,int b){\n" +
            "    return float(a)*exp(-float(a*a + b*b)/BORDERRADIUS22f)/BORDERRADIUSf;\n" +
            "}\n" +
            "\n" +
            "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
            "{\n" +
            "    fragColor.rgb = sampleImage(fragCoord.xy);\n" +
            "    \n" +
            "    vec3 col;\n" +
            "    vec3 colX = vec3(0.);\n" +
            "    vec3 colY = vec3(0.);\n" +
            "    float coeffX,coeffY;\n" +
            "    \n" +
            //gaussian-weighted derivative kernels
            "    for( int i = -BORDERRADIUS+1 ; i <= BORDERRADIUS-1 ; i++ ){\n" +
            "    \tfor( int j = -BORDERRADIUS+1 ; j <= BORDERRADIUS-1 ; j++ ){\n" +
            "            coeffX = kernel(i,j);\n" +
            "        \tcoeffY = kernel(j,i);\n" +
            "            \n" +
            "            col = sampleImage(fragCoord.xy+vec2(i,j));\n" +
            "            colX += coeffX*col;\n" +
            "            colY += coeffY*col;\n" +
            "        }\n" +
            "        \n" +
            "    }\n" +
            "    \n" +
            "    vec3 derivative = sqrt( (colX*colX + colY*colY) )/(BORDERRADIUSf*BORDERRADIUSf);\n" +
            //angle is between -PI and PI radians
            "    float angle = atan(dot(colY,LUMWEIGHT),dot(colX,LUMWEIGHT))/(2.*PI) + iTime*(1. - DX)/2.;\n" +
            "    vec3 derivativeWithAngle = hsv2rgb_smooth(vec3(angle,1.,pow(dot(derivative,LUMWEIGHT)*3.,3.)*5.));\n" +
            "    \n" +
            "    fragColor.rgb = mix(derivative,fragColor.rgb,DX);\n" +
            "    fragColor.rgb = mix(derivativeWithAngle,fragColor.rgb,DY);\n" +
            "    fragColor.rgb = pow3(fragColor.rgb,1./GAMMA);\n" +
            "}" +
            "void main() {\n" +
            "mainImage(gl_FragColor, vTextureCoord*iResolution.xy);\n" +
            "}");
    this.context2 = context;
  }

  @Override
  protected void onSetUniforms() {
    // Locations are looked up by name on every call, so the program must already be linked. GL
    // returns -1 for a name it cannot find, and glUniform calls with location -1 do nothing.
    mouseLocation = GLES20.glGetUniformLocation(program, "iMouse");
    resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
    timeLocation = GLES20.glGetUniformLocation(program, "iTime");

    touchXLocation = GLES20.glGetUniformLocation(program, "touchX");
    touchYLocation = GLES20.glGetUniformLocation(program, "touchY");

    // phase comes from setTime. In the shader it adds iTime/2 turns of hue, so with DX at 0 the
    // colour wheel completes one cycle each time iTime grows by 2.
    GLES20.glUniform1f(timeLocation, phase);

    GLES20.glUniform1f(touchXLocation, (float) touchXValue);
    GLES20.glUniform1f(touchYLocation, (float) touchYValue);

    // DX is iMouse.x/iResolution.x, and DY is the same for y. An x of 866 here would give DX = 1
    // and leave the source image unfiltered; values in between blend the image with the
    // derivative.
    GLES20.glUniform4fv(mouseLocation, 1, FloatBuffer.wrap(new float[]{0, 0, 0, 0}));

    GLES20.glUniform3fv(resolutionLocation, 1, FloatBuffer.wrap(new float[]{(float) touchXValue, (float) touchYValue, 1}));

  }

  @Override
  public void onTextureBound(int textureName) {
  }

  @Override
  public void setTime(long ms) {
    // Maps milliseconds to 2π of phase every 12 000 ms; for example, 6000 ms → 10 * 2 * 3.14159 *
    // 0.05 ≈ 3.14. At that rate the hue cycle repeats about every 3.8 s.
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
    return FilterType.RGB_GRADIENT;
  }

}
