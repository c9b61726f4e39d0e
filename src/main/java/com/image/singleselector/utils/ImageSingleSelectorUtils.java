package com.image.singleselector.utils;

import android.app.Activity;

import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.entry.Image;

import java.util.ArrayList;

/**
 * Shared state of the gallery: the favourites (kept in DataBaseHelper's favorite_table between
 * runs) and the name of the album last opened; and the gallery's entry point.
 */
public class ImageSingleSelectorUtils {

    public static ArrayList<Image> favoriteImages = new ArrayList<>();

    public static String selectedPath;

    public static void startImageSelector(Activity activity, int requestCode, boolean isAdd, int maxSelectCount, String fromPath) {
        ImageProductionActivity.launch(activity, requestCode, isAdd, maxSelectCount, fromPath);
    }
}
