package com.prinono.studio.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prinono.studio.main.camera.IWorkerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * Null when the asset is missing or can't be decoded.
     */
    public static Bitmap decodeAsset(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static Bitmap decodeFile(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap to path: PNG when the name ends in ".png", JPEG at quality 100 otherwise.
     * A failure goes to callback.onError (callback may be null) and leaves no partial file.
     */
    public static void saveBitmap(Bitmap bitmap, String path, IWorkerCallback callback) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            ensureParent(path);
            out = new FileOutputStream(path);
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("could not encode the bitmap");
            }
            out.flush();
        } catch (Exception e) {
            close(out);
            out = null;
            new File(path).delete();
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            close(out);
        }
    }

    /**
     * Writes the bytes (an encoded image, e.g. the camera's JPEG) to path unchanged.
     */
    public static void saveBytes(byte[] data, String path, IWorkerCallback callback) {
        OutputStream out = null;
        try {
            ensureParent(path);
            out = new FileOutputStream(path);
            out.write(data);
            out.flush();
        } catch (Exception e) {
            close(out);
            out = null;
            new File(path).delete();
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            close(out);
        }
    }

    /**
     * A copy scaled to exactly width x height; the source is left as it is.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    private static void ensureParent(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
