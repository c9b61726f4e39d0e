package com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers;

import com.prinono.studio.main.shader.openglfilter.gpuimage.base.AbsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Animated stickers that follow the face.
 */
public class DynamicStickerData extends AbsData {

    public static class Item {
        /** The sub-folder of the frames, named folder_000.png, folder_001.png, ... */
        public String folder;
        public int frames;
        public int frameDuration = 66;
        /** The frames' size in pixels. */
        public int width;
        public int height;
        /** The landmark the sticker's centre follows; -1 for a sticker over the whole frame. */
        public int anchor = -1;
        /** The landmarks whose distance is the face width (the sticker's scale and tilt). */
        public int left = 0;
        public int right = 32;
        /**
         * The sticker's width in face widths, and its offset from the anchor in sticker widths
         * and heights.
         */
        public float scale = 1.0f;
        public float offsetX;
        public float offsetY;
        /** "none", or the action that starts the animation: "mouth_open", "blink". */
        public String trigger = "none";
        public boolean looping = true;
    }

    public List<Item> items = new ArrayList<Item>();
}
