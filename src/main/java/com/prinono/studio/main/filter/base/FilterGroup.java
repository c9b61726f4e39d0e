package com.prinono.studio.main.filter.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after the other: each but the last draws into a framebuffer of the group's
 * output size, whose texture the next one gets; the last draws into whatever the caller bound.
 * The list changes at once on the calling thread, so positions are right for the next call; the
 * GL side of a change (init and sizing of a new filter, destroying an old one) waits for the next
 * drawFrame on the GL thread.
 */
public class FilterGroup extends AbsFilter {
    private final List<AbsFilter> filters = new ArrayList<AbsFilter>();
    private final List<FBO> fbos = new ArrayList<FBO>();
    private boolean initialized;
    private int width = -1;
    private int height = -1;

    public void addFilter(final AbsFilter filter) {
        if (filter == null) {
            return;
        }
        synchronized (filters) {
            filters.add(filter);
        }
        prepareLater(filter, null);
    }

    /**
     * Puts filter in place of the one at index, which is destroyed (unless it is filter itself);
     * an index outside the list is ignored.
     */
    public void replaceFilter(final AbsFilter filter, int index) {
        if (filter == null) {
            return;
        }
        AbsFilter old;
        synchronized (filters) {
            if (index < 0 || index >= filters.size()) {
                return;
            }
            old = filters.set(index, filter);
        }
        if (old != filter) {
            prepareLater(filter, old);
        }
    }

    /**
     * Removes and destroys the filter at index; later filters move down one place. An index
     * outside the list is ignored.
     */
    public void removeFilter(int index) {
        final AbsFilter old;
        synchronized (filters) {
            if (index < 0 || index >= filters.size()) {
                return;
            }
            old = filters.remove(index);
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                old.destroy();
            }
        });
    }

    /**
     * Once the group is running, a new filter gets init and the group's size on the GL thread.
     * Before that, init and setOutputSize reach it with the others.
     */
    private void prepareLater(final AbsFilter filter, final AbsFilter old) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (old != null) {
                    old.destroy();
                }
                if (initialized) {
                    filter.init();
                    if (width > 0 && height > 0) {
                        filter.setOutputSize(width, height);
                    }
                }
            }
        });
    }

    @Override
    public void init() {
        // Changes queued before the first init are already in the list; init covers them.
        runPendingOnDrawTasks();
        for (AbsFilter filter : snapshot()) {
            filter.init();
        }
        initialized = true;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        for (FBO fbo : fbos) {
            fbo.delete();
        }
        fbos.clear();
        for (AbsFilter filter : snapshot()) {
            filter.setOutputSize(width, height);
        }
    }

    @Override
    public void onFrameAvailable(int textureId) {
        List<AbsFilter> current = snapshot();
        int texture = textureId;
        for (int i = 0; i < current.size(); i++) {
            AbsFilter filter = current.get(i);
            if (i == current.size() - 1) {
                filter.drawFrame(texture);
            } else {
                FBO fbo = fboAt(i);
                fbo.bind();
                filter.drawFrame(texture);
                fbo.unbind();
                texture = fbo.getTextureId();
            }
        }
    }

    private FBO fboAt(int index) {
        while (fbos.size() <= index) {
            fbos.add(FBO.newInstance().create(width, height));
        }
        return fbos.get(index);
    }

    @Override
    public void destroy() {
        for (AbsFilter filter : snapshot()) {
            filter.destroy();
        }
        for (FBO fbo : fbos) {
            fbo.delete();
        }
        fbos.clear();
        initialized = false;
    }

    private List<AbsFilter> snapshot() {
        synchronized (filters) {
            return new ArrayList<AbsFilter>(filters);
        }
    }
}
