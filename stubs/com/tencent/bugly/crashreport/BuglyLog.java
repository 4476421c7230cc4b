/*
 * Stand-in for Tencent Bugly's BuglyLog: the lines a crash report would carry, written to the
 * Android log here (see CrashReport).
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
