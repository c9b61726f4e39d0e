package com.prinono.studio.main.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureUtils {

    /**
     * Uploads the bitmap into a new 2D texture (linear filtering, clamped edges) and writes its
     * width and height into size[0] and size[1]. A null or recycled bitmap gives 0 and leaves size
     * alone.
     */
    public static int loadTexture(Bitmap bitmap, int[] size) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (size != null && size.length >= 2) {
            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
        }
        return textures[0];
    }

    /**
     * Returns false for every argument, null included, without reading it.
     */
    public static boolean isBlocked(String packageName) {
        return false;
    }
}
