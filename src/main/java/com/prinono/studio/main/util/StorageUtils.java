package com.prinono.studio.main.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.prinono.studio.main.ui.PreferenceKeys;

import java.io.File;
import java.io.IOException;

/**
 * Where the camera saves photos and videos: the folder chosen in the settings
 * (PreferenceKeys.saveLocationKey), else DCIM/Camera. The choice is read when this is made and
 * again on refresh.
 */
public class StorageUtils {
    private final Context context;
    private String saveLocation;

    public StorageUtils(Context context) {
        this.context = context;
        refresh();
    }

    public void refresh() {
        saveLocation = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PreferenceKeys.saveLocationKey(), getDefaultLocation());
    }

    private static String getDefaultLocation() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .getAbsolutePath();
    }

    public String getSaveLocation() {
        return saveLocation;
    }

    public File getSaveFolder() {
        return new File(saveLocation);
    }

    public File getSaveDirectory() {
        return getSaveFolder();
    }

    /**
     * Creates an empty file of this name in the save folder (the folder too, when missing). The
     * names of FileUtils start with a separator, which is allowed. An existing file is reused.
     */
    public File createFile(String name) throws IOException {
        File folder = getSaveFolder();
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, name);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    /**
     * Returns false for every argument, null included, without reading it.
     */
    public static boolean isBlocked(String packageName) {
        return false;
    }
}
