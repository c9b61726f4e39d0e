package com.image.singleselector.entry;

import java.util.Comparator;

/**
 * One photo or video of the gallery, or (view type 0) a day header of the grid. time is the
 * media store's DATE_ADDED in seconds and duration is in milliseconds. As a Comparator it sorts
 * oldest first. Two images are equal when their paths are.
 */
public class Image implements Comparator<Image> {

    public String path;
    public long time;
    public String name;
    public long duration;
    public int viewType;
    public String date;

    public Image() {
    }

    public Image(String path, long time, String name, long duration) {
        this.path = path;
        this.time = time;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int compare(Image first, Image second) {
        return Long.compare(first.time, second.time);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Image)) {
            return false;
        }
        String otherPath = ((Image) o).path;
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
