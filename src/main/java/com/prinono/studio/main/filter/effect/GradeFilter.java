/*
 * Applies a colour look described by PARAMETER_COUNT values. The constructor copies the array,
 * onInit looks up the seven scalar uniforms and the two colour uniforms after linking, and
 * onSetUniforms uploads all of them before every draw. The shader applies the steps to each pixel
 * in a fixed order. For example, saturation works on the contrast-adjusted colour, and the
 * vignette darkens after fade has lifted the blacks.
 */
package com.prinono.studio.main.filter.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.prinono.studio.main.filter.base.PassThroughFilter;

/**
 * A colour look (the camera's named looks, FilterFactory): brightness, contrast, saturation,
 * warmth, tint, shadow and highlight colours, faded blacks and a vignette, in that order.
 */
public class GradeFilter extends PassThroughFilter {
    public static final int BRIGHTNESS = 0;
    public static final int CONTRAST = 1;
    public static final int SATURATION = 2;
    public static final int WARMTH = 3;
    public static final int TINT = 4;
    public static final int FADE = 5;
    public static final int VIGNETTE = 6;
    /** Three values each: the colour added to the shadows and to the highlights. */
    public static final int SHADOW_COLOR = 7;
    public static final int HIGHLIGHT_COLOR = 10;
    public static final int PARAMETER_COUNT = 13;
    /** The look that changes nothing. */
    public static final float[] NEUTRAL = {0f, 1f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};

    /**
     * Warmth 1 adds 0.1 red and takes 0.1 from blue. Fade maps 0..1 onto uFade..1: with fade 0.25,
     * black becomes 0.25 and 0.5 becomes 0.625. The vignette distance is divided by 0.7071 so a
     * corner is 1. Darkening starts at 0.4 and reaches uVignette at the corner.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform float uBrightness;\n"
            + "uniform float uContrast;\n"
            + "uniform float uSaturation;\n"
            + "uniform float uWarmth;\n"
            + "uniform float uTint;\n"
            + "uniform float uFade;\n"
            + "uniform float uVignette;\n"
            + "uniform vec3 uShadowColor;\n"
            + "uniform vec3 uHighlightColor;\n"
            + "const vec3 luma = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
            + "    vec3 c = color.rgb + uBrightness;\n"
            + "    c = (c - 0.5) * uContrast + 0.5;\n"
            + "    float y = dot(c, luma);\n"
            + "    c = mix(vec3(y), c, uSaturation);\n"
            + "    c += vec3(uWarmth, uTint, -uWarmth) * 0.1;\n"
            + "    c += (uShadowColor * (1.0 - y) + uHighlightColor * y) * 0.15;\n"
            + "    c = mix(vec3(uFade), vec3(1.0), clamp(c, 0.0, 1.0));\n"
            + "    float d = distance(vTextureCoord, vec2(0.5)) / 0.7071;\n"
            + "    c *= 1.0 - uVignette * smoothstep(0.4, 1.0, d);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}\n";
    /**
     * Must keep the order of indices 0 to 6, because onSetUniforms uploads parameters[i] to the
     * i-th name.
     */
    private static final String[] UNIFORMS = {"uBrightness", "uContrast", "uSaturation", "uWarmth",
            "uTint", "uFade", "uVignette"};

    private final float[] parameters;
    private final int[] locations = new int[UNIFORMS.length];
    private int shadowLocation;
    private int highlightLocation;

    /**
     * parameters: PARAMETER_COUNT values, laid out as the constants above say.
     */
    public GradeFilter(Context context, float[] parameters) {
        super(context, VERTEX_SHADER, FRAGMENT);
        // The copy means later changes to the caller's array do not reach the filter. The array
        // needs at least 13 values, since onSetUniforms reads up to index HIGHLIGHT_COLOR + 2 =
        // 12.
        this.parameters = parameters.clone();
    }

    public float[] getParameters() {
        // Returns a copy, so callers cannot change the look of a filter already built.
        return parameters.clone();
    }

    @Override
    protected void onInit() {
        for (int i = 0; i < UNIFORMS.length; i++) {
            locations[i] = uniform(UNIFORMS[i]);
        }
        shadowLocation = uniform("uShadowColor");
        highlightLocation = uniform("uHighlightColor");
    }

    @Override
    protected void onSetUniforms() {
        for (int i = 0; i < UNIFORMS.length; i++) {
            GLES20.glUniform1f(locations[i], parameters[i]);
        }
        GLES20.glUniform3f(shadowLocation, parameters[SHADOW_COLOR], parameters[SHADOW_COLOR + 1],
                parameters[SHADOW_COLOR + 2]);
        GLES20.glUniform3f(highlightLocation, parameters[HIGHLIGHT_COLOR], parameters[HIGHLIGHT_COLOR + 1],
                parameters[HIGHLIGHT_COLOR + 2]);
    }
}
