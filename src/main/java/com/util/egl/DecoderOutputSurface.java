package com.util.egl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.bean.VideoBean;
import com.filter.more.EFramebufferObject;
import com.filter.more.filter.GlAdjustmentFilterList;
import com.filter.more.filter.GlFilter;
import com.filter.more.filter.TestFliter;
import com.filter.mp4compose.FillMode;
import com.filter.mp4compose.FillModeCustomItem;

import java.util.Vector;

/**
 * The decoder's output: a SurfaceTexture on an external texture whose frames are drawn, on the GL
 * thread of the current EGL context, through the canvas filter (TestFliter), the filter lists and
 * finally the given filter onto the current surface. The lists are drawn in a fixed order: main,
 * beauty, fx, colour, art fx, effect, image, overlay, transition, adjustment, output, sticker,
 * extra. Sizes: the filters draw at the input size (resizeFilters changes it); the result is
 * placed by the fill mode, as a picture of the output size, on a surface of the surface size.
 */
public class DecoderOutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final int DEFAULT_TIMEOUT_MS = 2500;
    private static final int WAIT_BEFORE_FIRST_FRAME_MS = 100;
    private static final int MAIN = 0, BEAUTY = 1, FX = 2, COLOR = 3, ART_FX = 4, EFFECT = 5, IMAGE = 6,
            OVERLAY = 7, TRANSITION = 8, OUTPUT = 9, STICKER = 10, EXTRA = 11;
    /**
     * The height of the player's decoded frames, set by the player.
     */
    public static int decoderHeight;

    public final Object frameSyncObject = new Object();
    public boolean frameAvailable;

    private final GlFilter filter;
    private final TestFliter testFilter = new TestFliter();
    private final GlFilterList[] filterLists = new GlFilterList[EXTRA + 1];
    private GlAdjustmentFilterList adjustmentFilterList;
    private final EFramebufferObject canvas = new EFramebufferObject();
    private final float[] stMatrix = new float[16];
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int texName;
    private Resolution inputResolution = new Resolution();
    private Resolution outputResolution = new Resolution();
    private int surfaceWidth;
    private int surfaceHeight;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private FillModeCustomItem fillModeCustomItem;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private boolean sized;
    private boolean destroy;
    private boolean released;
    private Context context;

    public DecoderOutputSurface(GlFilter filter, GlFilterList filterList) {
        this.filter = filter;
        this.filterLists[MAIN] = filterList;
    }

    /**
     * Makes the external texture and its SurfaceTexture and builds the final filter's program.
     * Needs the current EGL context.
     */
    public void setup() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texName = textures[0];
        surfaceTexture = new SurfaceTexture(texName);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        filter.initProgram();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameSyncObject) {
            frameAvailable = true;
            frameSyncObject.notifyAll();
        }
    }

    /**
     * Waits for the decoder's next frame and latches it. timeoutMs 0 waits the default 2.5 s;
     * a frame that does not come in time, or a destroyed surface, throws.
     */
    public void awaitNewImage(int timeoutMs) {
        waitForFrame(timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS, true);
        latchImage();
    }

    /**
     * The player's wait: for a frame or a refresh (frameAvailable set) with no time limit, or,
     * before the first frame has passed, for 0.1 s at most so the canvas still gets redrawn. An
     * interrupt or a destroyed surface throws.
     */
    public void awaitNewImage(boolean passFirstFrame) {
        waitForFrame(passFirstFrame ? 0 : WAIT_BEFORE_FIRST_FRAME_MS, false);
        latchImage();
    }

    private void waitForFrame(long timeoutMs, boolean failOnTimeout) {
        synchronized (frameSyncObject) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (!frameAvailable && !destroy) {
                long left = end - System.currentTimeMillis();
                if (timeoutMs > 0 && left <= 0) {
                    if (failOnTimeout) {
                        throw new RuntimeException("frame wait timed out");
                    }
                    return;
                }
                try {
                    frameSyncObject.wait(timeoutMs > 0 ? left : 0);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            if (destroy) {
                throw new IllegalStateException("surface destroyed");
            }
            frameAvailable = false;
        }
    }

    private void latchImage() {
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(stMatrix);
    }

    /**
     * Draws the latched frame at timeMs of the timeline (the composer's call); nextIndex is the
     * clip after the current one, -1 after the last.
     */
    public void drawImage(long timeMs, Vector<VideoBean> videoBeans, int nextIndex) {
        draw(timeMs, videoBeans);
    }

    /**
     * The player's draw at positionMs while clip index plays at the given ratio.
     */
    public void drawImage(int positionMs, Vector<VideoBean> videoBeans, int index, float ratio) {
        testFilter.setRatio(ratio);
        draw(positionMs, videoBeans);
    }

    private void draw(long timeMs, Vector<VideoBean> videoBeans) {
        if (released || destroy) {
            return;
        }
        if (!sized) {
            resizeFilters(inputResolution.getWidth(), inputResolution.getHeight());
        }
        testFilter.setStMatrix(stMatrix);
        testFilter.setVideoBeans(videoBeans != null ? videoBeans : new Vector<VideoBean>());
        testFilter.setViewSize(canvas.getWidth(), canvas.getHeight());
        testFilter.setTime(timeMs);
        canvas.enable();
        testFilter.drawFrame(texName, canvas, null);
        int texture = canvas.getTexName();
        for (int i = 0; i < filterLists.length; i++) {
            if (filterLists[i] != null) {
                texture = filterLists[i].draw(texture, canvas, timeMs, null);
            }
            if (i == TRANSITION && adjustmentFilterList != null) {
                texture = adjustmentFilterList.draw(texture, canvas, timeMs, null);
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        int width = surfaceWidth > 0 ? surfaceWidth : outputResolution.getWidth();
        int height = surfaceHeight > 0 ? surfaceHeight : outputResolution.getHeight();
        GLES20.glViewport(0, 0, width, height);
        filter.setMvpMatrix(getMvpMatrix(width, height));
        filter.setViewSize(width, height);
        filter.drawFrame(texture, null, null);
    }

    /**
     * The matrix of the final draw: the picture (the output size, or the input size while no
     * output size is set) placed on a width x height surface by the fill mode, turned and shifted
     * by the custom item and mirrored by the flips.
     */
    float[] getMvpMatrix(int width, int height) {
        int pictureWidth = outputResolution.getWidth() > 0 ? outputResolution.getWidth() : inputResolution.getWidth();
        int pictureHeight = outputResolution.getHeight() > 0 ? outputResolution.getHeight() : inputResolution.getHeight();
        int rotate = fillMode == FillMode.CUSTOM && fillModeCustomItem != null ? (int) fillModeCustomItem.getRotate() : 0;
        float[] scale = {1, 1};
        if (pictureWidth > 0 && pictureHeight > 0 && width > 0 && height > 0) {
            scale = fillMode.getScale(rotate, pictureWidth, pictureHeight, width, height, fillModeCustomItem);
        }
        float[] matrix = VertexRotationUtil.getMatrix(VertexRotationUtil.fromDegrees(rotate), scale[0], scale[1], flipHorizontal, flipVertical);
        if (fillMode == FillMode.CUSTOM && fillModeCustomItem != null) {
            matrix[12] += fillModeCustomItem.getTranslateX();
            matrix[13] += fillModeCustomItem.getTranslateY();
        }
        return matrix;
    }

    /**
     * Sets the size the canvas and the filters draw at. Needs the current EGL context.
     */
    public void resizeFilters(int width, int height) {
        inputResolution = new Resolution(width, height);
        if (width <= 0 || height <= 0) {
            return;
        }
        canvas.setup(width, height);
        for (GlFilterList list : filterLists) {
            if (list != null) {
                list.setSize(width, height);
            }
        }
        if (adjustmentFilterList != null) {
            adjustmentFilterList.setWidth(width);
            adjustmentFilterList.setHeight(height);
            adjustmentFilterList.setSize(width, height);
            adjustmentFilterList.setup();
        }
        sized = true;
    }

    public TestFliter getTestFilter() {
        return testFilter;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setInputResolution(Resolution resolution) {
        this.inputResolution = resolution;
        this.sized = false;
    }

    public void setOutputResolution(Resolution resolution) {
        this.outputResolution = resolution;
    }

    public void updateOutputSize(int width, int height) {
        setOutputResolution(new Resolution(width, height));
    }

    public void setSurfaceSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    /**
     * The composer's surface: the encoder's picture size.
     */
    public void setSourceResolution(Resolution resolution) {
        setSurfaceSize(resolution.getWidth(), resolution.getHeight());
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public void setFillModeCustomItem(FillModeCustomItem fillModeCustomItem) {
        this.fillModeCustomItem = fillModeCustomItem;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setBeautyFilterList(GlFilterList list) {
        filterLists[BEAUTY] = list;
    }

    public void setFxFilterList(GlFxFilterList list) {
        filterLists[FX] = list;
    }

    public void setColorFilterList(GlFilterList list) {
        filterLists[COLOR] = list;
    }

    public void setArtFxFilterList(GlFxFilterList list) {
        filterLists[ART_FX] = list;
    }

    public void setEffectFilterList(GlFilterList list) {
        filterLists[EFFECT] = list;
    }

    public void setImageFilterList(GlImageFilterList list) {
        filterLists[IMAGE] = list;
    }

    public void setOverlayFilterList(GlFilterList list) {
        filterLists[OVERLAY] = list;
    }

    public void setTransitionFilterList(GlFilterList list) {
        filterLists[TRANSITION] = list;
    }

    public void setOutputFilterList(GlFilterList list) {
        filterLists[OUTPUT] = list;
    }

    public void setStickerFilterList(GlFilterList list) {
        filterLists[STICKER] = list;
    }

    public void setExtraFilterList(GlFilterList list) {
        filterLists[EXTRA] = list;
    }

    public void setAdjustmentFilterList(GlAdjustmentFilterList list) {
        this.adjustmentFilterList = list;
    }

    public void setAdjustFilterList(GlAdjustmentFilterList list) {
        setAdjustmentFilterList(list);
    }

    /**
     * Forgets a pending frame, so the next wait is for a new one.
     */
    public void reset() {
        synchronized (frameSyncObject) {
            frameAvailable = false;
        }
    }

    /**
     * Wakes a thread waiting for a frame; it draws the latched frame again (or, once the surface
     * is destroyed, stops).
     */
    public void clear() {
        synchronized (frameSyncObject) {
            frameAvailable = true;
            frameSyncObject.notifyAll();
        }
    }

    /**
     * A destroyed surface draws nothing, and waiting for a frame on it throws.
     */
    public void setDestroy(boolean destroy) {
        synchronized (frameSyncObject) {
            this.destroy = destroy;
            frameSyncObject.notifyAll();
        }
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    /**
     * Frees the GL objects, the filters' programs and the SurfaceTexture. Needs the current EGL
     * context.
     */
    public void release() {
        testFilter.release();
        filter.release();
        for (GlFilterList list : filterLists) {
            if (list != null) {
                list.release();
            }
        }
        // GlAdjustmentFilterList.rebuild would make the filters again, so each filter is freed here.
        if (adjustmentFilterList != null) {
            for (GlFilterPeriod period : adjustmentFilterList.getPeriods()) {
                period.filter.release();
            }
        }
        canvas.release();
        GLES20.glDeleteTextures(1, new int[]{texName}, 0);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
