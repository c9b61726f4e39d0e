package com.image.singleselector;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.image.singleselector.entry.DataHolder;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric has no media store: this one serves the "media" authority from an in-memory SQLite
 * table (external/images/media and external/video/media, with or without an id), so that the
 * gallery's own queries, inserts and deletes run. Also makes the test media files, and puts the
 * start harness's media in.
 */
public class TestMediaStore extends ContentProvider {

    private static final int IMAGE = 1;
    private static final int VIDEO = 3;

    private SQLiteDatabase db;

    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    /** Puts a file in the store as the media scanner would (DATE_ADDED in seconds). */
    public static Uri add(Context context, File file, long dateAdded, long duration) {
        boolean video = file.getName().endsWith(".mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateAdded * 1000);
        if (video) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        } else {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            values.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
            values.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
        }
        return context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A JPEG photo (or, for a .mp4 name, a few bytes) at DCIM/album/name on external storage. */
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

    /**
     * For the start harness (-Dhost.media=a.jpg,b.mp4): these files in the store, storage access
     * granted, and their paths handed to the viewer as the camera's gallery button does.
     */
    public static void putForHost(Application app, String[] paths) {
        install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> list = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path).getAbsoluteFile();
            add(app, file, file.lastModified() / 1000, 0);
            list.add(file.getPath());
        }
        DataHolder.setPaths(list);
    }

    /** Lets the gallery's worker threads finish loading (for the start harness). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER,"
                + " _data TEXT, _display_name TEXT, _size INTEGER, date_added INTEGER, datetaken INTEGER,"
                + " width INTEGER, height INTEGER, duration INTEGER)");
        return true;
    }

    /** The rows a content://media/external/(images|video)/media[/id] address stands for. */
    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        String where = "media_type=" + ("video".equals(segments.get(1)) ? VIDEO : IMAGE);
        if (segments.size() > 3) {
            where += " AND _id=" + Long.parseLong(segments.get(3));
        }
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media_type", "video".equals(uri.getPathSegments().get(1)) ? VIDEO : IMAGE);
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
