/*
 * Exact, case-sensitive package name checks; a null argument throws NullPointerException because
 * equals is called on it.
 */
package com.base.common.utils;

public class JudgePackNameUtils {
    private static String cameraXPackageName = "com.camera.x";

    public static boolean isCameraX(String pkgname) {
        return pkgname.equals(cameraXPackageName);
    }

    public static boolean isCameraMix(String pkgname) {
        return pkgname.equals("com.camera.mix.camera");
    }
}
