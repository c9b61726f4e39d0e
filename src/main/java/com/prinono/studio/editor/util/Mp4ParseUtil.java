/*
 * Holds a static FileChannel shared within the package and closes it on request, ignoring any
 * error from close.
 */
package com.prinono.studio.editor.util;

import java.nio.channels.FileChannel;

public class Mp4ParseUtil {
    static FileChannel channel;
    public static String TAG = "Mp4ParseUtil";

    public static void closeChannel() {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (Exception e) {

        }
    }
}
