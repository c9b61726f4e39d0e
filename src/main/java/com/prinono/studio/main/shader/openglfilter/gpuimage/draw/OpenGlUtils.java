package com.prinono.studio.main.shader.openglfilter.gpuimage.draw;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.prinono.studio.main.util.TextureUtils;

public class OpenGlUtils {
    public static final int NO_TEXTURE = -1;

    /**
     * Uploads bitmap into a new texture when usedTexId is NO_TEXTURE, else over the pixels of
     * texture usedTexId (same size); returns the texture. recycle frees the bitmap afterwards.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        int texture;
        if (usedTexId == NO_TEXTURE) {
            texture = TextureUtils.loadTexture(bitmap, null);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            texture = usedTexId;
        }
        if (recycle) {
            bitmap.recycle();
        }
        return texture;
    }
}
