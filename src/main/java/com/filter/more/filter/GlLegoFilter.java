/*
 * Renders the input as a grid of studded bricks: each 50-unit cell takes the colour sampled at its
 * centre, a ring around that centre is shaded by direction, and the cell border is darkened. The
 * shader works in pixel units built from a fixed 866 by 1540 resolution that onSetUniforms
 * uploads, not from the view or texture size. setTime derives a phase value in the same way as the
 * other time-driven filters.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class GlLegoFilter extends GlFilter {
    private int resolutionLocation;
    private int widthLocation;
    private int heightLocation;


    /**
     * Cells stay 50 units wide, so these values decide how many bricks cross the image: 866 gives
     * about 17 across.
     */
    private float resolutionWidth = 866.0f;
    private float resolutionHeight = 1540.0f;

    public GlLegoFilter(){
        // With c = 0.02, middle rounds fragCoord to the nearest multiple of 50: (130, 40) gives
        // floor((2.6, 0.8) + 0.5) / 0.02 = (150, 50). Distances are scaled by 0.04, so the ring
        // covers 13.75 to 16.25 units from the centre, multiplying colour by 0.5 to 1.5 depending
        // on direction, and pixels more than 22.5 units from the centre on either axis are
        // multiplied by 0.8.
        super("attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "void main() {\n" +
                        "    gl_Position =  uMVPMatrix * aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "" +
                        "precision highp float;" +
                        "\n" +
                        "\n" +
                        "uniform vec3                iResolution;" +
                        "\n" +
                        "uniform sampler2D           sTexture;" +
                        "\n" +
                        "varying vec2                vTextureCoord;" +
                        "\n" +
                        "\n" +
                        "float c = 0.02;" +
                        "\n" +
                        "void mainImage( out vec4 fragColor, in vec2 fragCoord ){" +
                        "\n" +
                        "    vec2 middle = floor(fragCoord*c+.5)/c;" +
                        "\n" +
                        "\n" +
                        "    vec3 color = texture2D(sTexture, middle/iResolution.xy).rgb;" +
                        "\n" +
                        "\n" +
                        "        float dis = distance(fragCoord,middle)*c*2.;" +
                        "\n" +
                        "        if(dis<.65&&dis>.55){" +
                        "\n" +
                        "            color *= dot(vec2(0.707),normalize(fragCoord-middle))*.5+1.;" +
                        "\n" +
                        "        }" +
                        "\n" +
                        "\n" +
                        "        vec2 delta = abs(fragCoord-middle)*c*2.;" +
                        "\n" +
                        "        float sdis = max(delta.x,delta.y);" +
                        "\n" +
                        "        if(sdis>.9){" +
                        "\n" +
                        "            color *= .8;" +
                        "\n" +
                        "        }" +
                        "\n" +
                        "\n" +
                        "\tfragColor = vec4(color,1.0);" +
                        "\n" +
                        "}" +
                        "\n" +
                        "\n" +
                        "void main() {" +
                        "\n" +
                        "\tmainImage(gl_FragColor, vTextureCoord*iResolution.xy);" +
                        "\n" +
                        "}");

    }



    @Override
    protected void onSetUniforms() {
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");

        widthLocation = GLES20.glGetUniformLocation(program, "width");
        heightLocation = GLES20.glGetUniformLocation(program, "height");
        // The third component is 1.0; the shader reads only x and y.
        GLES20.glUniform3fv(resolutionLocation, 1, FloatBuffer.wrap(new float[]{
                resolutionWidth,
                resolutionHeight,
                1.0f
        }));
    }


    @Override
    public  void setTime(long currentTime){
        //随时间变化的相位
        float f = (float)currentTime / 600F;
        // With the division above and the next step this gives phase = currentTime * pi / 6000, so
        // 600 gives about 0.314.
        f = f * 2F * 3.14159F;
        f *= 0.05F;
        Log.d("234","setTime: f = " + f);
        phase = f;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.LEGO;
    }
}
