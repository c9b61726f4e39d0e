/*
 * Static helpers used by the feedback screen. They cover path and image encoding, a persistent
 * per-install id, conversion between MessageInfo lists and the JSON used for cached history and
 * server replies, and a connectivity check. The uid helper reads and writes ".uid.txt" through
 * FileUtil. Because the JSON keys are shared by messagesToJson and jsonToMessages, history written
 * by one can be read by the other.
 */
package com.prinono.studio.main.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    /**
     * Returns the text after the last slash, e.g. "/sdcard/a/b.jpg" gives "b.jpg". A path ending
     * in a slash gives "", and a path with no slash gives null.
     */
    public static String getFileName(String path) {
        int start = path.lastIndexOf("/");
        if (start != -1) {
            return path.substring(start + 1);
        }
        return null;

    }

    /**
     * Compresses to JPEG at quality 100 into memory, then Base64-encodes the bytes. With
     * Base64.DEFAULT the output contains line breaks every 76 characters.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) throws IOException {

        String imgBase64;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        baos.close();

        imgBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);

        return imgBase64;
    }

    public static String getOrCreateUid() {
        String uid;
        // The id is created once and stored in ".uid.txt" in the feedback directory. Later calls
        // read it back, so the device keeps the same id for as long as that file exists.
        if (!FileUtil.feedBackFileExists(".uid.txt")) {
            FileUtil.createFile(FileUtil.getFeedBackDirectory(), ".uid.txt");
            uid = generateRandomDigits(20);
            if (!uid.equals("") && uid != null) {
                FileUtil.writeFile(uid, FileUtil.getFeedBackDirectory(), ".uid.txt");
            }
        } else {
            uid = FileUtil.readFile(FileUtil.getFeedBackDirectory(), ".uid.txt");
        }

        return uid;

    }

    /**
     * 产生一个指定位数的随机数字串
     */
    public static String generateRandomDigits(int bit) {

        List<String> data = new ArrayList<String>();
        StringBuffer sb = new StringBuffer("");
        // Each pass appends one digit from 0 to 9, e.g. bit 3 might give "407". Leading zeros are
        // kept because the result is a string, and bit 0 or less gives "".
        for (int i = 0; i < bit; i++) {
            sb.append((int) (Math.random() * 10));
        }
        String str = sb.toString();
        if (data.contains(str)) {
            generateRandomDigits(bit);
            return "";
        } else {
            data.add(str);
            return sb.toString();

        }

    }


    /**
     * Each message becomes an object with the keys content, time, source (the message type) and
     * read. An entry whose put throws is skipped silently, so the array can be shorter than the
     * list.
     */
    public static JSONArray messagesToJson(List<MessageInfo> messages) {
        JSONArray chatJson2 = new JSONArray();

        for (int i = 0; i < messages.size(); i++) {
            JSONObject message = new JSONObject();
            try {
                message.put("content", messages.get(i).getContent());
                message.put("time", messages.get(i).getTime());
                message.put("source", messages.get(i).getType());
                message.put("read", messages.get(i).isRead());

                chatJson2.put(message);

            } catch (JSONException e) {

            }
        }

        return chatJson2;
    }

    /**
     * Reads the format that messagesToJson writes. source is taken as a string and parsed to an
     * Integer. A JSONException ends the loop, and the messages parsed before it are still
     * returned.
     */
    public static List<MessageInfo> jsonToMessages(String messages) {
        List<MessageInfo> messages2 = new ArrayList<MessageInfo>();
        try {

            JSONArray array = new JSONArray(messages);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setContent(item.getString("content"));
                messageInfo.setType(Integer.valueOf(item.getString("source")));
                messageInfo.setTime(item.getString("time"));
                messageInfo.setRead(item.getBoolean("read"));
                messages2.add(messageInfo);
            }

        } catch (JSONException e) {

        }
        return messages2;
    }

    /**
     * Here "time" must be epoch milliseconds written as text. It is stored raw as the timestamp
     * and also formatted as a local date string. Every message is marked unread, since these are
     * new replies.
     */
    public static List<MessageInfo> jsonToMessagesWithTime(String messages) {
        SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<MessageInfo> messages2 = new ArrayList<MessageInfo>();
        try {

            JSONArray array = new JSONArray(messages);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setContent(item.getString("content"));
                messageInfo.setType(Integer.valueOf(item.getString("source")));
                String time = item.getString("time");
                long timeLong = Long.parseLong(time);
                messageInfo.setTimestamp(timeLong);
                messageInfo.setTime(f2.format(new Date(timeLong)));
                Log.i("Feedback time", time + ": timeStr " + timeLong + ": timeLong " + new Date(timeLong) + ": Date");

                messageInfo.setRead(false);
                messages2.add(messageInfo);
            }

        } catch (JSONException e) {
        }
        return messages2;
    }

    /**
     * Returns true as soon as any listed network reports CONNECTED. A missing manager or an empty
     * list falls through to false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
        } else {
            NetworkInfo[] networkinfo = manager.getAllNetworkInfo();
            if (networkinfo == null || networkinfo.length < 1) {
            } else {
                for (int i = 0; i < networkinfo.length; i++) {
                    if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
