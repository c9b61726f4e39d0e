/*
 * Builds the app's storage paths for local effects, online effects and stickers, each a Scamera
 * subfolder. The three static fields are fixed at class initialization to the internal files
 * directory. Each getter recomputes on every call, choosing the external files directory when
 * external storage is mounted, and the internal one otherwise or after any caught failure.
 */
package com.prinono.studio.main.shader.hardcode;

import android.os.Environment;

import com.prinono.studio.main.ui.CameraApplication;

import java.io.File;

public class DemoConstants {
    public static final String localEffectPath;
    /**
     * Assigned before the static block runs, since field initializers and static blocks execute in
     * source order; like the other two fields it always points at internal storage.
     */
    public static final String onlineEffectPath = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";

    public static final String stickerPath;

    static {
        localEffectPath = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
        stickerPath = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
    }


    /**
     * Example: with storage mounted the result is getExternalFilesDir(null) +
     * "/Scamera/LocalEffect"; otherwise the same suffix goes under getFilesDir(). Because the
     * state is rechecked on each call, two calls can return different roots if storage changes
     * between them.
     */
    public static String getLocalEffectDir() {
        try{
            String dir = null;
            // Only the exact MEDIA_MOUNTED state counts; a read-only mount falls back to internal
            // storage.
            boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (state) {
                try {
                    dir = CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "Scamera" + File.separator + "LocalEffect";
                } catch (Exception e) {
                    dir = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
                }
            } else {
                dir = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
            }
            return dir;
        }catch (Exception e){
            // Any Exception, or an ExceptionInInitializerError, from the steps above yields the
            // internal path; other Errors propagate.
            return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
        }catch (ExceptionInInitializerError eie){
            return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
        }
    }
    /**
     * Same rules as getLocalEffectDir with the OnlineEffect subfolder;
     * HardCodeHelper.copyLocalFile extracts into this path.
     */
    public static String getOnlineEffectDir() {
        try{
            String dir = null;
            boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (state) {
                try {
                    dir = CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "Scamera" + File.separator + "OnlineEffect";
                } catch (Exception e) {
                    dir = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
                }
            } else {
                dir = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
            }
            return dir;
        }catch (Exception e){
            return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
        }catch (ExceptionInInitializerError eie){
            return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
        }
    }
    /**
     * Same rules as getLocalEffectDir with the Sticker subfolder.
     */
    public static String getStickerDir() {
        try{
            String dir = null;
            boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (state) {
                try {
                    dir = CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "Scamera" + File.separator + "Sticker";
                } catch (Exception e) {
                    dir = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
                }
            } else {
                dir = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
            }
            return dir;
        }catch (Exception e){
            return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
        }catch (ExceptionInInitializerError eie){
            return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
        }
    }

}
