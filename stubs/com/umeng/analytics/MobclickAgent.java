/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.sdk:analytics). The served jar
 * and its common library are built for Android's runtime only and fail the JVM's bytecode
 * verifier, and the analytics service itself is not reachable here. This keeps the events the app
 * reports, counted per event id, and logs them; it sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Integer> counts = new HashMap<>();

    private static synchronized void record(String eventId, Object detail) {
        Integer count = counts.get(eventId);
        counts.put(eventId, count == null ? 1 : count + 1);
        Log.d(TAG, detail == null ? eventId : eventId + " " + detail);
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record(eventId, attributes);
    }

    public static void onPageStart(String page) {
        record("page_start", page);
    }

    public static void onResume(Context context) {
        record("resume", context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause", context.getClass().getName());
    }

    public static void reportError(Context context, Throwable error) {
        Log.w(TAG, "reported error", error);
        record("error", error.getClass().getName());
    }
}
