package com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup;

import com.prinono.studio.main.shader.openglfilter.gpuimage.base.AbsData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers.DynamicStickerData;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect told in parts: each section is a sticker effect of its own sub-folder, shown until
 * its trigger (an action of the face, or its time running out) passes to the next; after the last
 * it starts over.
 */
public class MultiSectionInfo extends AbsData {

    public static class Section {
        public String folder;
        public DynamicStickerData stickers;
        /** "mouth_open", "blink" or "time". */
        public String trigger = "time";
        /** How long a "time" section shows, in ms. */
        public long duration = 3000;
    }

    public List<Section> sections = new ArrayList<Section>();
}
