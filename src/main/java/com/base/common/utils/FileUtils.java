/*
 * Builds output paths for recorded videos under the public DCIM directory and creates missing
 * folders on the way.
 */
package com.base.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    /**
     * mkdirs runs first, so a missing path is created as a directory, and createNewFile is tried
     * only if that fails. Returns true whenever the path exists afterwards, whether as a file or a
     * directory.
     */
    public static boolean ensureFileExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.exists()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * File names come out as Cool_VID_, then date and time digits in this pattern, then .mp4.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public static String getVideoOutputPath(Context context) {
        String path;
        // For one manufacturer value the video goes into DCIM/Camera, whose existence is not
        // checked. Every other device uses getDefaultVideoDir, which creates its folder.
        if ("Xiaomi".equals(android.os.Build.MANUFACTURER)) {
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM) + File.separator + "Camera" + File.separator + "Cool_VID_" + dateFormat.format(new Date()) + ".mp4";
        } else {
            path = getDefaultVideoDir() + File.separator + "Cool_VID_" + dateFormat.format(new Date()) + ".mp4";
        }
        return path;
    }

    public static String getDefaultVideoDir() {
        ensureFileExists(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + File.separator + "CoolVideoEditor");
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + File.separator + "CoolVideoEditor";
    }
}
