/*
 * Parses a JSON font catalogue into NetFont objects with percent-encoded URLs and keeps the last
 * result in a static list. parseFonts returns null on empty input or on any parse error, including
 * a missing field.
 */
package com.prinono.studio.editor.util;

import android.net.Uri;
import android.text.TextUtils;

import com.prinono.studio.editor.bean.NetFont;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetFontThumbnailLoader {


    /**
     * The fonts of the last list parsed; each parse starts a new list.
     */
    private static List<NetFont> fonts = new ArrayList<>();
    public static String defaultFontUrl = "";
    public static String locale = "CN";
    public static Boolean isLoaded = false;
    /**
     * 解析获取网络字体的 JSON 文件，将JSON 文件转换为 NetFont 对象，并将对象存储在一个名为 fonts 的列表中
     */
    public static List<NetFont> parseFonts(String data) {
        // 如果数据不为空，则通过 JSONObject 对象对数据进行解析，将字体链接、缩略图链接、字体名称等信息存入 NetFont 对象中，
        // 最后将得到的 NetFont 对象存储在 fonts 列表中
        if (!TextUtils.isEmpty(data)) {
            try {
                // The list is replaced before parsing starts, so after a failed parse fonts holds
                // the entries read so far while the caller gets null.
                fonts = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(data);
                // optJSONArray returns null when "fonts" is absent; the length call then throws,
                // and the catch returns null.
                JSONArray jsonArray = jsonObject.optJSONArray("fonts");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    NetFont font = new NetFont();
                    // getString throws on a missing key, so one incomplete entry discards the
                    // whole result.
                    font.url = obj.getString("fonts_url");
                    font.thumbnailUrl = obj.getString("fonts_thumbnails_url");
                    font.name = obj.getString("fonts_name");

                    font.url = encodeUrl(font.url);
                    font.thumbnailUrl = encodeUrl(font.thumbnailUrl);
                    fonts.add(font);
                }
                return fonts;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static String encodeUrl(String url) {
        // Letters, digits, Uri.encode's default unreserved marks and the listed characters stay as
        // they are; anything else, such as spaces, is percent-encoded. Keeping % avoids double
        // encoding, so "a b%20c" becomes "a%20b%20c".
        String encodedUrl = Uri.encode(url, "-![.:/,%?&=]");
        return encodedUrl;
    }
}
