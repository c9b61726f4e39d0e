package com.util.egl;

import com.bean.VideoBean;
import com.filter.more.EFramebufferObject;
import com.filter.more.EglUtil;
import com.filter.more.filter.GlFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.opengl.GLES20.*;

/**
 * Filters that each apply during a period of the timeline (ms). At a given time every period that
 * holds it is drawn, in the order the periods were added, each pass reading the one before from
 * two textures in turn (like GlAdjustmentFilterList).
 */
public class GlFilterList {
    /**
     * Iteration works on a snapshot, so periods may be added from the UI thread while the GL
     * thread draws.
     */
    protected final List<GlFilterPeriod> periods = new CopyOnWriteArrayList<>();
    protected Vector<VideoBean> videoBeans = new Vector<>();
    protected int width;
    protected int height;
    private final int[] framebuffers = new int[1];
    private final int[] textures = new int[2];
    private boolean ready = false;

    public void addPeriod(GlFilterPeriod period) {
        periods.add(period);
    }

    public void clearPeriods() {
        periods.clear();
    }

    public List<GlFilterPeriod> getPeriods() {
        return periods;
    }

    /**
     * The periods that apply at timeMs, in drawing order.
     */
    public List<GlFilterPeriod> getActivePeriods(long timeMs) {
        List<GlFilterPeriod> active = new ArrayList<>();
        for (GlFilterPeriod period : periods) {
            if (period.contains(timeMs)) {
                active.add(period);
            }
        }
        return active;
    }

    /**
     * The clips of the timeline, handed to each filter before it draws.
     */
    public void setVideoBeans(Vector<VideoBean> videoBeans) {
        this.videoBeans = videoBeans;
    }

    public void setVideoBeanList(Vector<VideoBean> videoBeans) {
        setVideoBeans(videoBeans);
    }

    /**
     * The time a filter of period is given at timeMs: the timeline time here, the time since the
     * period began in lists whose effects start over in each period.
     */
    protected long getFilterTime(GlFilterPeriod period, long timeMs) {
        return timeMs;
    }

    /**
     * The size of the pictures drawn, in pixels; the textures are made again at the next draw.
     * Needs the GL context once the list has drawn.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        releaseBuffers();
    }

    private void setup() {
        glGenFramebuffers(1, framebuffers, 0);
        glGenTextures(textures.length, textures, 0);
        for (int texture : textures) {
            glBindTexture(GL_TEXTURE_2D, texture);
            EglUtil.setupSampler(GL_TEXTURE_2D, GL_LINEAR, GL_LINEAR);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
        }
        glBindTexture(GL_TEXTURE_2D, 0);
        ready = true;
    }

    /**
     * Draws the periods that apply at timeMs over srcTexture and returns the texture holding the
     * result: srcTexture itself when none applies. Needs a current GL context; the framebuffer
     * binding is left on the list's framebuffer.
     */
    public int draw(int srcTexture, EFramebufferObject fbo, long timeMs, Map<String, Integer> extraParams) {
        List<GlFilterPeriod> active = getActivePeriods(timeMs);
        if (active.isEmpty()) {
            return srcTexture;
        }
        if (!ready) {
            setup();
        }
        int texture = srcTexture;
        int pass = 0;
        for (GlFilterPeriod period : active) {
            int target = textures[pass % 2];
            glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[0]);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, target, 0);
            glViewport(0, 0, width, height);
            GlFilter filter = period.filter;
            filter.setViewSize(width, height);
            filter.setTextureSize(width, height);
            filter.setVideoBeans(videoBeans);
            filter.setFrameBufferIds(textures);
            filter.setRenderBufferIds(framebuffers);
            filter.setFrameTimestamp(timeMs);
            filter.setTime(getFilterTime(period, timeMs));
            filter.drawFrame(texture, fbo, extraParams);
            texture = target;
            pass++;
        }
        return texture;
    }

    private void releaseBuffers() {
        if (ready) {
            glDeleteFramebuffers(1, framebuffers, 0);
            glDeleteTextures(textures.length, textures, 0);
            ready = false;
        }
    }

    /**
     * Frees the list's textures and the filters' programs; both are made again at the next draw.
     */
    public void release() {
        releaseBuffers();
        for (GlFilterPeriod period : periods) {
            period.filter.release();
        }
    }
}
