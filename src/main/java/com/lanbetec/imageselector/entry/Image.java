package com.lanbetec.imageselector.entry;

/**
 * One photo or video of the media store, with its place in the grid and whether it is picked.
 */
public class Image {

    private String path;
    /**
     * Date added, in seconds.
     */
    private long time;
    /**
     * Duration of a video in milliseconds, 0 for a photo.
     */
    private long length;
    private boolean video;
    private boolean selected;
    private int selectedPosition;

    public Image(String path, long time, long length) {
        this.path = path;
        this.time = time;
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public long getLength() {
        return length;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
