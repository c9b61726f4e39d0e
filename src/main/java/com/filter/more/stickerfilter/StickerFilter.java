package com.filter.more.stickerfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.filter.more.EglUtil;
import com.filter.more.filter.GlFilter;
import com.raltaria.BaseAnimation;

import java.util.List;

/**
 * Draws a sticker over the frame from its start time up to its end time (ms, setStartTime and
 * setEndTime). The sticker is painted with its matrix and paint on a canvas of the bitmap size
 * (the editor's container, in its pixels), through its animations when it has any, and that
 * canvas is laid over the rect (left, top, right, bottom in output pixels; the whole output while
 * no rect is set).
 */
public class StickerFilter extends GlFilter {
    /** Each frame of an animated sticker shows this long. */
    public static final long FRAME_INTERVAL_MS = 100;

    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "uniform lowp sampler2D overlayTexture;\n"
            + "uniform vec4 overlayRect;\n"
            + "uniform float overlayAlpha;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
            + "    vec2 p = vec2(vTextureCoord.x, 1.0 - vTextureCoord.y);\n"
            + "    if (overlayAlpha > 0.0 && p.x >= overlayRect.x && p.x <= overlayRect.z\n"
            + "            && p.y >= overlayRect.y && p.y <= overlayRect.w) {\n"
            + "        vec4 overlay = texture2D(overlayTexture, (p - overlayRect.xy) / (overlayRect.zw - overlayRect.xy));\n"
            + "        color.rgb = mix(color.rgb, overlay.rgb / max(overlay.a, 0.001), overlay.a * overlayAlpha);\n"
            + "    }\n"
            + "    gl_FragColor = color;\n"
            + "}\n";

    private int rectLeft;
    private int rectTop;
    private int rectRight;
    private int rectBottom;
    private int bitmapWidth;
    private int bitmapHeight;
    private List<Bitmap> frames;
    private boolean animated;
    private Matrix matrix = new Matrix();
    private Paint paint;
    private float alpha;
    private List<BaseAnimation> animations;
    private float[] animationTransform;
    private int stickerCount;
    private long currentTime;
    private Bitmap canvasBitmap;
    private int overlayTexture = EglUtil.NO_TEXTURE;

    public StickerFilter(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setRect(int left, int top, int right, int bottom) {
        this.rectLeft = left;
        this.rectTop = top;
        this.rectRight = right;
        this.rectBottom = bottom;
    }

    public int getRectLeft() {
        return rectLeft;
    }

    public int getRectTop() {
        return rectTop;
    }

    public int getRectRight() {
        return rectRight;
    }

    public int getRectBottom() {
        return rectBottom;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    /**
     * The sticker's pictures: the first is the still sticker, all of them in turn the animated one.
     */
    public void setFrames(List<Bitmap> frames) {
        this.frames = frames;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    protected boolean isAnimated() {
        return animated;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * The angle alpha (degrees) the sticker is turned by about its centre (setAnimationTransform),
     * on top of its matrix: the export hands it the sticker's bitmap rotation. Its opacity is its
     * paint's.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAnimations(List<BaseAnimation> animations) {
        this.animations = animations;
    }

    /**
     * The point array handed to the animations (the sticker's centre).
     */
    public void setAnimationTransform(float[] animationTransform) {
        this.animationTransform = animationTransform;
    }

    /**
     * The duration in ms the animations run over; 0 uses each animation's own duration.
     */
    public int getStickerCount() {
        return stickerCount;
    }

    public void setStickerCount(int stickerCount) {
        this.stickerCount = stickerCount;
    }

    @Override
    public void setTime(long time) {
        super.setTime(time);
        currentTime = time;
    }

    public boolean isShownAt(long time) {
        return time >= startTime && time < endTime;
    }

    /**
     * The picture to paint elapsedMs after the start time, or null when there is none.
     */
    protected Bitmap getFrame(long elapsedMs) {
        if (frames == null || frames.isEmpty()) {
            return null;
        }
        if (!animated) {
            return frames.get(0);
        }
        return frames.get((int) ((elapsedMs / FRAME_INTERVAL_MS) % frames.size()));
    }

    /**
     * Paints the sticker at time onto canvas. Each animation that runs at that time paints it its
     * own way; when none does, the sticker is painted still.
     */
    protected void drawSticker(Canvas canvas, long time) {
        Bitmap frame = getFrame(time - startTime);
        if (frame == null || frame.isRecycled()) {
            return;
        }
        boolean drawn = false;
        if (alpha != 0 && animationTransform != null && animationTransform.length >= 2) {
            canvas.rotate(alpha, animationTransform[0], animationTransform[1]);
        }
        if (animations != null) {
            for (BaseAnimation animation : animations) {
                int saved = canvas.save();
                int duration = stickerCount > 0 ? stickerCount : animation.getDuration();
                drawn |= animation.animate(frame, canvas, paint, new Matrix(matrix), animationTransform, startTime, endTime, time, duration);
                canvas.restoreToCount(saved);
            }
        }
        if (!drawn) {
            canvas.drawBitmap(frame, matrix, paint);
        }
    }

    @Override
    protected void onSetUniforms() {
        int width = bitmapWidth > 0 ? bitmapWidth : viewWidth;
        int height = bitmapHeight > 0 ? bitmapHeight : viewHeight;
        boolean shown = isShownAt(currentTime) && width > 0 && height > 0 && viewWidth > 0 && viewHeight > 0;
        if (shown) {
            if (canvasBitmap == null || canvasBitmap.getWidth() != width || canvasBitmap.getHeight() != height) {
                canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                deleteOverlayTexture();
            }
            canvasBitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(canvasBitmap);
            drawSticker(canvas, currentTime);
            overlayTexture = EglUtil.loadTexture(canvasBitmap, overlayTexture, false);
        }
        boolean rectSet = rectRight > rectLeft && rectBottom > rectTop;
        float[] rect = {0, 0, 1, 1};
        if (rectSet && viewWidth > 0 && viewHeight > 0) {
            rect = new float[]{(float) rectLeft / viewWidth, (float) rectTop / viewHeight,
                    (float) rectRight / viewWidth, (float) rectBottom / viewHeight};
        }
        GLES20.glUniform4fv(findLocation("overlayRect"), 1, rect, 0);
        GLES20.glUniform1f(findLocation("overlayAlpha"), shown ? 1 : 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
        GLES20.glUniform1i(findLocation("overlayTexture"), 3);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void release() {
        super.release();
        deleteOverlayTexture();
    }

    private void deleteOverlayTexture() {
        if (overlayTexture != EglUtil.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
            overlayTexture = EglUtil.NO_TEXTURE;
        }
    }
}
