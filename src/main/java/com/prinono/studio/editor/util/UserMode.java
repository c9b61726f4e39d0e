/*
 * Static, mutable mode flags shared by every caller in the process.
 */
package com.prinono.studio.editor.util;

public class UserMode {

    public static boolean isTrialMode = false;

    public static boolean isProMode = false;

    public static int mode = 1;
}
