// Stand-in for an outside printf-style logger kept under the shrinker's name com.a.a.b_2
// (the library cannot be told and is not served). Logs through android.util.Log.
package com.a.a;

import android.util.Log;

public final class b_2 {
    private static final String TAG = "Logger";

    /**
     * Enable switch: while false nothing is logged.
     */
    public static boolean a = true;

    private b_2() {
    }

    /**
     * Debug message, formatted printf-style when args are given.
     */
    public static void a(String message, Object... args) {
        if (a) {
            Log.d(TAG, format(message, args));
        }
    }

    /**
     * Error message, formatted printf-style when args are given.
     */
    public static void b(String message, Object... args) {
        if (a) {
            Log.e(TAG, format(message, args));
        }
    }

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        return String.format(message, args);
    }
}
