/*
 * Holds global static switches and a log tag shared across the filter code.
 */
package com.prinono.studio.main.shader.openglfilter.common;

public class FilterCompat {
	/**
	 * 是否开启FilterCompat
	 */
	public static boolean enabled = true;

	public static boolean microphone;

	public static String logTag;
}
