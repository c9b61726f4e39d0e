package com.prinono.studio.main.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the date and time stamp preferences (the values of preference_stamp_dateformat and
 * preference_stamp_timeformat) into the text stamped on a photo. "_none" and unknown values give
 * an empty string, so nothing is stamped for them.
 */
public class TextFormatter {

    public static String formatDate(String format, Date date) {
        if (format == null) {
            return "";
        }
        switch (format) {
            case "preference_stamp_dateformat_default":
                return DateFormat.getDateInstance().format(date);
            case "preference_stamp_dateformat_yyyymmdd":
                return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date);
            case "preference_stamp_dateformat_ddmmyyyy":
                return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
            case "preference_stamp_dateformat_mmddyyyy":
                return new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(date);
            default:
                return "";
        }
    }

    public static String formatTime(String format, Date date) {
        if (format == null) {
            return "";
        }
        switch (format) {
            case "preference_stamp_timeformat_default":
                return DateFormat.getTimeInstance().format(date);
            case "preference_stamp_timeformat_12hour":
                return new SimpleDateFormat("hh:mm:ss a", Locale.getDefault()).format(date);
            case "preference_stamp_timeformat_24hour":
                return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
            default:
                return "";
        }
    }
}
