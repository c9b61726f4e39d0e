package com.prinono.studio.main.FilterShop.json;

import java.util.ArrayList;

/**
 * One class of filter packs in FilterShopData.json and its packs.
 */
public class JsonFilterData {
    public String filterGroupClass;
    public int filterGroupSubClassAmount;
    public ArrayList<JsonFilterGroupData> filterGroupSubClass;
}
