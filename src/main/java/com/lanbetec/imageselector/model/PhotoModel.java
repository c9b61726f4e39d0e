/*
 * Runs the photo and video queries through one cursor reader, merges the results and sorts them
 * again. It then files each Image in both the all-items folder and its directory's folder. The
 * same object thus sits in two lists, so a change to its selection state shows in both.
 */
package com.lanbetec.imageselector.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanbetec.imageselector.entry.Folder;
import com.lanbetec.imageselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Reads the photos and videos of the media store.
 */
public class PhotoModel {

    /**
     * Loads on a new thread and calls back on that thread. The first folder, "All Pictures",
     * holds every item; then one folder per directory, in the order of their newest item.
     */
    public static void loadImages(final Context context, final DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver lResolver = context.getContentResolver();
                ArrayList<Image> lImages = new ArrayList<>();
                // Each query is already newest first, but photos and videos are appended one after
                // the other, so the merged list is sorted again below.
                addImages(lResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"), false, lImages);
                addImages(lResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED,
                                MediaStore.Video.Media.DURATION},
                        null, null, MediaStore.Video.Media.DATE_ADDED + " DESC"), true, lImages);
                // The arguments are reversed to give descending time; the sort is stable, so a
                // photo and a video added in the same second keep the photo first.
                Collections.sort(lImages, new Comparator<Image>() {
                    @Override
                    public int compare(Image i1, Image i2) {
                        return Long.compare(i2.getTime(), i1.getTime());
                    }
                });

                Folder lAll = new Folder("All Pictures");
                LinkedHashMap<String, Folder> lFolders = new LinkedHashMap<>();
                for (Image lImage : lImages) {
                    lAll.addImage(lImage);
                    File lDir = new File(lImage.getPath()).getParentFile();
                    // Folders are keyed by full directory path, so two directories of the same
                    // name stay apart though both show that name.
                    Folder lFolder = lFolders.get(lDir.getPath());
                    if (lFolder == null) {
                        lFolder = new Folder(lDir.getName());
                        lFolders.put(lDir.getPath(), lFolder);
                    }
                    lFolder.addImage(lImage);
                }
                ArrayList<Folder> lResult = new ArrayList<>();
                // With no items the result is empty, without even the all-items folder.
                if (!lImages.isEmpty()) {
                    lResult.add(lAll);
                    lResult.addAll(lFolders.values());
                }
                callback.onSuccess(lResult);
            }
        }).start();
    }

    /**
     * Skips a null cursor, drops rows with no path, reads a duration only for videos, and closes
     * the cursor when done.
     */
    private static void addImages(Cursor cursor, boolean isVideo, ArrayList<Image> images) {
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            String lPath = cursor.getString(0);
            if (lPath == null) continue;
            Image lImage = new Image(lPath, cursor.getLong(1), isVideo ? cursor.getLong(2) : 0);
            lImage.setVideo(isVideo);
            images.add(lImage);
        }
        cursor.close();
    }

    public interface DataCallback {
        void onSuccess(ArrayList<Folder> folders);
    }
}
