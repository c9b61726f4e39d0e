/*
 * Tints each pixel in a fragment shader by a strength that setStrength only stores; onInit looks
 * up the uStrength location once, and onSetUniforms uploads whatever value was stored last.
 */
package com.prinono.studio.main.filter.wb;

import android.content.Context;
import android.opengl.GLES20;

import com.prinono.studio.main.filter.base.PassThroughFilter;

/**
 * Colour temperature: a positive strength warms the picture (towards orange), a negative one
 * cools it (towards blue), 0 leaves it; brightness is kept. The camera's slider gives -0.3 to
 * 0.6.
 */
public class WhiteBalanceFilter extends PassThroughFilter {
    /**
     * Adding back the brightness of color minus shifted undoes the tint's change in brightness:
     * for grey 0.5 and strength 0.4 the tint gives (0.6, 0.52, 0.4), which is 0.030 brighter, so
     * each channel drops by 0.030 to about (0.570, 0.490, 0.370).
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform float uStrength;\n"
            + "const vec3 luma = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
            + "    vec3 shifted = color.rgb + vec3(0.25, 0.05, -0.25) * uStrength;\n"
            + "    shifted += dot(color.rgb - shifted, luma);\n"
            + "    gl_FragColor = vec4(clamp(shifted, 0.0, 1.0), color.a);\n"
            + "}\n";

    private float strength;
    private int strengthLocation;

    public WhiteBalanceFilter(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT);
    }

    /**
     * Takes effect only when onSetUniforms next runs.
     */
    public void setStrength(float strength) {
        this.strength = strength;
    }

    @Override
    protected void onInit() {
        strengthLocation = uniform("uStrength");
    }

    @Override
    protected void onSetUniforms() {
        GLES20.glUniform1f(strengthLocation, strength);
    }
}
