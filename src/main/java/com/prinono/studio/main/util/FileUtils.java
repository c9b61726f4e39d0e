/*
 * Static helpers for files on the device: copying a bundled asset to a path once, building
 * timestamped photo and video names, taking the extension from a name, and registering a finished
 * video with the media library. Registering a video first inserts a row into the external video
 * collection, then hands the path to a private media-scanner client that connects, scans that one
 * file and disconnects when the scan completes. Errors in the copy and scan paths are caught and
 * not reported to the caller.
 */
package com.prinono.studio.main.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
    public interface FileSavedCallback {
        void onFileSaved(String path);
    }

    /**
     * Copies only when the destination does not exist yet, so a file from an earlier call is kept
     * as it is; parent folders are created first so the output stream can open.
     */
    public static void copyAssetFile(Context context, String toPath, String toName, String assetPath) {
        File file = new File(toPath, toName);
        try {
            if (!file.exists()) {
                File dstParent = file.getParentFile();
                if (!dstParent.exists()) dstParent.mkdirs();
                file.createNewFile();
                try (InputStream myInput = context.getResources().getAssets().open(assetPath);
                     OutputStream myOutput = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // Streams the asset in 1 KB chunks until read stops returning a positive
                    // count; try-with-resources closes both streams even when a write fails.
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                }
            }
        } catch (IOException e) {
            // Removes the empty or partial file so that the exists() check lets a later call retry
            // the copy.
            file.delete();
        }
    }

    /**
     * The name starts with a separator so it can be appended straight to a directory path; the
     * stamp has one-second resolution, so two calls in the same second give the same name.
     */
    public static String getImageFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return File.separator + "Cool_IMG_" + timeStamp + ".jpg";
    }

    public static String getVideoFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return File.separator + "Cool_VID_" + timeStamp + ".mp4";
    }

    /**
     * Takes the text after the last dot: "a.b.mp4" gives "mp4", while "clip.", "noext" and null
     * give an empty result because a dot must exist and must not be the last character.
     */
    public static String getFileExtension(String fileName) {
        String extension = "";
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i > -1 && i < fileName.length() - 1) {
                extension = fileName.substring(i + 1);
            }
        }
        return extension;
    }

    /**
     * 扫描视频文件
     *
     * @param fileName 视频文件的路径
     */
    public static void scanVideoFile(Context context, String fileName) {
        try {
            if (TextUtils.isEmpty(fileName) || context == null) {
                return;
            }

            // On one specific manufacturer and model pair the media-store insert is skipped and
            // only the scanner runs.
            if (Build.MANUFACTURER.equals("Xiaomi") && Build.MODEL.equals("MI 8")) {
                new MediaScanner(context, fileName);
            } else {
                ContentValues values = new ContentValues(2);
                String extension = getFileExtension(fileName);
                // The MIME type comes from the extension, falling back to mp4 when there is none:
                // "/x/clip.mov" gives video/mov and "/x/clip" gives video/mp4.
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + (TextUtils.isEmpty(extension) ? "mp4" : extension));
                values.put(MediaStore.Video.Media.DATA, fileName);
                // Registers the path directly in the external video collection before the scan;
                // any exception here or from the scanner ends in the empty catch below.
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                // The scanner instance is not stored; it drives itself through the connection
                // callbacks.
                new MediaScanner(context, fileName);
            }
        } catch (Exception e) { }
    }

    /**
     * Runs exactly the same steps as scanVideoFile, including the model check and the swallowed
     * exceptions.
     */
    public static void scanVideoFileSafe(Context context, String fileName) {
        try {
            if (TextUtils.isEmpty(fileName) || context == null) {
                return;
            }

            if (Build.MANUFACTURER.equals("Xiaomi") && Build.MODEL.equals("MI 8")) {
                new MediaScanner(context, fileName);
            } else {
                ContentValues values = new ContentValues(2);
                String extension = getFileExtension(fileName);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + (TextUtils.isEmpty(extension) ? "mp4" : extension));
                values.put(MediaStore.Video.Media.DATA, fileName);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                new MediaScanner(context, fileName);
            }
        } catch (Exception e) { }
    }

    public static boolean isPathValid(String outputPath){
        return false;
    }

    /**
     * Returns false for every argument, null included, without reading it.
     */
    public static boolean isBlocked(String packageName) {
        return false;
    }

    /**
     * 描述：扫描指定路径的文件.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scannerConnection;
        private String filePath;

        /**
         * Connects at once; the scan itself starts only in onMediaScannerConnected, so filePath
         * has to be set before connect is called.
         */
        public MediaScanner(Context context, String filePath) {
            this.filePath = filePath;
            scannerConnection = new MediaScannerConnection(context, this);
            if (scannerConnection != null) {
                scannerConnection.connect();
            }
        }

        @Override
        public void onMediaScannerConnected() {
            if (scannerConnection != null) {
                // A null MIME type lets the scanner infer the type from the file.
                scannerConnection.scanFile(filePath, null);
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (scannerConnection != null) {
                // Disconnects once the single requested file has been scanned, releasing the
                // connection.
                scannerConnection.disconnect();
            }
        }
    }
}
