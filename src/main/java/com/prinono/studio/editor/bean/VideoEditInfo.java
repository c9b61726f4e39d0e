package com.prinono.studio.editor.bean;

import android.graphics.Bitmap;

/**
 * One thumbnail frame taken from a video: the frame, its index in the strip, its time in the video
 * and the width it is shown at.
 */
public class VideoEditInfo {
    public Bitmap bitmap;
    public int index;
    public long time;
    public int thumbWidth;

    public Bitmap getBitmap() {
        return bitmap;
    }
}
