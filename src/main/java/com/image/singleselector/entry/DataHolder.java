package com.image.singleselector.entry;

import java.util.ArrayList;

/**
 * Hands the list of media paths from the gallery (or the camera) to ShowProductionImageActivity,
 * which reads it back in onCreate.
 */
public class DataHolder {

    private static ArrayList<String> paths = new ArrayList<>();

    public static ArrayList<String> getPaths() {
        return paths;
    }

    public static void setPaths(ArrayList<String> paths) {
        DataHolder.paths = paths;
    }
}
