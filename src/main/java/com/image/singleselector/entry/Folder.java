package com.image.singleselector.entry;

import java.util.ArrayList;

/**
 * One album of the gallery: its name and its images and videos, newest first.
 */
public class Folder {

    private String name;
    private ArrayList<Image> images;

    public Folder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
