package com.prinono.studio.main.codec;

import android.opengl.EGLContext;
import android.view.Surface;

import com.prinono.studio.main.encoder.gles.EGLFilterDispatcher;
import com.util.egl.EncoderSurface;

/**
 * Draws the camera's frames into the video encoder's input surface on a thread of its own, with
 * an EGL context that shares the renderer's textures. Each draw request draws the texture once
 * through the drawer (the filter dispatcher) and hands the frame to the encoder.
 */
public class RenderHandler implements Runnable {

    /**
     * Draws a texture of the renderer onto the current surface.
     */
    public interface EGLDrawer {
        void draw(int textureId);

        void setSize(int width, int height);

        void release();
    }

    private final Object sync = new Object();
    private final Runnable onFrameDrawn;
    private EGLFilterDispatcher drawer;
    private EGLContext sharedContext;
    private Surface surface;
    private int textureId;
    private int width;
    private int height;
    private boolean mirror;
    private boolean requestSetup;
    private boolean requestRelease;
    private int requestDraw;
    private Thread thread;

    /**
     * onFrameDrawn runs on the render thread after each frame reached the surface.
     */
    RenderHandler(Runnable onFrameDrawn) {
        this.onFrameDrawn = onFrameDrawn;
    }

    public void setFilterDispatcher(EGLFilterDispatcher dispatcher) {
        synchronized (sync) {
            this.drawer = dispatcher;
        }
    }

    /**
     * Starts the render thread: frames of textureId go to surface, width x height, mirrored
     * left-right when mirror.
     */
    void start(EGLContext sharedContext, int textureId, Surface surface, int width, int height, boolean mirror) {
        synchronized (sync) {
            if (requestRelease) {
                return;
            }
            this.sharedContext = sharedContext;
            this.textureId = textureId;
            this.surface = surface;
            this.width = width;
            this.height = height;
            this.mirror = mirror;
            this.requestSetup = true;
            if (thread == null) {
                thread = new Thread(this, "RenderHandler");
                thread.start();
            }
            sync.notifyAll();
        }
    }

    /**
     * Asks for one frame to be drawn.
     */
    void draw() {
        synchronized (sync) {
            if (requestRelease) {
                return;
            }
            requestDraw++;
            sync.notifyAll();
        }
    }

    void release() {
        synchronized (sync) {
            requestRelease = true;
            sync.notifyAll();
        }
    }

    @Override
    public void run() {
        EncoderSurface encoderSurface = null;
        EGLFilterDispatcher currentDrawer = null;
        while (true) {
            boolean setup;
            boolean drawNow;
            synchronized (sync) {
                while (!requestRelease && !requestSetup && requestDraw == 0) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        requestRelease = true;
                    }
                }
                if (requestRelease) {
                    break;
                }
                setup = requestSetup;
                requestSetup = false;
                drawNow = requestDraw > 0;
                requestDraw = 0;
            }
            if (setup) {
                if (encoderSurface != null) {
                    encoderSurface.release();
                }
                encoderSurface = new EncoderSurface(surface, sharedContext);
                encoderSurface.makeCurrent();
                currentDrawer = drawer;
                if (currentDrawer != null) {
                    currentDrawer.init();
                    currentDrawer.setSize(width, height);
                    currentDrawer.setMirror(mirror);
                }
            }
            if (drawNow && encoderSurface != null && currentDrawer != null) {
                encoderSurface.makeCurrent();
                currentDrawer.draw(textureId);
                encoderSurface.setPresentationTime(System.nanoTime());
                encoderSurface.swapBuffers();
                onFrameDrawn.run();
            }
        }
        if (currentDrawer != null) {
            currentDrawer.release();
        }
        if (encoderSurface != null) {
            encoderSurface.release();
        }
        synchronized (sync) {
            thread = null;
        }
    }
}
