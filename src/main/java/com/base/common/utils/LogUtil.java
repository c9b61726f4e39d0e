/*
 * Debug logging switched by the static enabled flag, which starts false.
 */
package com.base.common.utils;

import android.util.Log;

public class LogUtil {
    public static boolean enabled;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
