/*
 * Turns the input into a grayscale engraving of wavy hatch lines, with darker pixels covered by
 * more layers. The fragment shader works in pixel units from a fixed 866 by 1540 resolution that
 * onSetUniforms uploads together with the phase, which setTime derives from a time value. The
 * source colour only decides which hatch layers appear; the output is always a gray with alpha 1.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

/**
 * In the pattern table the code reads .x as coseno and .y as seno, so entries (0, 1) make punto.y
 * equal xy.x and draw vertical lines, entries (1, 0) draw horizontal lines, and entry 0 draws
 * diagonal lines.
 */
public class GlMoneyFilter extends GlFilter {
    private int resolutionLocation;
    private int timeLocation;
    private int widthLocation;
    private int heightLocation;


    /**
     * The hatch spacing is 8 units of this height, so these values also set how many lines cross
     * the image.
     */
    private float resolutionWidth = 866.0f;
    private float resolutionHeight = 1540.0f;

    /**
     * Layer i is drawn only where brightness 0.3r + 0.4g + 0.3b is below 0.75 - 0.12i, so a pixel
     * of brightness 0.5 gets layers 0 to 2 and a black pixel gets all six. Lines repeat every 8
     * pixels and layer i is 1.6 * (i + 1) pixels thick, bent by a sine of amplitude 0.03 and
     * frequency 10.
     */
    public GlMoneyFilter(){
        // Across a line x runs from 1 to near 0 and fx = |x - 0.5| / k - (0.5 - k) / k, which is 1
        // (white) at both edges and (k - 0.5) / k at the centre: k = 0.3 gives about -0.67, while
        // k = 3.0 for the diagonal layer gives about 0.83, a light gray. gris keeps the darkest
        // value over all layers.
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
                        "uniform float               iTime;" +
                        "\n" +
                        "uniform sampler2D           sTexture;" +
                        "\n" +
                        "varying vec2                vTextureCoord;" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "void mainImage( out vec4 fragColor, in vec2 fragCoord )" +
                        "\n" +
                        "{" +
                        "\n" +
                        "    vec2 xy = fragCoord.xy / iResolution.yy;" +
                        "\n" +
                        "\n" +
                        "    float amplitud = 0.03;" +
                        "\n" +
                        "    float frecuencia = 10.0;" +
                        "\n" +
                        "    float gris = 1.0;" +
                        "\n" +
                        "    float divisor = 8.0 / iResolution.y;" +
                        "\n" +
                        "    float grosorInicial = divisor * 0.2;" +
                        "\n" +
                        "\n" +
                        "    const int kNumPatrones = 6;" +
                        "\n" +
                        "\n" +
                        "    // x: seno del angulo, y: coseno del angulo, z: factor de suavizado" +
                        "\n" +
                        "\tvec3 datosPatron[kNumPatrones];" +
                        "\n" +
                        "    datosPatron[0] = vec3(-0.7071, 0.7071, 3.0);     datosPatron[1] = vec3(0.0, 1.0, 0.6);     " +
                        "datosPatron[2] = vec3(0.0, 1.0, 0.5);     datosPatron[3] = vec3(1.0, 0.0, 0.4);     datosPatron[4] = vec3(1.0, 0.0, 0.3);    " +
                        " datosPatron[5] = vec3(0.0, 1.0, 0.2);" +
                        "\n" +
                        "    vec4 color = texture2D(sTexture, vec2(fragCoord.x / iResolution.x, xy.y));" +
                        "\n" +
                        "    fragColor = color;" +
                        "\n" +
                        "\n" +
                        "    for(int i = 0; i < kNumPatrones; i++)" +
                        "\n" +
                        "    {" +
                        "\n" +
                        "        float coseno = datosPatron[i].x;" +
                        "\n" +
                        "        float seno = datosPatron[i].y;" +
                        "\n" +
                        "\n" +
                        "        vec2 punto = vec2(" +
                        "\n" +
                        "            xy.x * coseno - xy.y * seno," +
                        "\n" +
                        "            xy.x * seno + xy.y * coseno" +
                        "\n" +
                        "        );" +
                        "\n" +
                        "\n" +
                        "        float grosor = grosorInicial * float(i + 1);" +
                        "\n" +
                        "        float dist = mod(punto.y + grosor * 0.5 - sin(punto.x * frecuencia) * amplitud, divisor);" +
                        "\n" +
                        "        float brillo = 0.3 * color.r + 0.4 * color.g + 0.3 * color.b;" +
                        "\n" +
                        "\n" +
                        "        if(dist < grosor && brillo < 0.75 - 0.12 * float(i))" +
                        "\n" +
                        "        {" +
                        "\n" +
                        "            // Suavizado" +
                        "\n" +
                        "            float k = datosPatron[i].z;" +
                        "\n" +
                        "            float x = (grosor - dist) / grosor;" +
                        "\n" +
                        "            float fx = abs((x - 0.5) / k) - (0.5 - k) / k;" +
                        "\n" +
                        "            gris = min(fx, gris);" +
                        "\n" +
                        "        }" +
                        "\n" +
                        "    }" +
                        "\n" +
                        "\n" +
                        "    fragColor = vec4(gris, gris, gris, 1.0);" +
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
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");

        widthLocation = GLES20.glGetUniformLocation(program, "width");
        heightLocation = GLES20.glGetUniformLocation(program, "height");
        GLES20.glUniform1f(timeLocation, phase);

        // Both pixel axes are divided by this height (iResolution.yy), so hatch spacing is equal
        // in x and y; z is 1.0 and unread.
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
        // With the division above and the next step this gives phase = currentTime * pi / 6000,
        // about 0.314 for a currentTime of 600.
        f = f * 2F * 3.14159F;
        f *= 0.05F;
        Log.d("234","setTime: f = " + f);
        phase = f;
    }
    @Override
    public FilterType getFilterType() {
        return FilterType.MONEY;
    }
}
