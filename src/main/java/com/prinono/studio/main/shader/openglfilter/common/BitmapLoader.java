/*
 * Decodes bitmaps from a file path or from the application's asset folder. Both methods return
 * null instead of throwing when the source is absent or cannot be read.
 */
package com.prinono.studio.main.shader.openglfilter.common;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prinono.studio.main.ui.CameraApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
	/**
	 * 从本地文件加载图片
	 */
	public static Bitmap loadFromFile(String filePath) {
		File file = new File(filePath);
		// A missing file returns null before any decoding is attempted.
		if(!file.exists()) {
			return null;
		}
		
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
		}
		
		return bitmap;
	}
	
	/**
	 * 从assets文件夹中加载图片
	 * @param assetFile assets文件夹下图片文件名称
	 */
	public static Bitmap loadFromAssets(String assetFile) {
		// Assets are reached through the application singleton, so it must exist before this runs;
		// a failed open yields null.
		AssetManager asset = CameraApplication.getInstance().getAssets();
		
		Bitmap bitmap = null;
		
		try {
			InputStream is = asset.open(assetFile);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
		}
		
		
		return bitmap;
	}
}
