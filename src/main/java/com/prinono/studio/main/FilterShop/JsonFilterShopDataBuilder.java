/*
 * Loads the filter-shop catalogue from a bundled asset. createFilterShopModel reads
 * FilterShopData.json through the AssetManager, parseFilterShopData has Gson map the stream onto
 * JsonFilterShopData, and the result is wrapped in a FilterShopModel. An IOException while opening
 * the asset is only logged, so the model is then built from a null data object.
 */
package com.prinono.studio.main.FilterShop;

import android.content.Context;
import android.content.res.AssetManager;

import com.base.common.utils.LogUtil;
import com.google.gson.Gson;
import com.prinono.studio.main.FilterShop.json.JsonFilterShopData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class JsonFilterShopDataBuilder {
    public JsonFilterShopDataBuilder() {
    }

    // 创建模型类
    public FilterShopModel createFilterShopModel(Context context) {
        // If the asset could not be opened, data is null here and is passed to FilterShopModel as
        // is.
        JsonFilterShopData data = loadFilterShopData(context);
        FilterShopModel filterShopModel = new FilterShopModel(data);
        return filterShopModel;
    }

    // 从assets文件下读取 json文件
    public JsonFilterShopData loadFilterShopData(Context context) {
        JsonFilterShopData result = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            // The reader is built with the single-argument InputStreamReader, so the bytes are
            // decoded with the platform default charset.
            InputStreamReader reader = new InputStreamReader(assetManager.open("FilterShopData.json"));
            result = parseFilterShopData(reader);
        } catch (IOException e) {
            LogUtil.debug("JsonFilterShopDataBuilder", "读取Asset文件夹 出错！");
        }
        return result;
    }

    // 解析json文件
    private JsonFilterShopData parseFilterShopData(Reader reader) {
        JsonFilterShopData result = null;

        Gson gson = new Gson();
        try {
            /**
             * gson.fromJson(reader, JsonFilterShopData.class)
             * 这里 使用 gson 的方法解析 json 文件
             * 最后两个参数:
             * 参数一：文件读取流
             * 参数二：需要用来封装数据的模型类（，即想要从 json 文件中读取到的数据）
             */
            result = gson.fromJson(reader, JsonFilterShopData.class);
            reader.close();
        } catch (IOException e) {
            // 关闭失败时忽略，finally 中会再次关闭
        } finally {
            // Runs whether parsing succeeded or threw. Malformed JSON makes Gson throw an
            // unchecked exception that the IOException catch does not take, so it still reaches
            // the caller after this close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
