package com.prinono.studio.main.util;

import java.util.Locale;

public class StringUtils {

    /**
     * One decimal, dot as separator: 1.25 gives "1.3".
     */
    public static String formatFloat(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * The zoom ratio as shown after "x ": one decimal, like formatFloat.
     */
    public static String formatZoom(float ratio) {
        return formatFloat(ratio);
    }

    /**
     * "mm:ss" under an hour ("00:10" for 10), "h:mm:ss" from an hour on; negative values show as
     * "00:00".
     */
    public static String formatSeconds(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * Camera parameter values as words: "continuous-picture" gives "Continuous Picture",
     * "auto" gives "Auto". Null gives "".
     */
    public static String toDisplayName(String value) {
        if (value == null) {
            return "";
        }
        String[] words = value.trim().split("[-_\\s]+");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Returns false for every argument, null included, without reading it.
     */
    public static boolean isBlocked(String packageName) {
        return false;
    }
}
