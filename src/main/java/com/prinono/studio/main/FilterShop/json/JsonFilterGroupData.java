package com.prinono.studio.main.FilterShop.json;

/**
 * One filter pack in FilterShopData.json: its name, the folder (and zip) name it is kept under,
 * how many filters it holds and its download size ("1.2M").
 */
public class JsonFilterGroupData {
    public String filterGroupName;
    public String filterGroupLocalDirectory;
    public int totalAmount;
    public String size;
}
