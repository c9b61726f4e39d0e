package com.filter.mp4compose.utils;

import android.os.Build;

/**
 * Where the export puts its videos.
 */
public class ConfigUtils {

    /**
     * True where exports go to DCIM/Camera rather than the editor's own DCIM folder: on Xiaomi
     * devices, as the editor's other save paths do.
     */
    public static boolean isSaveToCamera() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }
}
