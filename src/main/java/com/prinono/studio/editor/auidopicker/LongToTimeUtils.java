/*
 * Formats a millisecond duration as zero-padded minutes and seconds; for example, 125400 gives
 * 02:05.
 */
package com.prinono.studio.editor.auidopicker;

public class LongToTimeUtils {
    public static String formatDuration(long duration){
        long minute = duration / (60 * 1000);
        // Integer division runs before the conversion to double, so the seconds are already whole.
        // Minutes are not capped: 3725000 gives 62:05.
        double second = (duration % (60 * 1000))/1000;
        second = Math.floor(second);
        String strSecond;
        if (second < 10){
            strSecond = "0" + String.valueOf((int)second);
        }else{
            strSecond = "" + String.valueOf((int)second);
        }
        String strMinute = "";
        if (minute < 10){
            strMinute = "0" + String.valueOf(minute);
        }else{
            strMinute = String.valueOf(minute);
        }

        return strMinute + ":" + strSecond;
    }
}
