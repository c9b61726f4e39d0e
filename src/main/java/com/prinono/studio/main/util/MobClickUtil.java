/*
 * Thin wrappers that forward analytics events to MobclickAgent, by event name alone or with one
 * attribute.
 */
package com.prinono.studio.main.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MobClickUtil {
    public static void onEvent(Context context,String event){
        MobclickAgent.onEvent(context, event);
    }
    public static void onEvent(Context context,String event,String value){
        Map<String, String> map = new HashMap<>();
        // The value is always sent under the key "type".
        map.put("type", value);
        MobclickAgent.onEvent(context, event, map);
    }
}
