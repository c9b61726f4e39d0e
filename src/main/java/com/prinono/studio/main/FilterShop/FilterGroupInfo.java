/*
 * Plain mutable record for one downloadable filter group, filled by FilterShopModel from the shop
 * JSON and read by the shop activity and the FilterShop helpers; toString prints every field
 * except the two flags.
 */
package com.prinono.studio.main.FilterShop;

public class FilterGroupInfo {

    public String filterClass;              //滤镜组所属类别
    public String filterGroupSubclass;      //滤镜组的子类
    public String localDirectory;           //滤镜组存储时的文件夹名称
    public String url;                      //滤镜组zip对应的url地址
    public int totalAmount;                 //内包含的滤镜数量
    /**
     * Read by the activity as a number followed by "M", for example "12.5M".
     */
    public String size;                     //滤镜组大小

    public boolean downloadConfirmed = false;   //是否已经确认下载
    public boolean pending = false;


    @Override
    public String toString() {
        return "FilterGroupInfo[ "
                + " url: " + url +
                " filterClass: " + filterClass +
                " filterGroupSubclass: " + filterGroupSubclass +
                " localDirectory: " + localDirectory +
                " totalAmount: " + totalAmount +
                " size: " + size + " ]";
    }
}
