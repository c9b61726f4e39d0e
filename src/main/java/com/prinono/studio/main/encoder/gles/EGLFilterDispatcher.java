/*
 * Adapts the inherited pass-through filter to RenderHandler's drawing callback. Each EGLDrawer
 * call (draw a texture, resize, release) is forwarded to the matching filter method, so the render
 * side can drive the filter through that interface alone.
 */
package com.prinono.studio.main.encoder.gles;

import android.content.Context;

import com.prinono.studio.main.codec.RenderHandler;
import com.prinono.studio.main.filter.base.PassThroughFilter;

/******************************************************************************
 * Description: 将 RenderHandler.EGLDrawer 的调用转发给滤镜
 ******************************************************************************/
public class EGLFilterDispatcher extends PassThroughFilter implements RenderHandler.EGLDrawer {
    public EGLFilterDispatcher(final Context context) {
        super(context);
    }

    // RenderHandler.EGLDrawer
    @Override
    public void draw(final int texId) {
        onFrameAvailable(texId);
    }

    // RenderHandler.EGLDrawer
    @Override
    public void setSize(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    // RenderHandler.EGLDrawer
    @Override
    public void release() {
        // release maps to the filter's destroy, so the GL resources owned by the filter are freed
        // through this path.
        destroy();
    }
}
