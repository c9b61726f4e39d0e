/*
 * Merges two media-store queries, photos and then videos, into one list, sorts it, and groups it
 * into a LinkedHashMap. Each album therefore keeps the place where its newest item first appears.
 * Every step runs on one new thread started per call, including the string lookups, and the list
 * goes out in a single callback.
 */
package com.image.singleselector.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.image.singleselector.R;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.utils.ImageSingleSelectorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Reads the photos and videos of the media store on a worker thread and hands back the albums:
 * 0 is the favourites, 1 is every item, then one album per folder, each newest first. The
 * callback runs on the worker thread.
 */
public class ImageModel {

    /**
     * Receives the finished album list once per loadImages call.
     */
    public interface DataCallback {
        void onDataLoaded(ArrayList<Folder> folders);
    }

    public static void loadImages(final Context context, final DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Image> images = new ArrayList<>();
                ContentResolver resolver = context.getContentResolver();
                // A null cursor just leaves photos out; the columns are read by their place in the
                // projection.
                Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATE_ADDED}, null, null, null);
                if (imageCursor != null) {
                    while (imageCursor.moveToNext()) {
                        // Photos are stored with duration 0; videos take the store's DURATION.
                        images.add(new Image(imageCursor.getString(0), imageCursor.getLong(2), imageCursor.getString(1), 0L));
                    }
                    imageCursor.close();
                }
                Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION}, null, null, null);
                if (videoCursor != null) {
                    while (videoCursor.moveToNext()) {
                        images.add(new Image(videoCursor.getString(0), videoCursor.getLong(2), videoCursor.getString(1), videoCursor.getLong(3)));
                    }
                    videoCursor.close();
                }
                // Image's compare sorts oldest first by DATE_ADDED, so reversing gives newest
                // first; items with the same time end up in reverse of their query order.
                Collections.sort(images, new Image());
                Collections.reverse(images);

                ArrayList<Image> all = new ArrayList<>();
                LinkedHashMap<String, ArrayList<Image>> albums = new LinkedHashMap<>();
                for (Image image : images) {
                    // Rows without a file path are left out of every album.
                    if (image.getPath() == null) {
                        continue;
                    }
                    all.add(image);
                    File parent = new File(image.getPath()).getParentFile();
                    // Albums are keyed by the directory's own name, so two directories with the
                    // same name share one album; a path without a parent goes under "/".
                    String albumName = parent == null ? "/" : parent.getName();
                    if (!albums.containsKey(albumName)) {
                        albums.put(albumName, new ArrayList<Image>());
                    }
                    albums.get(albumName).add(image);
                }

                ArrayList<Folder> folders = new ArrayList<>();
                // The favourites album holds the shared list object itself, so later changes to
                // that list show here too.
                folders.add(new Folder(context.getString(R.string.my_favorite), ImageSingleSelectorUtils.favoriteImages));
                folders.add(new Folder(context.getString(R.string.all_media), all));
                for (String albumName : albums.keySet()) {
                    folders.add(new Folder(albumName, albums.get(albumName)));
                }
                callback.onDataLoaded(folders);
            }
        }).start();
    }
}
