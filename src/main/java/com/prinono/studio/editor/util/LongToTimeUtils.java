/*
 * Formats a millisecond count as zero-padded minutes and seconds, so 125000 becomes 02:05; minutes
 * do not wrap at an hour.
 */
package com.prinono.studio.editor.util;

public class LongToTimeUtils {

    public static String formatTime(long time){
        long minute=(time/1000)/60;
        double second =Math.floor((time % 60000) / 1000);

        String str="";
        if (minute<10){
            str+="0";
        }
        str+=minute+":";
        if (second<10){
            str+="0";
        }
        str+=(int)second;
        return str;
    }
}
