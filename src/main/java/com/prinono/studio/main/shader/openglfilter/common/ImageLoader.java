/*
 * Supplies a process-wide IImageLoader whose default implementation decodes synchronously and
 * calls the listener directly on the calling thread.
 */
package com.prinono.studio.main.shader.openglfilter.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prinono.studio.main.shader.sdk.commoninterface.IImageLoader;

public class ImageLoader {
	/**
	 * Public and mutable, so callers can swap in another implementation; getLoader returns
	 * whichever is current.
	 */
	public static IImageLoader loader = new ImageLoaderImpl();
	
	public static IImageLoader getLoader() {
		return loader;
	}
	
	private static class ImageLoaderImpl implements IImageLoader {
		
		@Override
		public void loadImage(String location, IAsyncLoadImgListener listener) {
			Bitmap bitmap = null;
			
			if(location.startsWith("http://")) {
				// http locations are not loaded here
			} else if(location.startsWith("file://")) {
				bitmap = BitmapLoader.loadFromFile(location.substring("file://".length()));
			} else if(location.startsWith("assets://")) {
				bitmap = BitmapLoader.loadFromAssets(location.substring("assets://".length()));
			}
			
			listener.onImageLoaded(location, bitmap);
		}
		
		@Override
		public void loadImageFromBytes(String location, byte[] data, int offsetInData, int lengthInData, IAsyncLoadImgListener listener) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, offsetInData, lengthInData);
			listener.onImageLoaded(location, bitmap);
		}

		/**
		 * Preloading does nothing and never calls the listener.
		 */
		@Override
		public void preloadImage(String imageLocation, IAsyncLoadImgListener listener) { }
	}
}
