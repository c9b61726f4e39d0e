/*
 * Each constant names one filter kind; createGlFilter matches a saved name against every constant
 * name and builds a fresh filter for the match, passing a Context only to the constructors that
 * take one. Names that match nothing end in the default branch, which picks a look-up-table filter
 * or the plain GlFilter.
 */
package com.filter.more.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.filter.more.artFilter.GlRGBGradientFilter;
import com.filter.more.artFilter.GlSketchFilter;
import com.util.AssetsUtils;

/**
 * The kinds of editor filters. A filter's saved name is the name of its constant.
 */
public enum FilterType {
    DEFAULT,
    BRIGHTNESS,
    CONTRAST,
    SATURATION,
    HIGHLIGHT,
    SHADOWS,
    HUE,
    HAZE,
    SHARPEN,
    VIGNETTE,
    WHITE_BALANCE,
    ARTIFACT,
    BADTV3,
    CIRCLES1,
    COLORIZE,
    HOTLINE,
    LEGO,
    MONEY,
    NEURALNET,
    PIXEL,
    PLAZA,
    PSYCHEDILC,
    SNOWY,
    SNOWY2,
    SNOWY4,
    SOBEL,
    RGB_GRADIENT,
    SKETCH,
    IMAGE_TYPE_VIDEO;

    /**
     * Builds a new filter for a saved filter name. A name that is no constant (or null) is a colour
     * filter: its look-up table is the asset at path (GlLookUpTableFilter); without a table that
     * can be read it gives the pass-through DEFAULT filter.
     */
    public static GlFilter createGlFilter(String name, String path, Context context) {
        // Null and unknown names stay DEFAULT; the name "DEFAULT" itself reaches the same branch.
        FilterType type = DEFAULT;
        // The comparison is exact and case-sensitive; enum names are unique, so at most one
        // constant matches, and a null name never does.
        for (FilterType value : values()) {
            if (value.name().equals(name)) {
                type = value;
            }
        }
        // Every branch constructs a new object, so two calls never share filter state.
        switch (type) {
            case BRIGHTNESS:
                return new GlBrightnessFilter();
            case CONTRAST:
                return new GlContrastFilter();
            case SATURATION:
                return new GlSaturationFilter();
            case HIGHLIGHT:
                return new GlHightLightFilter();
            case SHADOWS:
                return new GlShadowFilter();
            case HUE:
                return new GlHueFilter();
            case HAZE:
                return new GlHazeFilter();
            case SHARPEN:
                return new GlSharpenFilter();
            case VIGNETTE:
                return new GlVignetteFilter();
            case WHITE_BALANCE:
                return new GlWhiteBalanceFilter();
            case ARTIFACT:
                return new GlArtifactsFilter();
            case BADTV3:
                return new GlBadTv3Filter();
            case CIRCLES1:
                return new GlCircle1Filter();
            case COLORIZE:
                return new GlColorizeFilter();
            case HOTLINE:
                return new GlHotLineFilter();
            case LEGO:
                return new GlLegoFilter();
            case MONEY:
                return new GlMoneyFilter();
            case NEURALNET:
                return new GlNeuralNetFilter();
            case PIXEL:
                return new GlPixelFilter(context);
            case PLAZA:
                return new GlPlazaFilter();
            case PSYCHEDILC:
                return new GlPsychedlicFilter();
            case SNOWY:
                return new GlSnowyFilter();
            case SNOWY2:
                return new GlSnowy2Filter();
            case SNOWY4:
                return new GlSnowy4Filter();
            case SOBEL:
                return new GlSobelFilterGroup();
            case RGB_GRADIENT:
                return new GlRGBGradientFilter(context);
            case SKETCH:
                return new GlSketchFilter(context);
            case IMAGE_TYPE_VIDEO:
                return new ImageTypeVideoFilter();
            // Reached by DEFAULT and by every unmatched name.
            default:
                // A null or empty path skips the asset read; a load that yields null also falls
                // back.
                Bitmap table = path == null || path.isEmpty() ? null : AssetsUtils.loadBitmap(context, path, null);
                // E.g. an unknown name with a readable table at path gives a GlLookUpTableFilter
                // on that bitmap; the same name with a null path gives GlFilter.
                return table != null ? new GlLookUpTableFilter(table) : new GlFilter();
        }
    }
}
