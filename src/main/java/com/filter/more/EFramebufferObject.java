package com.filter.more;

import android.opengl.GLES20;

/**
 * A framebuffer with a colour texture and a depth renderbuffer of one size. Needs a current GL
 * context.
 */
public class EFramebufferObject {
    private int width;
    private int height;
    private int framebufferName;
    private int renderbufferName;
    private int texName;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTexName() {
        return texName;
    }

    /**
     * Frees any earlier buffers and allocates new ones of width x height. The caller's framebuffer
     * binding is restored.
     */
    public void setup(int width, int height) {
        release();
        this.width = width;
        this.height = height;
        int[] args = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, args, 0);
        int lastFramebuffer = args[0];

        GLES20.glGenFramebuffers(1, args, 0);
        framebufferName = args[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferName);

        GLES20.glGenRenderbuffers(1, args, 0);
        renderbufferName = args[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferName);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferName);

        GLES20.glGenTextures(1, args, 0);
        texName = args[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
        EglUtil.setupSampler(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_NEAREST);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texName, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, lastFramebuffer);
    }

    /**
     * Binds the framebuffer as the draw target with a viewport of its size.
     */
    public void enable() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferName);
        GLES20.glViewport(0, 0, width, height);
    }

    public void release() {
        GLES20.glDeleteTextures(1, new int[]{texName}, 0);
        texName = 0;
        GLES20.glDeleteRenderbuffers(1, new int[]{renderbufferName}, 0);
        renderbufferName = 0;
        GLES20.glDeleteFramebuffers(1, new int[]{framebufferName}, 0);
        framebufferName = 0;
    }
}
