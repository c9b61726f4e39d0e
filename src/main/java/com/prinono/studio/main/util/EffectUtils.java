package com.prinono.studio.main.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.prinono.studio.main.shader.hardcode.HardCodeData;

public class EffectUtils {

    /**
     * The effect's thumbnail from the assets (HardCodeData.EffectItem.getThumbPath); null when the
     * app has none for it.
     */
    public static Bitmap getThumbnail(Context context, HardCodeData.EffectItem item) {
        return BitmapUtils.decodeAsset(context, item.getThumbPath());
    }
}
