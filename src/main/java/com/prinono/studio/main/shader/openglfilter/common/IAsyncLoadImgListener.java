package com.prinono.studio.main.shader.openglfilter.common;

import android.graphics.Bitmap;

public interface IAsyncLoadImgListener {
    /**
     * bitmap is null when the image could not be loaded.
     */
    void onImageLoaded(String location, Bitmap bitmap);
}
