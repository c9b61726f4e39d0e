package com.base.common.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * A toast whose view runs on a SafeToastContext, so that a window rejected for a bad token is
 * dropped instead of crashing the app.
 */
public class ToastCompat extends Toast {

    private final Toast toast;

    protected ToastCompat(Context context, Toast base) {
        super(context);
        this.toast = base;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(context, safeToast(context, text, duration));
    }

    /** The toast that shows: Toast.makeText's, its view on a SafeToastContext. */
    protected static Toast safeToast(Context context, CharSequence text, int duration) {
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
        return toast;
    }

    /** Makes the toast and shows it. */
    public static void show(Context context, CharSequence text, int duration) {
        makeText(context, text, duration).show();
    }

    public static ToastCompat makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Override
    public void show() {
        toast.show();
    }

    // the calls that change or hide the toast go to the toast that shows

    @Override
    public void cancel() {
        toast.cancel();
    }

    @Override
    public void setView(View view) {
        toast.setView(view);
    }

    @Override
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public void setText(CharSequence s) {
        toast.setText(s);
    }

    @Override
    public void setText(int resId) {
        toast.setText(resId);
    }
}
