/*
 * Vibrates the device for a given number of milliseconds, using the system vibrator service
 * obtained from an activity.
 */
package com.prinono.studio.editor.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * 振动器
 */
public class VibratorUtil {

    /**
     * @param milliseconds 振动的时长，单位是毫秒
     */
    public static void vibrate2(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
