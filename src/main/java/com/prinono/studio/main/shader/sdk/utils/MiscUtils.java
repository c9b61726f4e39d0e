/*
 * Closes a Closeable without letting an IOException escape; a null argument does nothing, and
 * other exceptions still propagate.
 */
package com.prinono.studio.main.shader.sdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class MiscUtils {

    /**
     * Closes closeable, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
