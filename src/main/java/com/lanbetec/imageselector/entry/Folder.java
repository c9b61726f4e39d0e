/*
 * A mutable album: addImage appends in call order, so newest-first order holds only if the caller
 * adds items already sorted.
 */
package com.lanbetec.imageselector.entry;

import java.util.ArrayList;

/**
 * A named album and its images, newest first.
 */
public class Folder {

    private String name;
    private ArrayList<Image> images = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public void addImage(Image image) {
        images.add(image);
    }
}
