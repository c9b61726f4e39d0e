/*
 * Forwards analytics events to Umeng's MobclickAgent; the three-argument form sends the type
 * string as the only attribute, under the key "type".
 */
package com.prinono.studio.editor.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MobClickUtil {


    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String type) {
        HashMap hashMap = new HashMap();
        hashMap.put("type", type);
        MobclickAgent.onEvent(context, eventId, hashMap);
    }
}
