package com.prinono.studio.main.FilterShop.json;

import java.util.ArrayList;

/**
 * The filter store's list (assets/FilterShopData.json), read by Gson: the address that the packs'
 * zips are fetched from, the folder they go to, and the packs by class.
 */
public class JsonFilterShopData {
    public String address;
    public String directory;
    public ArrayList<JsonFilterData> filterData;
}
