/*
 * Formats a length in milliseconds as "mm:ss" under one hour and "hh:mm:ss" from one hour up, with
 * each part padded to two digits.
 */
package com.lordavia.electrodrumpad.util;

/**
 * 格式化时间显示
 */

public class DurationFormat {
    public static String formatDuration(long milliseconds) {
        // Integer division drops the leftover milliseconds, so 59999 ms gives 59 s and "00:59".
        Long durationSeconds = milliseconds / 1000;
        if (durationSeconds < 60) {
            return "00:" + (durationSeconds < 10 ? "0" + durationSeconds.intValue() : "" + durationSeconds.intValue());
        }
        if (durationSeconds < 60 * 60) {
            //mm:ss
            int m = (int) (durationSeconds / 60);
            int s = (int) (durationSeconds % 60);
            String mStr = m < 10 ? "0" + m : "" + m;
            String sStr = s < 10 ? "0" + s : "" + s;
            return mStr + ":" + sStr;
        }
        //hh:mm:ss
        int h = (int) (durationSeconds / 3600);
        // For example, 3725000 ms is 3725 s: h = 1, m = 3725 % 3600 / 60 = 2, s = 5, giving
        // "01:02:05". Hours are not capped, so 100 hours gives "100:00:00".
        int m = (int) (durationSeconds % 3600 / 60);
        int s = (int) (durationSeconds % 60);
        String hStr = h < 10 ? "0" + h : "" + h;
        String mStr = m < 10 ? "0" + m : "" + m;
        String sStr = s < 10 ? "0" + s : "" + s;
        return hStr + ":" + mStr + ":" + sStr;
    }
}
