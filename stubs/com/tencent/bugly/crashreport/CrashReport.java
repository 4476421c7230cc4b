/*
 * Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly:crashreport). The served AAR cannot
 * run on the JVM: it shells out to logcat and ends the process from its crash handler, and its
 * report server is out of reach. This keeps what a crash report would carry: the app id, and for
 * each uncaught exception the thread and stack trace, logged before the previous handler runs.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String appId;

    /**
     * Here context and debug are ignored, whereas Bugly's debug flag turns on its own debug
     * logging.
     */
    public static synchronized void initCrashReport(Context context, String buglyAppId, boolean debug) {
        if (appId != null) {
            return;
        }
        appId = buglyAppId;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e(TAG, "crash in " + thread.getName() + " (app " + appId + ")", error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
