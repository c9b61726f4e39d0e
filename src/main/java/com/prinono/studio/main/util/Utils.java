/*
 * Math and display helpers: clamping a float, dp-to-pixel conversion through DisplayUtils, and the
 * screen's pixel width and height from the context's display metrics.
 */
package com.prinono.studio.main.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {

    /**
     * value held within min..max.
     */
    public static float clamp(float value, float min, float max) {
        // If min exceeds max, min wins: clamp(5, 3, 1) gives 3.
        return Math.max(min, Math.min(max, value));
    }

    public static int dp2px(Context context, int dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
