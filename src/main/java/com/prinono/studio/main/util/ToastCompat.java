package com.prinono.studio.main.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The camera's toast: the base library's ToastCompat (a window rejected for a bad token is
 * dropped instead of crashing the app), made under the names the camera calls.
 */
public class ToastCompat extends com.base.common.toast.ToastCompat {

    private ToastCompat(Context context, Toast toast) {
        super(context, toast);
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(context, safeToast(context, text, duration));
    }

    public static ToastCompat makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static ToastCompat a(Context context, String text, int duration) {
        return makeText(context, text, duration);
    }
}
