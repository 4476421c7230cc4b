// Stand-in for an in-house debug logger, com.debug.log.Logger (not served by any registry).
// Only the member callers use: log(String). Writes through android.util.Log.
package com.debug.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
