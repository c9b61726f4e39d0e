/*
 * Holds static, mutable registries of effect packages: built-in effects bundled as assets, beauty
 * items and online items. EffectItem derives its asset zip and thumbnail paths from its name.
 * HardCodeHelper.copyAssetEffects walks effectItems and beautyEffectItems, so initEffectItems and
 * initBeautyEffectItems must run first, or that loop meets a null list.
 */
package com.prinono.studio.main.shader.hardcode;

import java.util.ArrayList;
import java.util.List;

public class HardCodeData {

    public static class EffectItem {
        public String name;
        public String zipPath;
        /**
         * copyAssetEffects copies only items whose index is 0 or more.
         */
        public int index;
        public String fileName;
        public String label;

        public EffectItem(String aName, int aIndex, String aFileName, String aLabel) {
            name = aName;
            // Example: name "10012_1" gives zipPath "effects/res/10012_1.zip" and thumbnail
            // "effects/thumbs/10012_1.png".
            zipPath = "effects/res/" + aName + ".zip";
            index = aIndex;
            fileName = aFileName;
            label = aLabel;
        }

        public String getThumbPath() {
            return "effects/thumbs/" + name + ".png";
        }
    }

    public static List<EffectItem> effectItems;

    public static void initEffectItems() {
        // Replaces any earlier list with the built-in effects: name, createFilterGroup type, the
        // folder its zip (assets effects/res/NAME.zip) holds, label. The first is a front-camera
        // effect that switchCamera parks on the rear camera.
        effectItems = new ArrayList<>();
        effectItems.add(new EffectItem("10012_1", 6, "10012_1", "effect"));
        effectItems.add(new EffectItem("10012_2", 1, "10012_2", "effect"));
        effectItems.add(new EffectItem("10012_3", 5, "10012_3", "effect"));
    }

    public static class BeautyEffectItem {
        public String assetName;
        public String fileName;
        /**
         * copyAssetEffects copies only when level is 0 or more; the int default 0 qualifies.
         */
        public int level;

    }


    public static List<BeautyEffectItem> beautyEffectItems;

    public static void initBeautyEffectItems() {
        // Leaves the list empty, so copyAssetEffects extracts no beauty items.
        beautyEffectItems = new ArrayList<>();
    }


    /**
     * Created when the class loads, unlike the other two lists, which stay null until their init
     * method runs.
     */
    public static List<EffectOnLineItem> onlineEffectItems = new ArrayList<>();

    public static class EffectOnLineItem {
        public  String name;

        public String url;

        public int index;

        public String zipFile;

        public String thumbnail;

        public EffectOnLineItem(String aName, int aIndex, String url, String zipFile, String thumbnail) {
            name = aName;
            this.url = url;
            index = aIndex;
            this.zipFile = zipFile;
            this.thumbnail = thumbnail;
        }

    }


}
