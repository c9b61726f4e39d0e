/*
 * Decides from the default SharedPreferences whether the rate dialog may appear, and keeps the
 * counters and timestamp that decision reads. Callers raise the save counter with
 * incrementSaveCount and record each showing with saveRateShowTime, which also zeroes both
 * counters. disableRateDialog sets a permanent opt-out.
 */
package com.base.common.UI.RateStar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.base.common.utils.LogUtil;

/**
 * 评分对话框弹出条件设置
 */
public class RateStarConfigs {
    /**
     * Returns false at once after an opt-out. Otherwise it returns true only when two days have
     * passed since the last showing and either 10 gallery clicks or 5 saves have been counted
     * since then.
     */
    public static boolean shouldShowRateDialog(Context context) {
        boolean bl = false;
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        if (pre.getBoolean("key_dont_show", false)) {
            return false;
        }
        // The value is -1 when the dialog was never shown, which makes the elapsed time exceed two
        // days, so a first showing depends only on the counters.
        long rateTime = pre.getLong("key_show_rate_star_dialog_time", -1);
        if (isTwoDaysPassed(rateTime)) {
            LogUtil.debug("RateStarConfigs","isApartTwoDay(): true");
            int click_gallery = pre.getInt("key_count_click_gallery", 0);
            int save = pre.getInt("key_count_save", 0);
            if (click_gallery >= 10) {
                bl = true;
                LogUtil.debug("RateStarConfigs","click_gallery: " + click_gallery);
            } else if (save >= 5) {
                bl = true;
                LogUtil.debug("RateStarConfigs","save: " + save);
            }
        } else {
            LogUtil.debug("RateStarConfigs","isApartTwoDay(): true");
        }
        return bl;
    }


    private static boolean isTwoDaysPassed(long lastRateTime) {
        LogUtil.debug("RateStarConfigs","current: " + System.currentTimeMillis());
        LogUtil.debug("RateStarConfigs","time: " + lastRateTime);
        LogUtil.debug("RateStarConfigs","差值: " + (System.currentTimeMillis() - lastRateTime));

        // 2 * 86400 * 1000 is 172,800,000 ms, which still fits in an int before the comparison
        // widens it to long.
        return (System.currentTimeMillis() - lastRateTime) >= 2 * 86400 * 1000;
    }


    public static void saveRateShowTime(Context context, long timeMillis) {
        LogUtil.debug("RateStarConfigs","show  tiem: " + timeMillis);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Zeroing the counters here means the thresholds must be reached again after each showing,
        // not only the two-day gap.
        editor.putInt("key_count_save", 0).putInt("key_count_click_gallery", 0);
        editor.putLong("key_show_rate_star_dialog_time", timeMillis).apply();
    }


    public static void disableRateDialog(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        pre.edit().putBoolean("key_dont_show", true).apply();
    }


    /**
     * Only the save counter is raised in this class; key_count_click_gallery is read by
     * shouldShowRateDialog but is only ever written as 0 here.
     */
    public static void incrementSaveCount(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        int saveCount = pre.getInt("key_count_save", 0);
        pre.edit().putInt("key_count_save", ++saveCount).apply();
    }

}
