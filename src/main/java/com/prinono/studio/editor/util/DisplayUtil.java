/*
 * Every dp conversion ends in one of the two dip2px forms; the other names differ only in name or
 * argument type. Adding 0.5 before the int cast rounds to the nearest pixel for non-negative
 * values. For example, 10dp at density 2.625 gives 26.25 + 0.5, which becomes 26.
 */
package com.prinono.studio.editor.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp, sp and px conversions, rounded to whole pixels. The forms without a Context use the
 * system's display metrics.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses the system's metrics, not those of any particular Context.
     */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The int forms cast to float and defer to the float forms.
     */
    public static int dip2px(int dp) {
        return dip2px((float) dp);
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int dipToPx(float dp) {
        return dip2px(dp);
    }

    public static int px2dip(Context context, float px) {
        // The inverse conversion: 27px at density 2.625 gives 10.29 + 0.5, which becomes 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return px2dip(context, px);
    }

    public static int pxToDp(Context context, float px) {
        return px2dip(context, px);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale: 14sp at a scaledDensity of 3 gives 42px.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
