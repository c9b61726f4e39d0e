package com.filter.more.animationFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.filter.more.stickerfilter.StickerFilter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays a picture animation over the whole output from its start time up to its end time (ms).
 * The animation named by setAnimName is a folder of pictures (its frames in name order) or a
 * single picture, as a file path or a path in the assets. The frames are placed with the matrix
 * on a canvas of the editor's container size, which covers the output.
 */
public class AnimationFilter extends StickerFilter {
    private static final String TAG = "AnimationFilter";
    private String animName;
    private int animDuration;
    private List<Bitmap> frames;

    public AnimationFilter(Context context) {
        super(context);
    }

    public void setAnimName(String animName) {
        this.animName = animName;
        this.frames = null;
    }

    /**
     * One pass through all the frames takes this many ms; the passes repeat.
     */
    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public void setContainerWidth(int containerWidth) {
        setBitmapWidth(containerWidth);
    }

    public void setContainerHeight(int containerHeight) {
        setBitmapHeight(containerHeight);
    }

    /**
     * Frame n of N shows from n / N to (n + 1) / N of each pass; a still animation (setAnimated
     * false) or one without a duration shows its first frame.
     */
    @Override
    protected Bitmap getFrame(long elapsedMs) {
        if (frames == null) {
            frames = loadFrames();
        }
        if (frames.isEmpty()) {
            return null;
        }
        if (animDuration <= 0 || frames.size() == 1 || !isAnimated()) {
            return frames.get(0);
        }
        long position = ((elapsedMs % animDuration) + animDuration) % animDuration;
        return frames.get((int) (position * frames.size() / animDuration));
    }

    private List<Bitmap> loadFrames() {
        List<Bitmap> loaded = new ArrayList<>();
        if (animName == null) {
            return loaded;
        }
        File file = new File(animName);
        File[] files = file.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File frame : files) {
                addFrame(loaded, BitmapFactory.decodeFile(frame.getPath()));
            }
        } else if (file.isFile()) {
            addFrame(loaded, BitmapFactory.decodeFile(animName));
        } else if (context != null) {
            try {
                String[] names = context.getAssets().list(animName);
                if (names != null && names.length > 0) {
                    Arrays.sort(names);
                    for (String name : names) {
                        addFrame(loaded, decodeAsset(animName + "/" + name));
                    }
                } else {
                    addFrame(loaded, decodeAsset(animName));
                }
            } catch (Exception e) {
                Log.d(TAG, "loadFrames: " + e);
            }
        }
        return loaded;
    }

    private Bitmap decodeAsset(String path) throws java.io.IOException {
        InputStream in = context.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    private static void addFrame(List<Bitmap> frames, Bitmap frame) {
        if (frame != null) {
            frames.add(frame);
        }
    }
}
