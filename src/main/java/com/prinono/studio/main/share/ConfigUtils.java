/*
 * Holds process-wide static settings and flags, plus helpers that list installed applications and
 * check the device manufacturer. loadInstalledApps asks the PackageManager for every installed
 * application, keeps those that isIncluded accepts, and wraps each one in an AppInfo holding its
 * icon, label and package name. The static installedApps list is shared state: ShareActivity's
 * background scan empties it and then replaces it with a fresh result. isSaveToCamera reduces to
 * the manufacturer check.
 */
package com.prinono.studio.main.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ConfigUtils {
	public static boolean debugMode = false;
	public static boolean shareEnabled = false;
	public static int maxWidth = 0;
	public static int maxHeight = 0;
	public static String defaultName = "";
	public static boolean autoSave = false;
	public static int quality = 0;

	public static String[] cameraPackages = new String[] {"com.camera.x", "com.camera.s9.camera"};
	public static String[] cameraLabels = new String[] {"Camera X", "S9 Camera"};
	public static int selectedIndex = 0;
	public static ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>();

	public static boolean recording = false;
	public static boolean playing = false;
	public static boolean muted = false;
	public static boolean cropped = false;
	public static boolean flipped = false;
	public static boolean stabilized = false;
	public static boolean trimmed = false;
	public static boolean filtered = false;
	public static boolean watermarked = false;
	public static boolean locked = false;

	/**
	 * Keeps user-installed apps and updated system apps and drops untouched system apps. With
	 * FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP both set, the first test returns true; with
	 * FLAG_SYSTEM alone it returns false; with neither flag set it returns true.
	 */
	public static boolean isIncluded(ApplicationInfo applicationInfo) {
		if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			return true;
		}

		return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}

	public static ArrayList<AppInfo> loadInstalledApps(Context context) {

		final ArrayList<AppInfo> results = new ArrayList<AppInfo>();
		final PackageManager pm = context.getPackageManager();

		pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		// GET_SHARED_LIBRARY_FILES asks the PackageManager to also fill in each entry's
		// sharedLibraryFiles.
		final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES);

		for (final ApplicationInfo packageInfo : packages) {
			// The try sits inside the loop, so a package whose icon or label fails to load is left
			// out and the rest are still listed.
			try {
				if (isIncluded(packageInfo)) {
					AppInfo app = new AppInfo();
					final Drawable icon = packageInfo.loadIcon(pm);
					app.setIcon(icon);
					final String label = packageInfo.loadLabel(pm).toString();
					app.setLabel(label);
					final String pkgName = packageInfo.packageName;
					app.setPackageName(pkgName);
					results.add(app);
				}
			}
			catch (Exception e) {
			}
		}
		return results;
	}

	public static boolean isXiaomiDevice() {
		// This is an exact, case-sensitive match on Build.MANUFACTURER, and calling equals on the
		// literal keeps a null manufacturer from throwing.
		return "Xiaomi".equals(android.os.Build.MANUFACTURER);
	}

	/**
	 * True where videos and GIFs go to DCIM/Camera rather than the camera's own DCIM folder: on
	 * Xiaomi devices, as the other save paths do.
	 */
	public static boolean isSaveToCamera() {
		return isXiaomiDevice();
	}
}
