/*
 * Unpacks effect packages from app assets or local files into the Scamera effect folders. Each
 * package is read twice. First MResFileReaderBase.readFileItems builds the entry map from one
 * stream; then a freshly opened stream goes to extractFiles with that map, since the first stream
 * is consumed and closed. copyAssetEffects clears the local effect folder, then unpacks every
 * qualifying registry item into it. Every I/O failure ends the copy silently with no result
 * returned.
 */
package com.prinono.studio.main.shader.hardcode;

import android.content.Context;
import android.content.res.AssetManager;

import com.prinono.studio.main.shader.log.Logger;
import com.prinono.studio.main.shader.log.LoggerFactory;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.MResFileReaderBase;
import com.prinono.studio.main.shader.sdk.utils.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class HardCodeHelper {
    private static final Logger logger = LoggerFactory.createLogger();

    /**
     * Deleting the folder first means copyAssetFile's existence check finds nothing, so each call
     * re-extracts every item whose index or level is 0 or more.
     */
    public static void copyAssetEffects(Context context) {
        deleteRecursive(DemoConstants.getLocalEffectDir());
        for (HardCodeData.EffectItem effectItem : HardCodeData.effectItems) {
            if (effectItem.index >= 0)
                copyAssetFile(context, effectItem.zipPath, effectItem.fileName);
        }
        for (HardCodeData.BeautyEffectItem beautyEffectItem : HardCodeData.beautyEffectItems) {
            if (beautyEffectItem.level >= 0)
                copyAssetFile(context, beautyEffectItem.assetName, beautyEffectItem.fileName);
        }

    }

    /**
     * assetName is the package inside assets; assetFileName is the entry under the local effect
     * folder whose presence makes this skip the package.
     */
    public static void copyAssetFile(Context context, String assetName, String assetFileName) {
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open(assetName);
        } catch (IOException e) {
            return;
        }
        if (fileExists(DemoConstants.getLocalEffectDir() + "/" + assetFileName)) {
            // Closed here because this early return skips the finally blocks below.
            MiscUtils.closeQuietly(inputStream);
            return;
        }
        ensureDir(DemoConstants.getLocalEffectDir());
        Map<String, ArrayList<MResFileReaderBase.FileItem>> fileItems = null;
        try {
            fileItems = MResFileReaderBase.readFileItems(inputStream);
        } catch (IOException e) {
        } finally {
            MiscUtils.closeQuietly(inputStream);
        }
        // A swallowed read failure leaves fileItems null, so nothing is extracted.
        if (fileItems == null) {
            return;
        }
        try {
            // Reopened because readFileItems consumed the first stream and the finally block
            // closed it.
            inputStream = am.open(assetName);
        } catch (IOException e) {
            return;
        }
        try {
            if (inputStream != null)
                MResFileReaderBase.extractFiles(inputStream, new File(DemoConstants.getLocalEffectDir()), fileItems);
        } catch (IOException e) {
        } finally {
            MiscUtils.closeQuietly(inputStream);
        }
    }

    /**
     * 复制本地文件
     *
     * @param sourceLocal 源文件
     */
    public static void copyLocalFile(Context context, String sourceLocal, String destFileDir) {
        // Unlike copyAssetFile, extraction always targets the online effect folder with no
        // existence check, and a read failure returns directly.
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(sourceLocal);
        } catch (IOException e) {
            return;
        }
        ensureDir(DemoConstants.getOnlineEffectDir());
        Map<String, ArrayList<MResFileReaderBase.FileItem>> fileItems = null;
        try {
            fileItems = MResFileReaderBase.readFileItems(inputStream);
        } catch (IOException e) {
            return;
        } finally {
            MiscUtils.closeQuietly(inputStream);
        }
        if (fileItems == null) {
            return;
        }
        try {
            // Second open for extraction, for the same reason as in copyAssetFile.
            inputStream = new FileInputStream(sourceLocal);
        } catch (IOException e) {
            return;
        }
        try {
            MResFileReaderBase.extractFiles(inputStream, new File(DemoConstants.getOnlineEffectDir()), fileItems);
        } catch (IOException e) {
            return;
        } finally {
            MiscUtils.closeQuietly(inputStream);
        }
    }


    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Returns true when path is already a directory or mkdirs creates it; false when a plain file
     * sits there or creation fails.
     */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            boolean isDir = dir.isDirectory();
            return isDir;
        }
        boolean ret = dir.mkdirs();
        return ret;
    }

    /**
     * Depth first: files are deleted, subfolders recurse, then the folder itself goes; a path that
     * is absent or not a directory is left alone. Any exception, including a null listing from
     * listFiles, is swallowed, and failed deletes are not reported.
     */
    public static void deleteRecursive(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists() && file.isDirectory()) {
                File[] fs = file.listFiles();
                // An empty folder skips the loop but is still deleted below.
                if (fs.length > 0) {
                    for (File tmp : fs) {
                        if (tmp != null && tmp.exists() && tmp.isFile()) {
                            tmp.delete();
                        } else if (tmp != null && tmp.exists() && tmp.isDirectory()) {
                            deleteRecursive(tmp.getAbsolutePath());
                        }
                    }
                }
                file.delete();//如要保留文件夹，只删除文件，请注释这行
            }
        } catch (Exception e) {
        }
    }
}
