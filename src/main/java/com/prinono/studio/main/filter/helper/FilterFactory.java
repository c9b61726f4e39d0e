/*
 * Turns a FilterType into a new filter and calls no init on it. createFilter first asks
 * lookParameters whether the type is a colour look; if so, it builds a GradeFilter from the
 * returned values. Otherwise a switch maps each effect type to an EffectFilter with the matching
 * shader constant and the vignette type to a VignetteFilter. Every other type gets a
 * PassThroughFilter. Look values come from the FAMILIES table, filled once by the static block,
 * and are scaled by the level number at the end of the type's name.
 */
package com.prinono.studio.main.filter.helper;

import android.content.Context;

import com.prinono.studio.main.filter.base.AbsFilter;
import com.prinono.studio.main.filter.base.PassThroughFilter;
import com.prinono.studio.main.filter.effect.EffectFilter;
import com.prinono.studio.main.filter.effect.GradeFilter;
import com.prinono.studio.main.filter.effect.mx.VignetteFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the filter of a FilterType: a look is a GradeFilter, an effect an EffectFilter (the
 * vignette a VignetteFilter); no filter, the store entry and the downloaded filters (which
 * GLRender draws with LutFilter from their file) pass the picture through.
 */
public class FilterFactory {
    /**
     * Each look family at full strength (level 3), as GradeFilter parameters: brightness,
     * contrast, saturation, warmth, tint, fade, vignette, shadow colour, highlight colour.
     */
    private static final Map<String, float[]> FAMILIES = new HashMap<String, float[]>();
    /**
     * A single fixed look that no level scales: contrast 0.95, saturation 0.8, warmth −0.4, fade
     * 0.08, vignette 0.15, and a blue-green shadow colour (0, 0.05, 0.1).
     */
    private static final float[] OSLO = {0f, 0.95f, 0.8f, -0.4f, 0f, 0.08f, 0.15f, 0f, 0.05f, 0.1f, 0f, 0f, 0f};

    static {
        // The key must equal the part of the enum name before its last underscore (WARM for
        // WARM_2). Each entry needs PARAMETER_COUNT values, because lookParameters reads full[i]
        // up to index 12.
        family("WARM", 0f, 1f, 1.1f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        family("COOL", 0f, 1f, 0.95f, -1f, -0.2f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        family("VINTAGE", 0f, 0.9f, 0.7f, 0.6f, 0f, 0.15f, 0.3f, 0.2f, 0.1f, -0.1f, 0f, 0f, 0f);
        family("FADE", 0f, 0.85f, 0.8f, 0f, 0f, 0.25f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        family("VIVID", 0f, 1.2f, 1.6f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        family("MATTE", 0f, 0.9f, 0.9f, 0f, 0f, 0.2f, 0f, 0f, 0.05f, 0.1f, 0f, 0f, 0f);
        family("MONO", 0f, 1.2f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        family("CINEMA", 0f, 1.15f, 1f, 0f, 0f, 0f, 0.1f, -0.3f, 0.1f, 0.4f, 0.4f, 0.1f, -0.3f);
        family("PASTEL", 0.08f, 1f, 0.6f, 0f, 0f, 0.1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        family("SUNSET", 0f, 1f, 1.15f, 1.5f, 0f, 0f, 0f, 0f, 0f, 0f, 0.4f, 0.1f, -0.1f);
        family("FOREST", 0f, 1f, 1.1f, 0f, 0.8f, 0f, 0f, -0.1f, 0.2f, 0f, 0f, 0f, 0f);
        family("OCEAN", 0f, 1f, 1.1f, -1.2f, 0f, 0f, 0f, 0f, 0.1f, 0.3f, 0f, 0f, 0f);
        family("ROSE", 0f, 1f, 1f, 0f, -0.8f, 0f, 0f, 0f, 0f, 0f, 0.3f, 0f, 0.15f);
        family("GOLD", 0f, 1.1f, 1f, 0.8f, 0f, 0f, 0f, 0f, 0f, 0f, 0.4f, 0.3f, 0f);
        family("LOMO", 0f, 1.3f, 1.3f, 0f, 0f, 0f, 0.6f, 0f, 0f, 0f, 0f, 0f, 0f);
        family("POLAROID", 0f, 0.9f, 1f, 0.4f, 0.2f, 0.1f, 0f, 0f, 0.1f, 0.15f, 0f, 0f, 0f);
        family("CHROME", 0f, 1.25f, 1.2f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.1f);
        family("AUTUMN", 0f, 1f, 1.2f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0.3f, 0.15f, -0.2f);
        family("SPRING", 0.05f, 1f, 1.2f, 0f, 0.4f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        family("WINTER", 0.05f, 1f, 0.7f, -0.8f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        family("NEON", 0f, 1.2f, 1.8f, 0f, -0.4f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
    }

    /**
     * The varargs array is stored as is; lookParameters only reads it.
     */
    private static void family(String name, float... parameters) {
        FAMILIES.put(name, parameters);
    }

    public static AbsFilter createFilter(FilterType type, Context context) {
        // Looks are settled before the switch, so a look type never reaches a case.
        float[] look = lookParameters(type);
        if (look != null) {
            return new GradeFilter(context, look);
        }
        switch (type) {
            case VIGNETTE_FILTER:
                return new VignetteFilter(context);
            case GRAYSCALE:
                return new EffectFilter(context, EffectFilter.GRAYSCALE);
            case SEPIA:
                return new EffectFilter(context, EffectFilter.SEPIA);
            case INVERT:
                return new EffectFilter(context, EffectFilter.INVERT);
            case POSTERIZE:
                return new EffectFilter(context, EffectFilter.POSTERIZE);
            case PIXELATE:
                return new EffectFilter(context, EffectFilter.PIXELATE);
            case EMBOSS:
                return new EffectFilter(context, EffectFilter.EMBOSS);
            case SKETCH:
                return new EffectFilter(context, EffectFilter.SKETCH);
            case TOON:
                return new EffectFilter(context, EffectFilter.TOON);
            case EDGE_DETECT:
                return new EffectFilter(context, EffectFilter.EDGE_DETECT);
            case HALFTONE:
                return new EffectFilter(context, EffectFilter.HALFTONE);
            case CROSSHATCH:
                return new EffectFilter(context, EffectFilter.CROSSHATCH);
            case SWIRL:
                return new EffectFilter(context, EffectFilter.SWIRL);
            case BULGE:
                return new EffectFilter(context, EffectFilter.BULGE);
            case PINCH:
                return new EffectFilter(context, EffectFilter.PINCH);
            case MIRROR:
                return new EffectFilter(context, EffectFilter.MIRROR);
            case SOLARIZE:
                return new EffectFilter(context, EffectFilter.SOLARIZE);
            case THERMAL:
                return new EffectFilter(context, EffectFilter.THERMAL);
            case NIGHT_VISION:
                return new EffectFilter(context, EffectFilter.NIGHT_VISION);
            case XRAY:
                return new EffectFilter(context, EffectFilter.XRAY);
            case RGB_SPLIT:
                return new EffectFilter(context, EffectFilter.RGB_SPLIT);
            case SCANLINES:
                return new EffectFilter(context, EffectFilter.SCANLINES);
            case FILM_GRAIN:
                return new EffectFilter(context, EffectFilter.FILM_GRAIN);
            case SHARPEN:
                return new EffectFilter(context, EffectFilter.SHARPEN);
            case GLOW:
                return new EffectFilter(context, EffectFilter.GLOW);
            case DUOTONE:
                return new EffectFilter(context, EffectFilter.DUOTONE);
            case KALEIDOSCOPE:
                return new EffectFilter(context, EffectFilter.KALEIDOSCOPE);
            case BLUR:
                return new EffectFilter(context, EffectFilter.BLUR);
            case HAZE:
                return new EffectFilter(context, EffectFilter.HAZE);
            // Reached by every type that is neither a look nor one of the cases above.
            default:
                return new PassThroughFilter(context);
        }
    }

    /**
     * The GradeFilter parameters of a look (OSLO, or FAMILY_LEVEL: level 1 to 3 goes a third, two
     * thirds or all the way from the neutral look to the family's); null for any other type.
     */
    private static float[] lookParameters(FilterType type) {
        // Returns the shared array itself; GradeFilter's constructor copies it, so no filter can
        // change OSLO.
        if (type == FilterType.OSLO) {
            return OSLO;
        }
        // A type with a pack never counts as a look, whatever its name, and goes on to the switch.
        if (type.pack != null) {
            return null;
        }
        String name = type.name();
        // lastIndexOf splits off only the trailing part. Example: "VINTAGE_2" gives "VINTAGE" and
        // "2".
        int split = name.lastIndexOf('_');
        if (split < 0) {
            return null;
        }
        // Effect names split as well, but their prefixes are not families. EDGE_DETECT gives EDGE,
        // and NIGHT_VISION gives NIGHT, so both return null here.
        float[] full = FAMILIES.get(name.substring(0, split));
        if (full == null) {
            return null;
        }
        // Only reached for a family prefix; the suffix must be an integer, or parseInt throws
        // NumberFormatException. Example: level 2 gives strength 0.667.
        float strength = Integer.parseInt(name.substring(split + 1)) / 3.0f;
        float[] parameters = new float[GradeFilter.PARAMETER_COUNT];
        // Moves each value from the neutral look towards the family's. Example, WARM_1: warmth 0 +
        // (1 − 0) / 3 = 0.333 and saturation 1 + (1.1 − 1) / 3 = 1.033.
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = GradeFilter.NEUTRAL[i] + (full[i] - GradeFilter.NEUTRAL[i]) * strength;
        }
        return parameters;
    }
}
