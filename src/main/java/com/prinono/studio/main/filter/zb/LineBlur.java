package com.prinono.studio.main.filter.zb;

import android.content.Context;
import android.opengl.GLES20;

import com.prinono.studio.main.filter.base.PassThroughFilter;

/**
 * Linear tilt-shift: a horizontal band through the centre stays sharp and the picture blurs
 * above and below it, the more the farther away. Centre in texture units, y upwards; size is the
 * band's full height as a share of the picture's height.
 */
public class LineBlur extends PassThroughFilter {
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform vec2 uTexelSize;\n"
            + "uniform vec2 uCenter;\n"
            + "uniform float uBlurSize;\n"
            + "void main() {\n"
            + "    float dist = abs(vTextureCoord.y - uCenter.y);\n"
            + "    float halfBand = uBlurSize * 0.5;\n"
            + "    float amount = clamp((dist - halfBand) / max(halfBand, 0.05), 0.0, 1.0);\n"
            + "    vec2 stepSize = uTexelSize * 6.0 * amount;\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    for (int i = -2; i <= 2; i++) {\n"
            + "        for (int j = -2; j <= 2; j++) {\n"
            + "            sum += texture2D(sTexture, vTextureCoord + vec2(float(i), float(j)) * stepSize);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = sum / 25.0;\n"
            + "}\n";

    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float blurSize = 0.4f;
    private int centerLocation;
    private int blurSizeLocation;

    public LineBlur(Context context) {
        this(context, FRAGMENT);
    }

    /** Another blur around the same centre and size (uCenter, uBlurSize). */
    protected LineBlur(Context context, String fragment) {
        super(context, VERTEX_SHADER, fragment);
    }

    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public void setBlurSize(float size) {
        blurSize = size;
    }

    @Override
    protected void onInit() {
        centerLocation = uniform("uCenter");
        blurSizeLocation = uniform("uBlurSize");
    }

    @Override
    protected void onSetUniforms() {
        GLES20.glUniform2f(centerLocation, centerX, centerY);
        GLES20.glUniform1f(blurSizeLocation, blurSize);
    }
}
