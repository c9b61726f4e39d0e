/*
 * Creates and holds a single texture on the GL_TEXTURE_EXTERNAL_OES target, created at most once
 * and freed with deleteTexture.
 */
package com.prinono.studio.main.glessential.texture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.prinono.studio.main.util.ShaderUtils;

public class GLOESTexture {
    private int textureId = 0;
    private boolean initialized = false;

    public GLOESTexture() {}

    public void createTexture() {
        // The flag makes repeat calls keep the first id instead of generating another texture.
        if (initialized) {
            return;
        }

        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        textureId = textureIds[0];
        // The texture stays bound on the active unit after this method returns.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        ShaderUtils.checkGlError("glBindTexture mTextureID");

        // External textures have no mipmaps, so only non-mipmap filters apply: nearest when
        // minifying and linear when magnifying.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        initialized = true;
    }

    /**
     * initialized stays true, so a later createTexture call makes no new texture.
     */
    public void deleteTexture() {
        int[] value = new int[1];
        value[0] = textureId;
        GLES20.glDeleteTextures(1, value, 0);
    }

    public int getTextureId() {
        return textureId;
    }
}
