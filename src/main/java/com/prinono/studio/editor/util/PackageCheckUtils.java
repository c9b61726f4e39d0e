/*
 * Holds four expected-hash strings and a package check, isPackageValid, which returns true for any
 * argument.
 */
package com.prinono.studio.editor.util;

import java.util.Random;

public class PackageCheckUtils {
    public static String expectedHashOne = "K+X6HI6WVDI=";
    public static String expectedHashTwo = "PRrqie+QUmQ=";
    public static String expectedHashThree = "WU4mSrnoCZ4=";
    public static String expectedHashFour = "wCMJKn8nfP0=";

    private static Random random = new Random();

    public static boolean isPackageValid(String context) {
        return true;
    }
}
