package com.lanbetec.imageselector.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class DateUtils {

    /**
     * time is in milliseconds. Gives the date in the device's short date format.
     */
    public static String getImageTime(Context context, long time) {
        return DateFormat.getDateFormat(context).format(new Date(time));
    }
}
