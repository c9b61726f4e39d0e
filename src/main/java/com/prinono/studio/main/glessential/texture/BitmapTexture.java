/*
 * Wraps a 2D texture id made from a decoded Bitmap taken from assets, a file path or the caller,
 * with each loader returning this so calls can be chained.
 */
package com.prinono.studio.main.glessential.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.prinono.studio.main.util.BitmapUtils;
import com.prinono.studio.main.util.TextureUtils;

public class BitmapTexture {
    private int textureId;
    /**
     * Passed to TextureUtils.loadTexture on every upload and not read anywhere else in this class.
     */
    private int[] sizeBuffer = new int[2];

    public BitmapTexture() {}

    public BitmapTexture loadFromAsset(Context context, String assetsPath) {
        return uploadBitmap(BitmapUtils.decodeAsset(context, assetsPath));
    }

    public BitmapTexture loadFromPath(String path) {
        return uploadBitmap(BitmapUtils.decodeFile(path));
    }

    /**
     * The stored id is replaced, and the earlier texture is not deleted here.
     */
    public BitmapTexture uploadBitmap(Bitmap bitmap) {
        textureId = TextureUtils.loadTexture(bitmap, sizeBuffer);
        return this;
    }

    /**
     * Lets an id created elsewhere be held here and later freed through deleteTexture.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * glDeleteTextures takes an array, so the id is wrapped in a one-element array, and textureId
     * keeps its value afterwards.
     */
    public void deleteTexture() {
        int[] value = new int[1];
        value[0] = textureId;
        GLES20.glDeleteTextures(1, value, 0);
    }
}
