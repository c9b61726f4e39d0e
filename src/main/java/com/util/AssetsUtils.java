package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads images that ship in the app's assets.
 */
public class AssetsUtils {

    /**
     * Decodes the asset at assetPath (relative to assets/) with the given options; null when it
     * cannot be read.
     */
    public static Bitmap loadBitmap(Context context, String assetPath, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignored
                }
            }
        }
    }
}
