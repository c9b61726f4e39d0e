/*
 * Plain holder for one installed application's icon, display label and package name, built by the
 * installed-app scan and read back by package name.
 */
package com.prinono.studio.main.share;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public Drawable icon;
	public String label;
	public String packageName;

	public void setIcon(Drawable drawable) {
		this.icon = drawable;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
