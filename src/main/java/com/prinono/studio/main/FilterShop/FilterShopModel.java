/*
 * Wraps parsed shop JSON and flattens it into one FilterGroupInfo per group. The constructor
 * copies the address, the directory and the class list, then derives the two counts and the info
 * list. The counts and the info list are computed only once there and do not follow later changes
 * to the JSON data.
 */
package com.prinono.studio.main.FilterShop;

import com.base.common.utils.LogUtil;
import com.prinono.studio.main.FilterShop.json.JsonFilterData;
import com.prinono.studio.main.FilterShop.json.JsonFilterGroupData;
import com.prinono.studio.main.FilterShop.json.JsonFilterShopData;

import java.util.ArrayList;

/**
 * 滤镜商城活动的数据模型
 */
public class FilterShopModel {

    public JsonFilterShopData jsonFilterShopData;
    private String filterAddress;
    private String filterDirectory;
    public ArrayList<JsonFilterData> filterDataList;    //所有滤镜组的数据集合

    private int filterGroupTotalAmount;                 // 滤镜组总个数
    private int filterGroupClassTotalAmount;            // 滤镜组所属类别的总个数

    public ArrayList<FilterGroupInfo> filterGroupInfos; //所有滤镜组信息集合

    /**
     * Fields are assigned before the compute calls because those calls read filterDataList and
     * filterAddress; a null argument throws at the first field read.
     */
    public FilterShopModel(JsonFilterShopData jsonFilterShopData){
        this.jsonFilterShopData = jsonFilterShopData;
        this.filterAddress = jsonFilterShopData.address;
        this.filterDirectory = jsonFilterShopData.directory;
        this.filterDataList = jsonFilterShopData.filterData;
        this.filterGroupTotalAmount = computeFilterGroupTotalAmount();
        this.filterGroupClassTotalAmount = computeFilterGroupClassAmount();
        this.filterGroupInfos = buildFilterGroupInfos();
        LogUtil.debug("FilterShopModel", "filterGroupInfos: " + filterGroupInfos.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FilterShopMode: ")
                .append("filterAddress - ").append(filterAddress)
                .append(", filterDirectory - ").append(filterDirectory)
                .append(", filterGroupTotalAmount - ").append(filterGroupTotalAmount)
                .append(", filterGroupClassTotalAmount - ").append(filterGroupClassTotalAmount);

        if (filterGroupInfos != null){
            sb.append(", ").append(filterGroupInfos.toString());
        }

        return sb.toString();
    }

    /**
     * Sums the declared subclass count of each class, not the size of its group list, so the
     * result can differ from filterGroupInfos.size(); a null or empty list gives 0.
     */
    private int computeFilterGroupTotalAmount() {
        int filterGroupTotalAmount = 0;

        if (filterDataList == null || filterDataList.size() == 0) {
            return filterGroupTotalAmount;
        }

        for (int i = 0, size = filterDataList.size(); i < size; i++) {
            JsonFilterData filterData = filterDataList.get(i);
            filterGroupTotalAmount += filterData.filterGroupSubClassAmount;
        }

        return filterGroupTotalAmount;
    }

    /**
     * Counts classes, including any whose group list is null.
     */
    private int computeFilterGroupClassAmount(){
        return filterDataList == null ? 0 : filterDataList.size();
    }

    /**
     * Returns an empty list, never null, so the constructor's log line can call toString on it.
     * Classes with a null group list add nothing, and the order follows class order, then group
     * order within each class.
     */
    private ArrayList<FilterGroupInfo> buildFilterGroupInfos(){
        if (filterDataList == null || filterDataList.size() == 0) {
            return new ArrayList<>();
        }

        ArrayList<FilterGroupInfo> filterGroupInfos = new ArrayList<>();

        for (int i = 0, size = filterDataList.size(); i < size; i++) {
            JsonFilterData filterData = filterDataList.get(i);
            ArrayList<JsonFilterGroupData> filterGroupDataList = filterData.filterGroupSubClass;
            if(filterGroupDataList != null){
                for (int j = 0, size1 = filterGroupDataList.size(); j < size1; j++) {
                    JsonFilterGroupData filterGroupData = filterGroupDataList.get(j);
                    FilterGroupInfo filterGroupInfo = new FilterGroupInfo();
                    // The address is joined with no separator, so address "base/" and directory
                    // "foodie_a" give "base/foodie_a.zip"; the address must therefore end with its
                    // own separator.
                    filterGroupInfo.url = filterAddress + filterGroupData.filterGroupLocalDirectory + ".zip";
                    filterGroupInfo.filterClass = filterData.filterGroupClass;
                    // The group name becomes the subclass, which the activity joins with the class
                    // into its download label.
                    filterGroupInfo.filterGroupSubclass = filterGroupData.filterGroupName;
                    filterGroupInfo.localDirectory = filterGroupData.filterGroupLocalDirectory;
                    filterGroupInfo.totalAmount = filterGroupData.totalAmount;
                    filterGroupInfo.size = filterGroupData.size;

                    filterGroupInfos.add(filterGroupInfo);
                }
            }
        }

        return filterGroupInfos;
    }

    public int getFilterGroupTotalAmount(){
        return filterGroupTotalAmount;
    }

    public int getFilterGroupClassTotalAmount(){
        return filterGroupClassTotalAmount;
    }

}
