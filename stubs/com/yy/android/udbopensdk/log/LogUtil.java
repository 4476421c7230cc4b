/*
 * Stand-in for com.yy.android.udbopensdk.log.LogUtil of the YY UDB open SDK (no registry serves it),
 * written from its callers in com/yy/android/udbopensdk: d/e/i take a tag, a String.format pattern
 * and its arguments, and log through android.util.Log.
 */
package com.yy.android.udbopensdk.log;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        // Callers also pass text that is already formatted (no arguments), which may hold a '%'.
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        return String.format(format, args);
    }
}
