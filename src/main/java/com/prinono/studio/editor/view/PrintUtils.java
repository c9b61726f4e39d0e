/*
 * Prints an object to standard output, unless the shared enabled flag has been set to false.
 */
package com.prinono.studio.editor.view;

/**
 * 控制台输出
 */
public class PrintUtils {
    public static boolean enabled = true;

    public static void print(Object paramObject) {
        if (!enabled)
            return;
        System.out.println(paramObject == null ? null : paramObject);
    }
}
