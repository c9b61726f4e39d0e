/*
 * Reports how many bytes are free to the app on the data partition.
 */
package com.base.common.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.lang.reflect.Field;

public class StorageUtils {

    /**
     * Reads private StatFs fields by reflection. Any failure falls back to the public StatFs
     * block counts.
     */
    private static long getAvailableBytes(final File file) {
        long availableBytes = 0;
        final StatFs statfs = new StatFs(file.getPath());
        try {
            // mStat holds the struct behind StatFs. Its f_bavail counts blocks free to
            // unprivileged callers and f_bsize is the block size, so free bytes are their product.
            Field mStat = StatFs.class.getDeclaredField("mStat");
            mStat.setAccessible(true);
            Object statStruct = mStat.get(statfs);
            Field fBavail = statStruct.getClass().getDeclaredField("f_bavail");
            Field fBsize = statStruct.getClass().getDeclaredField("f_bsize");
            long blocks = fBavail.getLong(statStruct);
            long size = fBsize.getLong(statStruct);
            availableBytes = blocks * size;
            LogUtil.debug("StorageUtils", "mStat size " + availableBytes);
        } catch (Exception e) {
            LogUtil.debug("StorageUtils", "Exception " + e.toString());
            // The long cast comes before the multiply so int values do not overflow: 1,000,000
            // blocks of 4096 bytes give 4,096,000,000, above Integer.MAX_VALUE.
            availableBytes = (long) statfs.getAvailableBlocks() * statfs.getBlockSize();
        }
        return availableBytes;
    }

    public static long getDataAvailableBytes() {
        return getAvailableBytes(Environment.getDataDirectory());
    }
}
