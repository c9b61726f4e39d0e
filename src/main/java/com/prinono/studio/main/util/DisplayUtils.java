package com.prinono.studio.main.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp to pixels at the screen's density, rounded: 2.3 dp at density 3 gives 7.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
