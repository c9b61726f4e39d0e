/*
 * Chains several GlFilter objects into one filter that runs them in order, each pass reading the
 * texture the previous pass wrote. addFilter records every child twice: the filters list drives
 * initProgram, setViewSize, setTextureSize, setTime and drawFrame, and the entries list, which
 * also keeps a framebuffer reference, is what release walks. initProgram, setViewSize,
 * setTextureSize and setTime call the base first and then each child in insertion order, while
 * release frees the children before the base. drawFrame alternates between two colour attachments
 * and reports which one holds the final image.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.filter.more.EFramebufferObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GlFilterGroup extends GlFilter {
    private final List<GlFilter> filters = new ArrayList<>();
    private final ArrayList<GlFilterEntry> entries = new ArrayList<>();
    private int filterCount = 0;

    /**
     * 添加图片滤镜
     */
    public void addFilter(GlFilter filter) {
        // A null filter is skipped, so filterCount counts only the children actually stored.
        if (filter != null) {
            filters.add(filter);
            entries.add(new GlFilterEntry(filter, outputFramebuffer,
                    filter.getFilterName()));
            filterCount++;
        }
    }

    static class GlFilterEntry {
        GlFilter filter;
        String name;
        EFramebufferObject framebuffer;

        public GlFilterEntry(GlFilter f, EFramebufferObject of, String n) {
            filter = f;
            framebuffer = of;
            name = n;
        }
    }

    /**
     * 初始化所有的预览滤镜对象
     */
    @Override
    public void initProgram() {
        super.initProgram();
        if (filters != null) {
            for (GlFilter f : filters) {
                f.initProgram();
            }
        }
    }

    /**
     * 释放滤镜
     */
    @Override
    public void release() {
        // Each child and its recorded framebuffer is released once and entries is then emptied, so
        // a second release call does not reach those children again.
        for (GlFilterEntry item : entries) {
            if (item.filter != null)
                item.filter.release();
            if (item.framebuffer != null)
                item.framebuffer.release();
        }
        entries.clear();
        super.release();
    }

    @Override
    public void setViewSize(int w, int h) {
        super.setViewSize(w, h);
        for (GlFilter f : filters) {
            f.setViewSize(w, h);
        }

    }

    /**
     * 设置图片宽高
     */
    @Override
    public void setTextureSize(int w, int h) {
        super.setTextureSize(w, h);
        for (GlFilter f : filters) {
            f.setTextureSize(w, h);
        }
    }

    protected int textureCount = 2;
    protected int frameBuffers[] = new int[1];
    protected int textures[] = new int[1];
    protected int textureIds[] = new int[textureCount];
    protected int textureIndex = 0;

    private String logTag = getClass().getName();

    /**
     * 依次在两个纹理之间交替渲染各个滤镜，返回最后写入的纹理下标
     */
    @Override
    public int drawFrame(int preStepTexture, EFramebufferObject fbo,
                         Map<String, Integer> maps) {

        // Reset every frame so slot choice restarts at 0: with three children, pass 0 writes slot
        // 0 from preStepTexture, pass 1 writes slot 1 from slot 0, and pass 2 writes slot 0 from
        // slot 1.
        textureIndex = 0;

        for (GlFilter filter : filters) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderBufferIds[0]);
            // Alternating the attachment keeps each pass from sampling the same texture it is
            // drawing into.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    frameBufferIds[textureIndex % 2], 0);
            GLES20.glViewport(0, 0, textureWidth, textureHeight);

            if (textureIndex == 0) {
                filter.drawFrame(preStepTexture, fbo, maps);
            } else {
                filter.drawFrame(frameBufferIds[(textureIndex - 1) % 2], fbo,
                        maps);
            }
            textureIndex++;
        }

        Log.d(logTag, "draw:  (textureIndex - 1) % 2 = "
                + (textureIndex - 1) % 2);
        // With three children this is (3 - 1) % 2 = 0; with no children the loop never runs and
        // Java's remainder gives (0 - 1) % 2 = -1.
        return (textureIndex - 1) % 2;
    }

    @Override
    public void setTime(long currentTime) {
        super.setTime(currentTime);
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setTime(currentTime);
        }
    }
}
