// Stand-in for an outside printf-style logger kept under the shrinker's name com.b.a.d_2
// (the library cannot be told and is not served). Logs through android.util.Log.
package com.b.a;

import android.util.Log;

public final class d_2 {
    private static final String TAG = "Logger";

    private d_2() {
    }

    /**
     * Info message, formatted printf-style when args are given.
     */
    public static void c(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        return String.format(message, args);
    }
}
