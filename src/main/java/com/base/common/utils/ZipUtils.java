/*
 * Extracts the entries of a zip archive into a directory and returns the files it wrote,
 * optionally keeping only entries whose path contains a keyword. The String overloads turn blank
 * paths into null through toFileOrNull, and the File overload returns null for a null source or
 * destination. Each entry name is normalised to forward slashes and skipped with a log line if it
 * contains "../". The rest go to unzipChildFile, and extraction stops at the first entry it cannot
 * create.
 */
package com.base.common.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {

    public static List<File> unzipFile(String zipFilePath, String destDirPath) throws IOException {
        return unzipFile(zipFilePath, destDirPath, null);
    }

    public static List<File> unzipFile(String zipFilePath, String destDirPath, String keyword) throws IOException {
        return unzipFile(toFileOrNull(zipFilePath), toFileOrNull(destDirPath), keyword);
    }

    public static List<File> unzipFile(File sourceZip, File destDir, String keyword) throws IOException {
        if (sourceZip == null || destDir == null) {
            return null;
        }
        ArrayList<File> files = new ArrayList<File>();
        // The ZipFile is opened before the try, so an unreadable archive throws IOException here
        // with nothing to close. Once it is opened, the finally block closes it.
        ZipFile zipFile = new ZipFile(sourceZip);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        try {
            // A null, empty or whitespace-only keyword extracts every entry.
            if (isBlank(keyword)) {
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    String name = zipEntry.getName();
                    String slash = "/";
                    // Backslashes become slashes first, so a name like ..\x is also caught by the
                    // check below.
                    name = name.replace("\\", slash);
                    // skip entries that would escape the destination directory
                    if (name.contains("../")) {
                        Log.e("ZipUtils", "entryName: " + name + " is dangerous!");
                    } else if (!unzipChildFile(destDir, files, zipFile, zipEntry, name)) {
                        // Stopping here returns the partial list, which already includes the entry
                        // that failed.
                        break;
                    }
                }
            } else {
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    String name = zipEntry.getName();
                    String slash = "/";
                    name = name.replace("\\", slash);
                    if (name.contains("../")) {
                        Log.e("ZipUtils", "entryName: " + name + " is dangerous!");
                    } else if (name.contains(keyword)) {
                        if (!unzipChildFile(destDir, files, zipFile, zipEntry, name)) {
                            break;
                        }
                    } else {
                        continue;
                    }
                }
                return files;
            }
            return files;
        } finally {
            zipFile.close();
        }
    }

    /**
     * Adds the target file to the list before creating it. Directory entries are only created.
     * File entries get their parent folders first, then their bytes copied in 8192-byte chunks,
     * replacing any existing file content. Returns false when the path exists as the wrong kind or
     * cannot be created.
     */
    private static boolean unzipChildFile(File destDir, List<File> files, ZipFile zipFile, ZipEntry zipEntry, String name) throws IOException {
        File file = new File(destDir, name);
        files.add(file);
        if (zipEntry.isDirectory()) {
            return createOrExistsDir(file);
        }
        if (!createOrExistsFile(file)) {
            return false;
        }
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[8192];
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
            return true;
        } finally {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        }
    }

    /**
     * True if the directory already exists or mkdirs creates it; false for null or when a plain
     * file sits at that path.
     */
    private static boolean createOrExistsDir(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isDirectory();
        }
        return file.mkdirs();
    }

    /**
     * An existing directory at the path gives false. Otherwise missing parent directories are made
     * before createNewFile, and an IOException there also gives false.
     */
    private static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    private static File toFileOrNull(String path) {
        return isBlank(path) ? null : new File(path);
    }

    /**
     * Null and whitespace-only strings, including the empty string, count as blank; "  \t" is
     * blank, " a " is not.
     */
    private static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
