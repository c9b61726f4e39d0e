package com.prinono.studio.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * Set by setupScreen when it hides the navigation bar.
     */
    public static boolean navigationBarHidden;
    /**
     * The camera stores isNavigationBarVisible here each time it gains focus.
     */
    public static boolean navigationBarVisible;

    /**
     * Screens at least this much taller than wide (18:9 and up) count as full-screen devices.
     */
    private static final float FULL_SCREEN_RATIO = 1.97f;

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * True when the display is larger than the area the app gets: the difference is a navigation
     * bar.
     */
    public static boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        Point size = new Point();
        display.getRealSize(realSize);
        display.getSize(size);
        return realSize.y > size.y || realSize.x > size.x;
    }

    /**
     * True while the activity's window hides the status bar.
     */
    public static boolean isFullScreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * True for displays of 18:9 and taller.
     */
    public static boolean isFullScreenDevice(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && longSide / shortSide >= FULL_SCREEN_RATIO;
    }

    /**
     * True when the window's navigation bar background is laid out and shown.
     */
    public static boolean isNavigationBarVisible(Activity activity) {
        View navigationBar = activity.findViewById(android.R.id.navigationBarBackground);
        return navigationBar != null && navigationBar.getVisibility() == View.VISIBLE
                && navigationBar.getHeight() > 0;
    }

    /**
     * Before the content view of the default (16:9) layout: the window goes full screen, and a
     * navigation bar, when there is one, is hidden until the user swipes it in.
     */
    public static void setupScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (hasNavigationBar(activity)) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            navigationBarHidden = true;
        } else {
            navigationBarHidden = false;
        }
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
    public static boolean shouldBlock(String packageName) {
        return false;
    }

    /**
     * Returns false for every argument, null included, without reading it.
     */
    public static boolean isScreenLocked(String packageName) {
        return false;
    }

    /**
     * Returns false for every argument, null included, without reading it.
     */
    public static boolean isBusy(Context context) {
        return false;
    }
}
