/*
 * Answers whether Wi-Fi, mobile data, only mobile data or neither is connected. It queries a
 * ConnectivityManager that is cached in a static field after the first lookup.
 */
package com.base.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private static ConnectivityManager connectivityManager;

    /**
     * The first Context passed in supplies the cached manager, and later Contexts are not used for
     * the lookup.
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager;
    }

    public static boolean isMobileConnected(Context context) {
        // A network type counts only when its NetworkInfo is non-null, connected and available.
        NetworkInfo activeNetInfo = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetInfo = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when mobile is connected and Wi-Fi is not, so having both returns false.
     */
    public static boolean isMobileOnly(Context context) {
        boolean wifiConnected = NetworkUtil.isWifiConnected(context);
        boolean mobileConnected = NetworkUtil.isMobileConnected(context);

        return (mobileConnected && !wifiConnected);
    }

    /**
     * True only when neither Wi-Fi nor mobile passes the checks above; other network types are not
     * queried.
     */
    public static boolean isNoNetwork(Context context) {
        boolean wifiConnected = NetworkUtil.isWifiConnected(context);
        boolean mobileConnected = NetworkUtil.isMobileConnected(context);

        return (!wifiConnected && !mobileConnected);
    }
}
