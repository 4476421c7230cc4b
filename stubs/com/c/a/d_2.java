// Stand-in for an outside printf-style logger kept under the shrinker's name com.c.a.d_2
// (the library cannot be told and is not served). Logs through android.util.Log.
package com.c.a;

import android.util.Log;

public final class d_2 {
    private static final String TAG = "Logger";

    private d_2() {
    }

    /**
     * Debug message, formatted printf-style when args are given.
     */
    public static void b(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    /**
     * Info: logs the object's text.
     */
    public static void c(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /**
     * Error message, formatted printf-style when args are given.
     */
    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        return String.format(message, args);
    }
}
