package com.filter.more;

import android.opengl.GLES20;

/**
 * Texture state shared by the filters.
 */
public class TextureUtils {

    /**
     * Called after a filter's program is built: rows of uploaded bitmaps are byte aligned, so
     * bitmaps of any width upload correctly.
     */
    public static void init() {
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }
}
