package com.filter.more.animationFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.filter.more.stickerfilter.StickerFilter;

import java.io.File;
import java.io.FileInputStream;

/**
 * Plays a Lottie animation over the whole output from its start time up to its end time (ms).
 * The animation named by setAnimName is a Lottie JSON, as a file path or a path in the assets;
 * each frame is its composition drawn by a LottieDrawable at its own size, at the progress the
 * elapsed time gives. The frames are placed with the matrix (the editor's view's) on a canvas of
 * the editor's container size, which covers the output.
 */
public class AnimationFilter extends StickerFilter {
    private static final String TAG = "AnimationFilter";
    private String animName;
    private int animDuration;
    private LottieDrawable drawable;
    private Bitmap frame;

    public AnimationFilter(Context context) {
        super(context);
    }

    public void setAnimName(String animName) {
        this.animName = animName;
        this.drawable = null;
    }

    /**
     * One pass through the animation takes this many ms (its composition's duration while none is
     * set); the passes repeat.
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
     * The animation at elapsedMs: the progress is the part of the pass it falls in; a still
     * animation (setAnimated false) shows its first frame.
     */
    @Override
    protected Bitmap getFrame(long elapsedMs) {
        if (drawable == null) {
            drawable = loadDrawable();
        }
        if (drawable.getComposition() == null) {
            return null;
        }
        long duration = animDuration > 0 ? animDuration : (long) drawable.getComposition().getDuration();
        float progress = 0;
        if (duration > 0 && isAnimated()) {
            progress = (((elapsedMs % duration) + duration) % duration) / (float) duration;
        }
        drawable.setProgress(progress);
        Rect bounds = drawable.getComposition().getBounds();
        if (frame == null || frame.getWidth() != bounds.width() || frame.getHeight() != bounds.height()) {
            frame = Bitmap.createBitmap(Math.max(1, bounds.width()), Math.max(1, bounds.height()), Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(Color.TRANSPARENT);
        drawable.draw(new Canvas(frame));
        return frame;
    }

    private LottieDrawable loadDrawable() {
        LottieDrawable loaded = new LottieDrawable();
        if (animName == null) {
            return loaded;
        }
        try {
            File file = new File(animName);
            loaded.setComposition(file.isFile() ? LottieComposition.Factory.fromInputStreamSync(new FileInputStream(file))
                    : LottieComposition.Factory.fromFileSync(context, animName));
        } catch (Exception e) {
            Log.d(TAG, "loadDrawable: " + e);
        }
        return loaded;
    }
}
