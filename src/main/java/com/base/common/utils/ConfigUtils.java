/*
 * Holds app-wide settings as public static fields that any code can read or write, and lists the
 * installed apps a user would see. getInstalledApps filters the package manager's application list
 * through isUserVisibleApp. It wraps each kept entry in an AppInfo with icon, label and package
 * name.
 */
package com.base.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.base.common.AppInfo;
import com.base.common.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigUtils {
    public static String channelName = "";

    /**
     * packageNames, appNames and appIcons are parallel arrays: index 0 in each describes the same
     * app, and likewise index 1.
     */
    public static String[] packageNames = {"com.camera.x", "com.camera.s9.camera"};

    public static String[] appNames = {"Camera X","S9 Camera"};
    public static int[] appIcons = {R.drawable.product_icon_camera_x,R.drawable.product_icon_s9_camera};
    public static int selectedIndex = 0;
    public static ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();

    public static int versionType;
    public static int versionCode;

    public static boolean isAdEnabled = false;
    public static boolean isCrashReportEnabled = false;
    public static boolean isTrackingEnabled = false;
    public static boolean isPremiumUser = false;
    public static boolean isFirstLaunch = false;
    public static boolean isNightMode = false;
    public static boolean isDebugMode = false;
    public static boolean isRated = false;
    public static boolean isPermissionGranted = false;
    public static boolean isUpdateAvailable = false;

    public static boolean isFeatureOneEnabled;
    public static boolean isFeatureTwoEnabled;
    public static boolean isFeatureThreeEnabled;
    public static int sessionCount;

    public static Application application;

    /**
     * An updated system app counts as visible even though FLAG_SYSTEM is also set; otherwise only
     * apps without FLAG_SYSTEM count. For example, a preinstalled app the user updated returns
     * true, a preinstalled app never updated returns false, and a downloaded app returns true.
     */
    public static boolean isUserVisibleApp(ApplicationInfo appInfo) {
        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        }
        return (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM)) == 0;
    }
    public static ArrayList<AppInfo> getInstalledApps(Context context){

        PackageManager packageManager =context.getPackageManager();

        ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>();
        packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES);
        // An app whose icon or label fails to load is skipped rather than ending the scan. The
        // result is a new list; the static appInfos field is not filled here.
        for (ApplicationInfo appInfo : apps) {
            try {
                if (isUserVisibleApp(appInfo)) {
                    AppInfo app = new AppInfo();
                    app.setIcon(appInfo.loadIcon(packageManager));
                    app.setLabel(appInfo.loadLabel(packageManager).toString());
                    app.setPackageName(appInfo.packageName);
                    installedApps.add(app);
                }
            } catch (Exception ex) {
                // Ignored
            }
        }
        return installedApps;
    }
}
