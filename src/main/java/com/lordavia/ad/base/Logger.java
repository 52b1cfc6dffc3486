/*
 * Static wrapper over android.util.Log that logs under the tag ad_tag unless a tag is passed; only
 * the debug overloads obey the enabled switch, while warn, info and error log every time.
 */
package com.lordavia.ad.base;

import android.util.Log;

public class Logger {
    /**
     * Public and non-final, so callers can write it directly as well as through setEnabled.
     */
    public static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Both tagless debug overloads delegate to the tagged ones, so the enabled check sits in just
     * two places.
     */
    public static void debug(String msg, Throwable tr) {
        debug("ad_tag", msg, tr);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.d(tag, msg, tr);
        }
    }

    public static void debug(String msg) {
        debug("ad_tag", msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String msg, Throwable tr) {
        Log.w("ad_tag", msg, tr);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void warn(String msg) {
        Log.w("ad_tag", msg);
    }

    public static void info(String msg) {
        Log.i("ad_tag", msg);
    }

    public static void error(String msg, Throwable tr) {
        Log.e("ad_tag", msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg) {
        Log.e("ad_tag", msg);
    }
}
