package com.prinono.studio.main.feedback;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * While the feedback screen is bound to it, asks the feedback server every 30 s for the replies
 * to this user newer than the last one shown (the "time" the screen keeps in its "cache"
 * preferences), and hands them on with the UPDATE_ACTION broadcast: "data" is a JSON array of
 * {content, source, time (ms)}.
 */
public class GetFeedBackService extends Service {

    public static final String UPDATE_ACTION = "com.prinono.studio.main.feedback.UPDATE_ACTION";

    private final String replyUrl = "http://203.0.113.10:8000/web_feedback_wallpaper/feedback/getreply_back.php";
    private static final long INTERVAL = 30000;

    private Thread pollThread;

    @Override
    public IBinder onBind(Intent intent) {
        if (pollThread == null) {
            pollThread = new Thread() {
                public void run() {
                    while (!isInterrupted()) {
                        fetchReplies();
                        try {
                            sleep(INTERVAL);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            pollThread.start();
        }
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
        return false;
    }

    void fetchReplies() {
        try {
            long since = getSharedPreferences("cache", MODE_PRIVATE).getLong("time", 0);
            URL url = new URL(replyUrl + "?uid=" + URLEncoder.encode(AppUtil.getOrCreateUid(), "UTF-8") + "&time=" + since);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return;
            }
            String data;
            try {
                data = FileUtil.readStream(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
            if (new JSONArray(data).length() > 0) {
                sendBroadcast(new Intent(UPDATE_ACTION).setPackage(getPackageName()).putExtra("data", data));
            }
        } catch (Exception e) {
            Log.i("GetFeedBackService", "" + e);
        }
    }
}
