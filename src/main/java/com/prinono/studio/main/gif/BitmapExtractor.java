package com.prinono.studio.main.gif;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;

/**
 * Takes frames out of a video at a fixed rate over a span of it, scaled to one size: for fps 4
 * and the span 0..2 s, the frames at 0, 0.25, ... 1.75 s.
 */
public class BitmapExtractor {

    private static final long US_PER_SECOND = 1000000L;

    private int fps = 4;
    private int begin;
    private int end;
    private int width;
    private int height;

    public void setFps(int fps) {
        this.fps = fps;
    }

    /** The span in seconds: from begin, up to but not including end. */
    public void setScope(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ArrayList<Bitmap> createBitmaps(String path) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int count = (end - begin) * fps;
            for (int i = 0; i < count; i++) {
                long timeUs = begin * US_PER_SECOND + i * US_PER_SECOND / fps;
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) {
                    continue;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                if (scaled != frame) {
                    frame.recycle();
                }
                bitmaps.add(scaled);
            }
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return bitmaps;
    }
}
