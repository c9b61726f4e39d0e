package com.prinono.studio.main.filter.helper;

/**
 * The camera's filters. The first 95 are built in, in the order of the filter list: the store
 * entry, the first look, no filter, the looks (21 families in three strengths), then the effects.
 * The rest are the filters of the packs that the filter shop downloads (look-up tables), one per
 * table of FilterShopResource, in the same order.
 */
public enum FilterType {
    STORE, OSLO, NONE, WARM_1, WARM_2, WARM_3, COOL_1, COOL_2, COOL_3, VINTAGE_1, VINTAGE_2,
    VINTAGE_3, FADE_1, FADE_2, FADE_3, VIVID_1, VIVID_2, VIVID_3, MATTE_1, MATTE_2, MATTE_3,
    MONO_1, MONO_2, MONO_3, CINEMA_1, CINEMA_2, CINEMA_3, PASTEL_1, PASTEL_2, PASTEL_3, SUNSET_1,
    SUNSET_2, SUNSET_3, FOREST_1, FOREST_2, FOREST_3, OCEAN_1, OCEAN_2, OCEAN_3, ROSE_1, ROSE_2,
    ROSE_3, GOLD_1, GOLD_2, GOLD_3, LOMO_1, LOMO_2, LOMO_3, POLAROID_1, POLAROID_2, POLAROID_3,
    CHROME_1, CHROME_2, CHROME_3, AUTUMN_1, AUTUMN_2, AUTUMN_3, SPRING_1, SPRING_2, SPRING_3,
    WINTER_1, WINTER_2, WINTER_3, NEON_1, NEON_2, NEON_3, GRAYSCALE, SEPIA, INVERT, POSTERIZE,
    PIXELATE, EMBOSS, SKETCH, TOON, EDGE_DETECT, HALFTONE, CROSSHATCH, SWIRL, BULGE, PINCH, MIRROR,
    SOLARIZE, THERMAL, NIGHT_VISION, XRAY, RGB_SPLIT, SCANLINES, FILM_GRAIN, SHARPEN, GLOW,
    DUOTONE, VIGNETTE_FILTER, KALEIDOSCOPE, BLUR, HAZE,
    PORTRAIT_B_0("portrait_b"), PORTRAIT_B_1("portrait_b"), PORTRAIT_B_2("portrait_b"),
    PORTRAIT_M_01("portrait_m"), PORTRAIT_M_02("portrait_m"), PORTRAIT_M_03("portrait_m"),
    PORTRAIT_M_04("portrait_m"), PORTRAIT_M_05("portrait_m"), PORTRAIT_M_06("portrait_m"),
    PORTRAIT_M_07("portrait_m"), PORTRAIT_M_08("portrait_m"), PORTRAIT_M_09("portrait_m"),
    PORTRAIT_M_10("portrait_m"), FOODIE_A_0("foodie_a"), FOODIE_A_1("foodie_a"),
    FOODIE_A_2("foodie_a"), SEASIDE_A_0("seaside_a"), SEASIDE_A_1("seaside_a"),
    STILLLIFE_C_0("stilllife_c"), STILLLIFE_C_1("stilllife_c"), STILLLIFE_C_2("stilllife_c"),
    STILLLIFE_C_3("stilllife_c"), STILLLIFE_C_4("stilllife_c"), STILLLIFE_C_5("stilllife_c"),
    ARCHITECTURE_M_0("architecture_m"), ARCHITECTURE_M_1("architecture_m"),
    ARCHITECTURE_M_2("architecture_m"), ARCHITECTURE_M_3("architecture_m"),
    OUTSIDE_V_0("outside_v"), OUTSIDE_V_1("outside_v"), OUTSIDE_V_2("outside_v"),
    SEASON_S0("season"), SEASON_S1("season"), SEASON_S2("season"), SEASON_W0("season"),
    SEASON_W1("season"), SEASON_W2("season"), SEASON_W3("season"), SEASON_VENUS("season"),
    SEASON_WARM("season"), SEASON_BLUE("season"), SEASON_YELLOW("season");

    /**
     * The filter shop pack (FilterShop.FilterGroupLocalDirectory) of a downloaded filter; null for
     * the built-in ones.
     */
    final String pack;

    FilterType() {
        this(null);
    }

    FilterType(String pack) {
        this.pack = pack;
    }
}
