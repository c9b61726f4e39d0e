package com.prinono.studio.main.filter.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.prinono.studio.main.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Locale;

public class FilterResourceHelper {
    private static final String THUMBNAIL_FOLDER = "filter/thumbs/";

    /**
     * The name shown for a filter, from its constant: WARM_2 is "Warm 2", NIGHT_VISION "Night
     * Vision", OSLO "Oslo".
     */
    public static String getFilterName(FilterType type) {
        String[] words = type.name().split("_");
        StringBuilder name = new StringBuilder();
        for (String word : words) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return name.toString();
    }

    /**
     * The built-in filter's thumbnail, assets/filter/thumbs/<constant in lower case>.png; null for
     * a downloaded filter, whose thumbnail comes with its pack.
     */
    public static Bitmap getFilterThumbnail(Context context, FilterType type) {
        if (isDownloadedFilter(type)) {
            return null;
        }
        return BitmapUtils.decodeAsset(context, THUMBNAIL_FOLDER + type.name().toLowerCase(Locale.US) + ".png");
    }

    /**
     * The filters of a filter shop pack, one for each of its tables, in their order; empty for an
     * unknown pack.
     */
    public static ArrayList<FilterType> getPackFilters(String pack) {
        ArrayList<FilterType> filters = new ArrayList<FilterType>();
        for (FilterType type : FilterType.values()) {
            if (type.pack != null && type.pack.equals(pack)) {
                filters.add(type);
            }
        }
        return filters;
    }

    public static boolean isDownloadedFilter(FilterType type) {
        return type != null && type.pack != null;
    }

    /**
     * Downloaded filters are look-up tables, drawn by LutFilter from the pack's file.
     */
    public static boolean isLutFilter(FilterType type) {
        return isDownloadedFilter(type);
    }
}
