package com.base.common.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * A toast whose view runs on a SafeToastContext, so that a window rejected for a bad token is
 * dropped instead of crashing the app.
 */
public final class ToastCompat extends Toast {

    private final Toast toast;

    private ToastCompat(Context context, Toast base) {
        super(context);
        this.toast = base;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        View view = toast.getView();
        // Text toasts of newer systems have no view of their own, and need no wrapper.
        if (view != null) {
            try {
                Field field = View.class.getDeclaredField("mContext");
                field.setAccessible(true);
                field.set(view, new SafeToastContext(context, toast));
            } catch (Throwable throwable) {
                // Ignored
            }
        }
        return new ToastCompat(context, toast);
    }

    @Override
    public void show() {
        toast.show();
    }
}
