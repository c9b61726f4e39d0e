package com.lanbetec.imageselector.utils;

import android.app.Activity;

import com.lanbetec.imageselector.PhotoSelectActivity;

public class ImageSelectorUtils {

    /**
     * Opens the picker for a result. The chosen paths come back in the "select_result" extra.
     * A maxSelectCount of 0 or less means no limit.
     */
    public static void a(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        PhotoSelectActivity.start(activity, requestCode, isSingle, maxSelectCount);
    }
}
