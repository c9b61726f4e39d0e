package com.prinono.studio.main.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.camera.s9.camera.R;
import com.prinono.studio.main.shader.hardcode.DemoConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The catalogues of the online effect tabs (new, summer, glasses, scenes, frames) and the state
 * that their adapters share. A catalogue lists each effect's download addresses and thumbnails
 * as the adapters take them (the addresses encrypted, SecretUtils); the catalogues ship
 * in assets/online_effects.json. Each load replaces its tab's lists with new ones, so an adapter
 * that holds the old lists keeps them unchanged.
 */
public class NetWorkUtils {
    static final String CATALOGUE_ASSET = "online_effects.json";
    private static final String LAST_VERSION_KEY = "last_version_code";
    private static final String[] STICKER_SETS = {"emojis", "other"};

    /** True in China: the adapters then download from the CN addresses first. */
    public static boolean forceRefresh;
    /** Set while an adapter has switched its addresses after a failed download. */
    public static boolean networkChecked;
    /** The user's country code, sent with the download events. */
    public static String serverMessage = "";

    public static ArrayList<String> newCnUrls = new ArrayList<>();
    public static ArrayList<String> newUsUrls = new ArrayList<>();
    public static ArrayList<String> newCnThumbnails = new ArrayList<>();
    public static ArrayList<String> newUsThumbnails = new ArrayList<>();
    public static int newSize;
    /*
     * The sticker-tab clicks read each tab's lists under a second set of names (keys and icons
     * for the CN and US addresses, files and sizes for the thumbnails, count for size), which
     * loadStickerTab reads under the names above: both name the same lists.
     */
    public static ArrayList<String> newEffectKeys = newCnUrls;
    public static ArrayList<String> newEffectIcons = newUsUrls;
    public static ArrayList<String> newEffectFiles = newCnThumbnails;
    public static ArrayList<String> newEffectSizes = newUsThumbnails;
    public static int newEffectCount;
    /** The first this many new effects wear a red point. */
    public static int newRedPointCount;

    public static ArrayList<String> summerCnUrls = new ArrayList<>();
    public static ArrayList<String> summerUsUrls = new ArrayList<>();
    public static int summerSize;
    public static ArrayList<String> summerEffectKeys = summerCnUrls;
    public static ArrayList<String> summerEffectIcons = summerUsUrls;
    public static int summerEffectCount;

    public static ArrayList<String> glassesCnUrls = new ArrayList<>();
    public static ArrayList<String> glassesUsUrls = new ArrayList<>();
    public static int glassesSize;
    public static ArrayList<String> glassesEffectKeys = glassesCnUrls;
    public static ArrayList<String> glassesEffectIcons = glassesUsUrls;
    public static int glassesEffectCount;

    public static ArrayList<String> scenesCnUrls = new ArrayList<>();
    public static ArrayList<String> scenesUsUrls = new ArrayList<>();
    public static int scenesSize;
    public static ArrayList<String> scenesEffectKeys = scenesCnUrls;
    public static ArrayList<String> scenesEffectIcons = scenesUsUrls;
    public static int scenesEffectCount;

    public static ArrayList<String> frameCnUrls = new ArrayList<>();
    public static ArrayList<String> frameUsUrls = new ArrayList<>();
    public static int frameSize;
    public static ArrayList<String> frameEffectKeys = frameCnUrls;
    public static ArrayList<String> frameEffectIcons = frameUsUrls;
    public static int frameEffectCount;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void loadNew(Context context) {
        JSONObject tab = readTab(context, "new");
        if (tab == null) {
            return;
        }
        newEffectKeys = newCnUrls = list(tab, "cnUrls");
        newEffectIcons = newUsUrls = list(tab, "usUrls");
        newEffectFiles = newCnThumbnails = list(tab, "cnThumbnails");
        newEffectSizes = newUsThumbnails = list(tab, "usThumbnails");
        newEffectCount = newSize = newCnUrls.size();
        newRedPointCount = Math.min(tab.optInt("redPoints", 0), newSize);
    }

    public static void loadSummer(Context context) {
        JSONObject tab = readTab(context, "summer");
        if (tab == null) {
            return;
        }
        summerEffectKeys = summerCnUrls = list(tab, "cnUrls");
        summerEffectIcons = summerUsUrls = list(tab, "usUrls");
        summerEffectCount = summerSize = summerCnUrls.size();
    }

    public static void loadGlasses(Context context) {
        JSONObject tab = readTab(context, "glasses");
        if (tab == null) {
            return;
        }
        glassesEffectKeys = glassesCnUrls = list(tab, "cnUrls");
        glassesEffectIcons = glassesUsUrls = list(tab, "usUrls");
        glassesEffectCount = glassesSize = glassesCnUrls.size();
    }

    public static void loadScenes(Context context) {
        JSONObject tab = readTab(context, "scenes");
        if (tab == null) {
            return;
        }
        scenesEffectKeys = scenesCnUrls = list(tab, "cnUrls");
        scenesEffectIcons = scenesUsUrls = list(tab, "usUrls");
        scenesEffectCount = scenesSize = scenesCnUrls.size();
    }

    public static void loadFrames(Context context) {
        JSONObject tab = readTab(context, "frames");
        if (tab == null) {
            return;
        }
        frameEffectKeys = frameCnUrls = list(tab, "cnUrls");
        frameEffectIcons = frameUsUrls = list(tab, "usUrls");
        frameEffectCount = frameSize = frameCnUrls.size();
    }

    /**
     * On the first start after the app was updated, tells the user which version is now
     * installed. A first install only records its version. Safe to call from any thread.
     */
    public static void showUpdateDialog(final Activity activity) {
        final int versionCode;
        final String versionName;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int lastVersion = prefs.getInt(LAST_VERSION_KEY, -1);
        prefs.edit().putInt(LAST_VERSION_KEY, versionCode).apply();
        if (lastVersion == -1 || lastVersion >= versionCode) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.camera_gl_updated_title)
                        .setMessage(activity.getString(R.string.camera_gl_updated_message, String.valueOf(versionName)))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Brings the stored state of the downloadable sticker sets in line with the sticker folder: a
     * set whose folder is there is "downloaded", any other state (a "downloading" left by a stopped
     * app) is cleared.
     */
    public static void updateStickerDatabase(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String set : STICKER_SETS) {
            File folder = new File(DemoConstants.getStickerDir(), set);
            if (folder.isDirectory()) {
                editor.putString(set, "downloaded");
            } else {
                editor.remove(set);
            }
        }
        editor.apply();
    }

    /**
     * The tab's object of the catalogue; null (and the lists left as they were) when the catalogue
     * is missing or broken.
     */
    private static JSONObject readTab(Context context, String name) {
        String catalogue = ShaderUtils.loadShaderFromAssets(context, CATALOGUE_ASSET);
        if (catalogue == null) {
            return null;
        }
        try {
            return new JSONObject(catalogue).optJSONObject(name);
        } catch (JSONException e) {
            return null;
        }
    }

    private static ArrayList<String> list(JSONObject tab, String key) {
        ArrayList<String> values = new ArrayList<>();
        JSONArray array = tab.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(array.optString(i));
            }
        }
        return values;
    }
}
