package com.prinono.studio.main.util;

import android.os.SystemClock;

public class ButtonUtils {
    /**
     * Two clicks on the same view closer together than this count as one.
     */
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;
    private static int lastViewId = -1;

    /**
     * True when the view with this id was clicked less than 500 ms ago. A click on another view
     * never counts as a double click, and every call records its time.
     */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = viewId == lastViewId && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }

    /**
     * Returns false for every argument, null included, without reading it.
     */
    public static boolean isBlocked(String packageName) {
        return false;
    }

    /**
     * Returns false for every argument, null included, without reading it.
     */
    public static boolean shouldBlock(String appState) {
        return false;
    }
}
