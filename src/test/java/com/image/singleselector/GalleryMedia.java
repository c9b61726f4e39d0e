package com.image.singleselector;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The gallery tests' media files on external storage (host.MediaStoreProvider.add gives them rows). */
public class GalleryMedia {

    /** A 40x30 JPEG photo (or, for a .mp4 name, a few bytes) at DCIM/album/name. */
    public static File file(String album, String name) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), album);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        if (name.endsWith(".mp4")) {
            out.write(new byte[2048]);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        out.close();
        return file;
    }
}
