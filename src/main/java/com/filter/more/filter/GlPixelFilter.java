/*
 * Reduces each frame to a blocky three-tone image. The fragment shader snaps texture coordinates
 * to blocks four resolution units wide, averages the sampled colour to one grey level and maps it
 * to black, a tint colour or white. Tinted blocks then get a blue channel that fades with distance
 * from the centre of the frame. Before each draw, onSetUniforms uploads the phase, the fixed touch
 * values and a resolution built from those same touch values, and setTime derives the phase from
 * the clock.
 */
package com.filter.more.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class GlPixelFilter  extends GlFilter{
    private int resolutionLocation;
    private int timeLocation,touchXLocation,touchYLocation;

    private float defaultWidth= 300;
    private float time=0.0f;
    /**
     * These also become iResolution, so one pixelation block spans 4/866 of the texture width and
     * 4/1540 of its height.
     */
    private float touchXValue=866,touchYValue=1540;
    private Context context4;

    public GlPixelFilter(Context context) {
        // degrade tests only the red channel, which is enough because bw sets all three channels
        // to the same average. Example: a sampled colour (0.6, 0.5, 0.4) averages to 0.5, falls in
        // the 0.4..0.65 band and becomes the grey constant (0.1, 0.7, 0.78). Since that is the
        // exact constant, the col==grey test matches and blue becomes 1 minus the distance of uv
        // from (0.5, 0.5).
        super("attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform mat4 uMVPMatrix;\n" +
                "void main() {\n" +
                "    gl_Position =  uMVPMatrix * aPosition;\n" +
                "vTextureCoord = aTextureCoord.xy;\n" +
                "}\n","precision highp float;\n" +
                "uniform vec3 iResolution;\n" +
                "uniform highp sampler2D sTexture;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "uniform float iTime;\n"+
                "uniform float width;\n"+"uniform float height;"+
                "uniform float touchX;"+
                "uniform float touchY;"+

                "\n\n" +
                "uniform float time;\n" +
                "//vec3 grey = vec3(0.5);\n" +
                "vec3 grey = vec3(0.1,0.7,0.78);\n" +
                "float g = 4.;\n" +
                "\n" +
                "vec3 bg(vec2 st) {\n" +
                "\treturn vec3(texture2D(sTexture, st).rgb);\n" +
                "}\n" +
                "\n" +
                "vec3 bw(vec3 col){\n" +
                "\t return vec3(col.r+col.g+col.b) /3.;\n" +
                "}\n" +
                "\n" +
                "vec3 degrade(vec3 col){\n" +
                "\tvec3 nc;\n" +
                "\tif(col.r<0.4)\n" +
                "\t  nc=vec3(0.);\n" +
                "\t else if(col.r<.65)\n" +
                "\t  nc= grey;\n" +
                "\t else\n" +
                "\t \tnc=vec3(1.);\n" +
                "\n" +
                "\treturn nc;\n" +
                "}\n" +
                "\n" +
                "vec3 pixelate(vec2 uv){\n" +
                "\t\tfloat dx= g/iResolution.x;\n" +
                "\t\tfloat dy= g/iResolution.y;\n" +
                "\t\tfloat x= dx*floor(uv.x/dx);\n" +
                "\t\tfloat y= dy*floor(uv.y/dy);\n" +
                "\n" +
                "\t\tvec2 k = vec2(x,y);\n" +
                "\t\t//vec2 p = cameraAddent + k * cameraOrientation;\n" +
                "\t\treturn bg(k);\n" +
                "\n" +
                "}\n" +
                "\n" +
                "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
                "{\n" +
                "\tvec2 uv =fragCoord/iResolution.xy;\n" +
                "\tvec3 col=pixelate(uv);\n" +
                "    col = degrade(bw(col));\n" +
                "#ifdef DEBUG\n" +
                "    if(uv.x>0.33 && uv.x<0.66) col = bg(uv);\n" +
                "    if(uv.x>0.66) col = bw(bg(uv));\n" +
                "#endif\n" +
                "    if(col==grey){\n" +
                "        uv -= 0.5;\n" +
                "        col.b = 1.0-length(uv.xy);\n" +
                "    }\n" +
                "\tfragColor =vec4(col,1.);\n" +
                "}\n" +
                "void main() {\n" +
                "mainImage(gl_FragColor, vTextureCoord*iResolution.xy);\n" +
                "}");
        context4=context;
    }
    @Override
    protected void onSetUniforms() {
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        timeLocation=GLES20.glGetUniformLocation(program,"iTime");
        touchXLocation=GLES20.glGetUniformLocation(program,"touchX");
        touchYLocation=GLES20.glGetUniformLocation(program,"touchY");

        GLES20.glUniform1f(timeLocation,phase);
        GLES20.glUniform1f(touchXLocation,touchXValue);
        GLES20.glUniform1f(touchYLocation, touchYValue );
        // Example for pixelate: dx = 4/866 ≈ 0.00462, so uv.x 0.01 gives floor(2.16) = 2 and
        // samples at x ≈ 0.00924, the left edge of the third block.
        GLES20.glUniform3fv(resolutionLocation, 1, FloatBuffer.wrap(new float[]{touchXValue,touchYValue,1.0f}));

    }
    @Override
    public void setTime(long millis) {
        // There is no modulo here, so the phase keeps growing with the clock: millis 6000 gives f
        // = 10 and a phase ≈ 3.14159.
        float f = millis/600f;
        float f1 = f * 2.0f * 3.14159f *0.05f;
        Log.d("GlNotebook", "setTime: f = "+f1);
        phase = f1;
    }
    @Override
    public void initProgram() {
        super.initProgram();

    }
    @Override
    public FilterType getFilterType() {
        return FilterType.PIXEL;
    }

    @Override
    public void onTextureBound(int texture) {

    }

}
