/*
 * Smooths and lightens each frame in one pass. The constructor turns a level into a smoothing
 * amount and a lightening amount. onInit looks up their uniforms once PassThroughFilter has linked
 * the program, and onSetUniforms passes both values to the shader before every draw. The shader
 * reads a 5x5 grid of samples around each pixel and weights each one by how close its colour and
 * position are to the centre pixel. It then blends towards that weighted average and moves the
 * result towards white.
 */
package com.prinono.studio.main.filter.beautify;

import android.content.Context;
import android.opengl.GLES20;

import com.prinono.studio.main.filter.base.PassThroughFilter;

/**
 * Beauty level 1 of 5: smooths skin with an edge-preserving (bilateral) blur, which averages
 * neighbours of a similar colour only, so contours stay sharp, and lightens a little. Each level
 * (BeautifyFilterA2 to A5) smooths and lightens more.
 */
public class BeautifyFilterA1 extends PassThroughFilter {
    /**
     * Samples lie two output pixels apart (uTexelSize comes from PassThroughFilter), so the grid
     * spans 9 pixels. Colour weight example: a neighbour 0.1 off in every channel gives dot(d, d)
     * = 0.03 and exp(-0.9) ≈ 0.41. Position weight example: the corner (2, 2) gives exp(-1) ≈
     * 0.37. The centre always counts with weight 1, so the average is never divided by zero.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform vec2 uTexelSize;\n"
            + "uniform float uSmooth;\n"
            + "uniform float uBrighten;\n"
            + "void main() {\n"
            + "    vec4 center = texture2D(sTexture, vTextureCoord);\n"
            + "    vec3 sum = center.rgb;\n"
            + "    float weights = 1.0;\n"
            + "    for (int i = -2; i <= 2; i++) {\n"
            + "        for (int j = -2; j <= 2; j++) {\n"
            + "            if (i == 0 && j == 0) continue;\n"
            + "            vec2 offset = vec2(float(i), float(j)) * uTexelSize * 2.0;\n"
            + "            vec3 c = texture2D(sTexture, vTextureCoord + offset).rgb;\n"
            + "            vec3 d = c - center.rgb;\n"
            + "            float w = exp(-dot(d, d) * 30.0) * exp(-float(i * i + j * j) / 8.0);\n"
            + "            sum += c * w;\n"
            + "            weights += w;\n"
            + "        }\n"
            + "    }\n"
            + "    vec3 result = mix(center.rgb, sum / weights, uSmooth);\n"
            + "    result += uBrighten * (1.0 - result);\n"
            + "    gl_FragColor = vec4(result, center.a);\n"
            + "}\n";

    private final float smoothness;
    private final float brighten;
    private int smoothLocation;
    private int brightenLocation;

    public BeautifyFilterA1(Context context) {
        // Level 1: smoothing 0.2, lightening 0.02.
        this(context, 1);
    }

    /**
     * level 1 to 5: smoothing of level / 5, lightening of level / 50.
     */
    BeautifyFilterA1(Context context, int level) {
        super(context, VERTEX_SHADER, FRAGMENT);
        // Example, level 3: smoothness 0.6 and brighten 0.06, so a smoothed channel of 0.5 becomes
        // 0.5 + 0.06 × 0.5 = 0.53.
        this.smoothness = level / 5.0f;
        this.brighten = level / 50.0f;
    }

    @Override
    protected void onInit() {
        smoothLocation = uniform("uSmooth");
        brightenLocation = uniform("uBrighten");
    }

    @Override
    protected void onSetUniforms() {
        GLES20.glUniform1f(smoothLocation, smoothness);
        GLES20.glUniform1f(brightenLocation, brighten);
    }
}
