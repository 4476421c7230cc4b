/*
 * Stand-in for the game flavour of the Umeng analytics SDK (com.umeng.analytics.game.UMGameAgent),
 * which ships in the same jar as MobclickAgent and fails the JVM's verifier like it. It hands
 * every call to the MobclickAgent stand-in, which keeps the events and sends nothing.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    /** The stand-in logs every event anyway, so the switch changes nothing. */
    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
        if (initialized) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (initialized) {
            MobclickAgent.onPause(context);
        }
    }

    public static void reportError(Context context, String error) {
        MobclickAgent.onEvent(context, "error", error);
    }
}
