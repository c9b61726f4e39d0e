/*
 * Holds one installed app's package name, icon and label; the share screen scans a list of these
 * for known package names.
 */
package com.base.common;

import android.graphics.drawable.Drawable;

public class AppInfo {

	public String packageName;
	public Drawable icon;
	public String label;


	
	public void setIcon(Drawable icon){
		this.icon = icon;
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
