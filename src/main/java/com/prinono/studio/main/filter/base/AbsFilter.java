package com.prinono.studio.main.filter.base;

import java.util.LinkedList;

/**
 * A step of the camera's GL chain. It draws a texture into whatever framebuffer is bound, at the
 * output size. init, drawFrame and destroy need the GL thread; runOnDraw hands work to it from any
 * thread, to run before the next drawFrame.
 */
public abstract class AbsFilter {
    private final LinkedList<Runnable> onDrawTasks = new LinkedList<Runnable>();

    public abstract void init();

    public void setOutputSize(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    public void onOutputSizeChanged(int width, int height) {
    }

    /**
     * Runs the tasks queued by runOnDraw, then draws textureId.
     */
    public void drawFrame(int textureId) {
        runPendingOnDrawTasks();
        onFrameAvailable(textureId);
    }

    public abstract void onFrameAvailable(int textureId);

    public void destroy() {
    }

    public void runOnDraw(Runnable task) {
        synchronized (onDrawTasks) {
            onDrawTasks.addLast(task);
        }
    }

    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (onDrawTasks) {
                if (onDrawTasks.isEmpty()) {
                    return;
                }
                task = onDrawTasks.removeFirst();
            }
            task.run();
        }
    }
}
