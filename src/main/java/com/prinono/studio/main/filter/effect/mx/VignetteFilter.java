/*
 * Darkens pixels by their distance from the frame centre. setStrength may be called at any time,
 * and the new value reaches the shader at the next draw through onSetUniforms.
 */
package com.prinono.studio.main.filter.effect.mx;

import android.content.Context;
import android.opengl.GLES20;

import com.prinono.studio.main.filter.base.PassThroughFilter;

/**
 * Darkens the picture towards its corners. strength 0 leaves it as it is, 1 turns the corners
 * black; the middle stays untouched either way.
 */
public class VignetteFilter extends PassThroughFilter {
    /**
     * Distance is scaled so a corner is 1. Shading begins at 0.35 and eases up to full strength at
     * the corner. Example: with the default strength 0.6, a corner pixel keeps 40 % of its
     * brightness.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform float uStrength;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
            + "    float d = distance(vTextureCoord, vec2(0.5)) / 0.7071;\n"
            + "    float shade = uStrength * smoothstep(0.35, 1.0, d);\n"
            + "    gl_FragColor = vec4(color.rgb * (1.0 - shade), color.a);\n"
            + "}\n";

    private float strength = 0.6f;
    private int strengthLocation;

    public VignetteFilter(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT);
    }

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
