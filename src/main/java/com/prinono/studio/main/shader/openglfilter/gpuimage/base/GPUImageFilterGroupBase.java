/*
 * Runs a chain of child filters as one filter: each drawn filter renders into an intermediate
 * texture that the next one samples, and the last renders into the caller's framebuffer.
 * onOutputSizeChanged must run before draw does anything, since it allocates the intermediate
 * framebuffers, one fewer than the added filters, which destroyFramebuffers frees. Subclasses
 * choose the drawn filters each frame through getFiltersToDraw, while init, destroy, faces and
 * direction go to every added filter.
 */
package com.prinono.studio.main.shader.openglfilter.gpuimage.base;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * An AR effect: a chain of GPUImageFilters. The first gets the caller's input with the caller's
 * coordinates; each draws into a framebuffer of the output size whose texture the next one gets
 * with plain full-frame coordinates, and the last draws into the caller's framebuffer. Which of
 * the added filters run is up to the group (getFiltersToDraw). Faces and direction reach every
 * filter. On init the group reports the settings of its effect's params.json (the first filter
 * that has them) to the IGroupStateChanged listener.
 */
public abstract class GPUImageFilterGroupBase extends GPUImageFilter {
    /**
     * Clip-space corners bottom-left, bottom-right, top-left, top-right; paired with FULL_TEXTURE,
     * texture (0,0) lands at (-1,-1), so an intermediate texture is read without flipping.
     */
    private static final float[] FULL_FRAME = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] FULL_TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public interface IFilterDrawListener {
        /**
         * After the group has drawn texture into framebuffer fbo.
         */
        void onDraw(int texture, int fbo);
    }

    public interface IGroupStateChanged {
        void onGroupStateChanged(int beautyLevel, String faceMode, int force);
    }

    /**
     * Every added filter, in order; getFiltersToDraw may draw only some of them, but lifecycle,
     * face and direction calls reach all of them.
     */
    protected final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private final FloatBuffer fullFrameBuffer = floatBuffer(FULL_FRAME);
    private final FloatBuffer fullTextureBuffer = floatBuffer(FULL_TEXTURE);
    private IFilterDrawListener filterDrawListener;
    private IGroupStateChanged groupStateChangedListener;

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    /**
     * The filters drawn this frame, in order.
     */
    protected abstract List<GPUImageFilter> getFiltersToDraw();

    /**
     * The settings of the effect this group shows, for the IGroupStateChanged listener; null when
     * it has none (the pass-through group).
     */
    protected AbsData getEffectData() {
        for (GPUImageFilter filter : filters) {
            if (filter.getData() != null) {
                return filter.getData();
            }
        }
        return null;
    }

    @Override
    protected void onInit() {
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    protected void onInitialized() {
        AbsData data = getEffectData();
        // Nothing is reported when no filter has effect data or no listener is set.
        if (data != null && groupStateChangedListener != null) {
            groupStateChangedListener.onGroupStateChanged(data.beautyLevel, data.faceMode, data.force);
        }
    }

    @Override
    public int getProgram() {
        // The first child's program stands for the whole group; an empty group reports 0.
        return filters.isEmpty() ? 0 : filters.get(0).getProgram();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Old targets are freed first, so a resize doesn't keep textures of the previous size.
        destroyFramebuffers();
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // The last drawn filter writes to the caller's framebuffer, so n filters need n-1 targets:
        // three filters give two, and one or zero filters give none.
        int count = Math.max(filters.size() - 1, 0);
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Allocates width by height RGBA storage with no initial pixels; the preceding filter
            // in the chain fills it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            // Unbinding here keeps later GL calls from changing or drawing into this target.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void destroyFramebuffers() {
        // Both arrays are set and cleared together, so a second call does nothing.
        if (frameBuffers != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }

    @Override
    protected void onDestroy() {
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        destroyFramebuffers();
    }

    @Override
    public void setFaces(int faceCount, PointF[][] faces, int width, int height) {
        // super keeps the group's own face fields current, because subclasses read them when
        // choosing which filters to draw.
        super.setFaces(faceCount, faces, width, height);
        for (GPUImageFilter filter : filters) {
            filter.setFaces(faceCount, faces, width, height);
        }
    }

    @Override
    public void setDirection(int direction) {
        super.setDirection(direction);
        for (GPUImageFilter filter : filters) {
            filter.setDirection(direction);
        }
    }

    public void setFilterDrawListener(IFilterDrawListener listener) {
        this.filterDrawListener = listener;
    }

    public void setGroupStateChangedListener(IGroupStateChanged listener) {
        this.groupStateChangedListener = listener;
    }

    @Override
    public void draw(int textureId, int framebuffer, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Pending tasks still run, but before the first onOutputSizeChanged there are no targets,
        // so the frame is skipped.
        if (!isInitialized() || frameBuffers == null) {
            return;
        }
        List<GPUImageFilter> toDraw = getFiltersToDraw();
        int texture = textureId;
        // With three filters: filter 0 reads textureId with the caller's coordinates into
        // frameBuffers[0]; filter 1 reads frameBufferTextures[0] with full-frame coordinates into
        // frameBuffers[1]; filter 2 reads frameBufferTextures[1] into framebuffer.
        for (int i = 0; i < toDraw.size(); i++) {
            boolean last = i == toDraw.size() - 1;
            int target = last ? framebuffer : frameBuffers[i];
            toDraw.get(i).draw(texture, target, i == 0 ? cubeBuffer : fullFrameBuffer,
                    i == 0 ? textureBuffer : fullTextureBuffer);
            if (!last) {
                texture = frameBufferTextures[i];
            }
        }
        if (filterDrawListener != null) {
            // The listener gets the group's input texture and the caller's framebuffer, not an
            // intermediate one.
            filterDrawListener.onDraw(textureId, framebuffer);
        }
    }
}
