/*
 * Turns a filter group's directory name into the names, server URLs and on-device paths of its LUT
 * and thumbnail files. Both name lookups compare the argument with each enum constant's toString
 * value and return the matching static array from FilterShopResource, or null for an unknown name.
 * getFilterGroupUrls passes that null through, while getLutFilePaths and getThumbFilePaths throw
 * instead. The save directory and both path builders place files under root + separator +
 * "filter/" + directory name.
 */
package com.prinono.studio.main.FilterShop;

import java.io.File;
import java.util.ArrayList;

public class FilterShop {

    /**
     * Concatenates the fixed base, the group directory and the file name, joined by
     * File.separator, which is "/" on Android.
     */
    public static String buildFilterFileUrl(String filterGroupLocalDirectory, String filterName){
        return "http://203.0.113.1/camera_filter/s20_camera/Lut/"
                + filterGroupLocalDirectory + File.separator
                + filterName;
    }

    /**
     * A null argument matches no constant because equals is called on the constant's name, so it
     * falls through to null rather than throwing.
     */
    public static String[] getLutFileNames(String filterGroupLocalDirectory) {
        String[] lutFileNames;
        if(FilterGroupLocalDirectory.foodie_a.toString().equals(filterGroupLocalDirectory)){
            lutFileNames = FilterShopResource.foodieALutFiles;
        } else if(FilterGroupLocalDirectory.portrait_b.toString().equals(filterGroupLocalDirectory)) {
            lutFileNames = FilterShopResource.portraitBLutFiles;
        } else if(FilterGroupLocalDirectory.seaside_a.toString().equals(filterGroupLocalDirectory)) {
            lutFileNames = FilterShopResource.seasideALutFiles;
        } else if(FilterGroupLocalDirectory.stilllife_c.toString().equals(filterGroupLocalDirectory)) {
            lutFileNames = FilterShopResource.stillLifeCLutFiles;
        } else if(FilterGroupLocalDirectory.architecture_m.toString().equals(filterGroupLocalDirectory)) {
            lutFileNames = FilterShopResource.architectureMLutFiles;
        } else if(FilterGroupLocalDirectory.outside_v.toString().equals(filterGroupLocalDirectory)){
            lutFileNames = FilterShopResource.outsideVLutFiles;
        } else if(FilterGroupLocalDirectory.season.toString().equals(filterGroupLocalDirectory)){
            lutFileNames = FilterShopResource.seasonLutFiles;
        }else if (FilterGroupLocalDirectory.portrait_m.toString().equals(filterGroupLocalDirectory)){
            lutFileNames = FilterShopResource.portraitMLutFiles;
        } else {
            lutFileNames = null;
        }
        return lutFileNames;
    }

    /**
     * Same lookup as getLutFileNames but returns the thumbnail arrays; for each group the two
     * arrays have equal length.
     */
    public static String[] getThumbFileNames(String filterGroupLocalDirectory) {
        String[] thumbFileNames;
        if(FilterGroupLocalDirectory.foodie_a.toString().equals(filterGroupLocalDirectory)){
            thumbFileNames = FilterShopResource.foodieAThumbFiles;
        } else if(FilterGroupLocalDirectory.portrait_b.toString().equals(filterGroupLocalDirectory)) {
            thumbFileNames = FilterShopResource.portraitBThumbFiles;
        } else if(FilterGroupLocalDirectory.seaside_a.toString().equals(filterGroupLocalDirectory)) {
            thumbFileNames = FilterShopResource.seasideAThumbFiles;
        } else if(FilterGroupLocalDirectory.stilllife_c.toString().equals(filterGroupLocalDirectory)) {
            thumbFileNames = FilterShopResource.stillLifeCThumbFiles;
        } else if(FilterGroupLocalDirectory.architecture_m.toString().equals(filterGroupLocalDirectory)) {
            thumbFileNames = FilterShopResource.architectureMThumbFiles;
        } else if(FilterGroupLocalDirectory.outside_v.toString().equals(filterGroupLocalDirectory)) {
            thumbFileNames = FilterShopResource.outsideVThumbFiles;
        } else if(FilterGroupLocalDirectory.season.toString().equals(filterGroupLocalDirectory)){
            thumbFileNames = FilterShopResource.seasonThumbFiles;
        } else if (FilterGroupLocalDirectory.portrait_m.toString().equals(filterGroupLocalDirectory)) {
            thumbFileNames = FilterShopResource.portraitMThumbFiles;
        } else {
            thumbFileNames = null;
        }
        return thumbFileNames;
    }

    /**
     * 获取指定分组的全部滤镜资源对应的url链接
     * @param filterGroupInfo 滤镜组信息
     */
    public static ArrayList<String> getFilterGroupUrls(FilterGroupInfo filterGroupInfo) {

        // Builds one URL per LUT name in array order; only a null info throws, while an unknown
        // localDirectory gives null.
        if(filterGroupInfo == null) throw new RuntimeException("filterGroupInfo = null !");

        String filterGroupLocalDirectory = filterGroupInfo.localDirectory;
        String[] lutFileNames = getLutFileNames(filterGroupLocalDirectory);

        if(lutFileNames == null) {
            return null;
        }

        ArrayList<String> filterGroupUrls = new ArrayList<>();
        for (String fileName : lutFileNames) {
            String url = buildFilterFileUrl(filterGroupLocalDirectory, fileName);
            if(url != null){
                filterGroupUrls.add(url);
            }
        }

        return filterGroupUrls;
    }

    /**
     * Example: root "/data/files" and "foodie_a" give "/data/files/filter/foodie_a"; a null root
     * is concatenated as the text "null" instead of throwing.
     */
    public static String getFilterGroupSaveDirectory(String rootDirectory, String filterGroupLocalDirectory){

        if(filterGroupLocalDirectory == null) throw new RuntimeException("filterGroupLocalDirectory = null !");

        return rootDirectory + File.separator + "filter/" + filterGroupLocalDirectory;
    }

    /**
     * Constant names are the exact directory strings the lookups match, so adding a group needs a
     * constant here, a branch in both lookups and two arrays in FilterShopResource.
     */
    public enum FilterGroupLocalDirectory {
        portrait_b,
        portrait_m,
        foodie_a,
        seaside_a,
        stilllife_c,
        architecture_m,
        outside_v,
        season,
    }

    /**
     * Throws rather than returning null for an unknown name. Example: root "/data/files" and
     * "foodie_a" give three paths ending in "/filter/foodie_a/filter_lut_foodie_a0.png" and so on,
     * in array order.
     */
    public static String[] getLutFilePaths(String rootDirectory, String filterGroupName) {
        String[] lutFileNames = getLutFileNames(filterGroupName);

        if(lutFileNames == null) {
            throw new RuntimeException("filterGroup = null");
        }

        // Must stay equal to the suffix used by getFilterGroupSaveDirectory, or the paths would
        // point outside the folder the group is saved into.
        String saveDirectory = "filter/" + filterGroupName;
        String[] lutFilePaths = new String[lutFileNames.length];

        for (int i = 0; i < lutFilePaths.length; i++) {
            lutFilePaths[i] = rootDirectory
                    + File.separator + saveDirectory
                    + File.separator + lutFileNames[i];
        }

        return lutFilePaths;
    }

    /**
     * Thumbnail counterpart of getLutFilePaths; for the same root and group it returns an array of
     * the same length whose entries pair with the LUT paths index by index.
     */
    public static String[] getThumbFilePaths(String rootDirectory, String filterGroupLocalDirectory){
        String[] thumbFileNames = getThumbFileNames(filterGroupLocalDirectory);

        if(thumbFileNames == null) {
            throw new RuntimeException("filterGroupThumb = null");
        }

        String saveDirectory = "filter/" + filterGroupLocalDirectory;
        String[] thumbFilePaths = new String[thumbFileNames.length];

        for (int i = 0; i < thumbFilePaths.length; i++) {
            thumbFilePaths[i] = rootDirectory
                    + File.separator + saveDirectory
                    + File.separator + thumbFileNames[i];
        }

        return thumbFilePaths;
    }
}
