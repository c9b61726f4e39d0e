/*
 * Static file-name tables, one LUT array and one thumbnail array per group, picked by FilterShop's
 * lookups. The names are joined onto the server URL base and onto the group's local save folder,
 * so each must match a file name inside that group's download. For every group the two arrays have
 * the same length and list names with the same suffixes in the same order.
 */
package com.prinono.studio.main.FilterShop;

public class FilterShopResource {

    public static String directoryName = "filter_shop";

    /**
     * All LUT names end in .png except two in seasonLutFiles.
     */
    public static String[] portraitBLutFiles = {"filter_lut_portrait_b0.png",
            "filter_lut_portrait_b1.png",
            "filter_lut_portrait_b2.png"
    };

    /**
     * The trailing comma after the last name is allowed in a Java array initializer and adds no
     * element, so this array holds ten names, numbered 01 to 10 with two digits.
     */
    public static String[] portraitMLutFiles = {"filter_lut_portrait_m01.png",
            "filter_lut_portrait_m02.png",
            "filter_lut_portrait_m03.png",
            "filter_lut_portrait_m04.png",
            "filter_lut_portrait_m05.png",
            "filter_lut_portrait_m06.png",
            "filter_lut_portrait_m07.png",
            "filter_lut_portrait_m08.png",
            "filter_lut_portrait_m09.png",
            "filter_lut_portrait_m10.png",
    };

    public static String[] foodieALutFiles = {"filter_lut_foodie_a0.png",
            "filter_lut_foodie_a1.png",
            "filter_lut_foodie_a2.png"
    };

    /**
     * Two entries, the fewest of any group.
     */
    public static String[] seasideALutFiles = {"filter_lut_seaside_a0.png",
            "filter_lut_seaside_a1.png"
    };

    public static String[] stillLifeCLutFiles = {"filter_lut_stilllife_c0.png",
            "filter_lut_stilllife_c1.png",
            "filter_lut_stilllife_c2.png",
            "filter_lut_stilllife_c3.png",
            "filter_lut_stilllife_c4.png",
            "filter_lut_stilllife_c5.png"
    };

    public static String[] architectureMLutFiles = {"filter_lut_architecture_m0.png",
            "filter_lut_architecture_m1.png",
            "filter_lut_architecture_m2.png",
            "filter_lut_architecture_m3.png"
    };

    public static String[] outsideVLutFiles = {"filter_lut_outside_v0.png",
            "filter_lut_outside_v1.png",
            "filter_lut_outside_v2.png"
    };

    /**
     * Eleven names mixing suffix styles and including two .jpg files; getLutFilePaths keeps this
     * order.
     */
    public static String[] seasonLutFiles = {"filter_lut_season_s0.png",
            "filter_lut_season_s1.png",
            "filter_lut_season_s2.png",
            "filter_lut_season_w0.png",
            "filter_lut_season_w1.png",
            "filter_lut_season_w2.png",
            "filter_lut_season_w3.png",
            "filter_lut_season_venus.png",
            "filter_lut_season_warm.png",
            "filter_lut_season_blue.jpg",
            "filter_lut_season_yellow.jpg"

    };

    /**
     * Thumbnail arrays are all JPG and mirror the LUT arrays above entry for entry, so paths from
     * getLutFilePaths and getThumbFilePaths can be paired by index.
     */
    public static String[] portraitBThumbFiles = {"filter_thumb_portrait_b0.jpg",
            "filter_thumb_portrait_b1.jpg",
            "filter_thumb_portrait_b2.jpg"
    };

    /**
     * Ten names with a trailing comma, matching the ten in portraitMLutFiles.
     */
    public static String[] portraitMThumbFiles = {"filter_thumb_portrait_m01.jpg",
            "filter_thumb_portrait_m02.jpg",
            "filter_thumb_portrait_m03.jpg",
            "filter_thumb_portrait_m04.jpg",
            "filter_thumb_portrait_m05.jpg",
            "filter_thumb_portrait_m06.jpg",
            "filter_thumb_portrait_m07.jpg",
            "filter_thumb_portrait_m08.jpg",
            "filter_thumb_portrait_m09.jpg",
            "filter_thumb_portrait_m10.jpg",
    };

    public static String[] foodieAThumbFiles = {"filter_thumb_foodie_a0.jpg",
            "filter_thumb_foodie_a1.jpg",
            "filter_thumb_foodie_a2.jpg"
    };

    public static String[] seasideAThumbFiles = {"filter_thumb_seaside_a0.jpg",
            "filter_thumb_seaside_a1.jpg"
    };

    public static String[] stillLifeCThumbFiles = {"filter_thumb_stilllife_c0.jpg",
            "filter_thumb_stilllife_c1.jpg",
            "filter_thumb_stilllife_c2.jpg",
            "filter_thumb_stilllife_c3.jpg",
            "filter_thumb_stilllife_c4.jpg",
            "filter_thumb_stilllife_c5.jpg"
    };

    public static String[] architectureMThumbFiles = {"filter_thumb_architecture_m0.jpg",
            "filter_thumb_architecture_m1.jpg",
            "filter_thumb_architecture_m2.jpg",
            "filter_thumb_architecture_m3.jpg"
    };

    public static String[] outsideVThumbFiles = {"filter_thumb_outside_v0.jpg",
            "filter_thumb_outside_v1.jpg",
            "filter_thumb_outside_v2.jpg"
    };

    /**
     * Eleven names in the same order as seasonLutFiles, but all .jpg, including those whose LUTs
     * are PNG.
     */
    public static String[] seasonThumbFiles = {"filter_thumb_season_s0.jpg",
            "filter_thumb_season_s1.jpg",
            "filter_thumb_season_s2.jpg",
            "filter_thumb_season_w0.jpg",
            "filter_thumb_season_w1.jpg",
            "filter_thumb_season_w2.jpg",
            "filter_thumb_season_w3.jpg",
            "filter_thumb_season_venus.jpg",
            "filter_thumb_season_warm.jpg",
            "filter_thumb_season_blue.jpg",
            "filter_thumb_season_yellow.jpg"
    };
}
