package com.prinono.studio.main.shader.sdk.commoninterface;

import com.prinono.studio.main.shader.openglfilter.common.IAsyncLoadImgListener;

/**
 * Loads the images of the effects; ImageLoader.loader is the one in use.
 */
public interface IImageLoader {
    void loadImage(String location, IAsyncLoadImgListener listener);

    void loadImageFromBytes(String location, byte[] data, int offsetInData, int lengthInData, IAsyncLoadImgListener listener);

    void preloadImage(String imageLocation, IAsyncLoadImgListener listener);
}
