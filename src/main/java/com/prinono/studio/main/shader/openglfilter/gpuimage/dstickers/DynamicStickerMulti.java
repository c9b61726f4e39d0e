package com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers;

import android.graphics.PointF;
import android.os.SystemClock;

import com.prinono.studio.main.shader.openglfilter.detector.FaceActionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.AbsData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilter;

import java.io.File;
import java.util.Locale;

/**
 * Plays the effect's animated stickers (DynamicStickerData): on every face, at its anchor
 * landmark, scaled to the face's width and tilted with it, or over the whole frame. A sticker
 * with a trigger starts when the first face does the action (opens the mouth, blinks) and, unless
 * it loops, stops after its last frame until the next time.
 */
public class DynamicStickerMulti extends GPUImageFilter {
    private static final float[] STICKER_TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] STICKER_ALPHAS = {1f, 1f, 1f, 1f};
    private static final short[] STICKER_TRIANGLES = {0, 1, 2, 1, 3, 2};
    private static final float[] FULL_FRAME = {-1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f};

    private final String folder;
    private final DynamicStickerData data;
    private final FaceActionDetector actionDetector = new FaceActionDetector();
    private int[][] frameTextures;
    /** When each sticker's animation started (uptime ms); -1 while it waits for its trigger. */
    private long[] startTimes;

    public DynamicStickerMulti(String folder, DynamicStickerData data) {
        this.folder = folder;
        this.data = data;
    }

    @Override
    protected AbsData getData() {
        return data;
    }

    @Override
    protected void onInitialized() {
        int count = data.items.size();
        frameTextures = new int[count][];
        startTimes = new long[count];
        for (int i = 0; i < count; i++) {
            frameTextures[i] = new int[Math.max(data.items.get(i).frames, 0)];
            startTimes[i] = -1;
        }
    }

    /**
     * Restarts the stickers from their first frame (a new section of GPUImageMultiSectionGroup).
     */
    public void restart() {
        if (startTimes != null) {
            for (int i = 0; i < startTimes.length; i++) {
                startTimes[i] = -1;
            }
        }
    }

    @Override
    protected void onDrawArraysAfter(int inputTexture) {
        long now = SystemClock.uptimeMillis();
        actionDetector.setFaceData(faceCount, faces);
        boolean mouthOpen = faceCount > 0 && actionDetector.isMouthOpen();
        boolean blink = faceCount > 0 && actionDetector.detectBlink();
        for (int i = 0; i < data.items.size(); i++) {
            DynamicStickerData.Item item = data.items.get(i);
            int frame = currentFrame(i, item, now, mouthOpen, blink);
            if (frame < 0) {
                continue;
            }
            int texture = frameTexture(i, item, frame);
            if (item.anchor < 0) {
                drawMesh(texture, FULL_FRAME, STICKER_TEX_COORDS, STICKER_ALPHAS, STICKER_TRIANGLES);
            } else {
                for (int f = 0; f < faceCount; f++) {
                    drawMesh(texture, stickerCorners(item, faces[f]), STICKER_TEX_COORDS, STICKER_ALPHAS, STICKER_TRIANGLES);
                }
            }
        }
    }

    /**
     * The frame of sticker i to show now, or -1 when it shows none (waiting for its trigger, or
     * played out).
     */
    private int currentFrame(int i, DynamicStickerData.Item item, long now, boolean mouthOpen, boolean blink) {
        if (item.frames <= 0) {
            return -1;
        }
        if (startTimes[i] < 0) {
            boolean triggered = "none".equals(item.trigger)
                    || ("mouth_open".equals(item.trigger) && mouthOpen)
                    || ("blink".equals(item.trigger) && blink);
            if (!triggered) {
                return -1;
            }
            startTimes[i] = now;
        }
        int frame = (int) ((now - startTimes[i]) / Math.max(item.frameDuration, 1));
        if (frame >= item.frames) {
            if (!item.looping) {
                if (!"none".equals(item.trigger)) {
                    startTimes[i] = -1;
                }
                return -1;
            }
            frame %= item.frames;
        }
        return frame;
    }

    /**
     * Frames are read on first use and kept: folder/&lt;sub-folder&gt;/&lt;sub-folder&gt;_000.png and on.
     */
    private int frameTexture(int i, DynamicStickerData.Item item, int frame) {
        if (frameTextures[i][frame] == 0) {
            String path = folder + File.separator + item.folder + File.separator
                    + String.format(Locale.US, "%s_%03d.png", item.folder, frame);
            frameTextures[i][frame] = loadImageTexture(path, new int[2]);
        }
        return frameTextures[i][frame];
    }

    /**
     * The sticker's corners in clip space (top-left, top-right, bottom-left, bottom-right) on a
     * face: its width is item.scale face widths, it turns with the line between the left and
     * right landmarks, and its centre is offset from the anchor in its own widths and heights.
     */
    private float[] stickerCorners(DynamicStickerData.Item item, PointF[] face) {
        PointF left = face[item.left];
        PointF right = face[item.right];
        PointF anchor = face[item.anchor];
        float faceWidth = (float) Math.hypot(right.x - left.x, right.y - left.y);
        double angle = Math.atan2(right.y - left.y, right.x - left.x);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float width = faceWidth * item.scale;
        float height = item.width > 0 ? width * item.height / item.width : width;
        float cx = anchor.x + (item.offsetX * width * cos - item.offsetY * height * sin);
        float cy = anchor.y + (item.offsetX * width * sin + item.offsetY * height * cos);
        float[] corners = new float[8];
        float[][] signs = {{-1, -1}, {1, -1}, {-1, 1}, {1, 1}};
        PointF point = new PointF();
        for (int k = 0; k < 4; k++) {
            float dx = signs[k][0] * width / 2;
            float dy = signs[k][1] * height / 2;
            point.set(cx + dx * cos - dy * sin, cy + dx * sin + dy * cos);
            toClipSpace(point, corners, k * 2);
        }
        return corners;
    }

    @Override
    protected void onDestroy() {
        if (frameTextures != null) {
            for (int[] textures : frameTextures) {
                for (int texture : textures) {
                    deleteTexture(texture);
                }
            }
            frameTextures = null;
        }
    }
}
