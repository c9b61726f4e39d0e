package com.prinono.studio.editor.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker picked from a list: its frames (one bitmap for a still sticker, several for an
 * animated one), the files they came from, and its kind.
 */
public class StickerInfo {

    private List<Bitmap> bitmaps = new ArrayList<>();
    private List<Bitmap> sourceBitmaps = new ArrayList<>();
    private List<String> paths = new ArrayList<>();
    private int frameCount;
    private int type;

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public List<Bitmap> getSourceBitmaps() {
        return sourceBitmaps;
    }

    public void setSourceBitmaps(List<Bitmap> sourceBitmaps) {
        this.sourceBitmaps = sourceBitmaps;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setType(int type) {
        this.type = type;
    }
}
