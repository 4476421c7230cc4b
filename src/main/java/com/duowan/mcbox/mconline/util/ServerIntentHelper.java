/*
 * A null intent and a missing extra both give 0, so callers need no null check of their own.
 */
package com.duowan.mcbox.mconline.util;

import android.content.Intent;

/**
 * Reads the server a screen is opened for: the int extra "current_server_id" that the server
 * screens pass on; 0 when none is named.
 */
public class ServerIntentHelper {

    public static int getServerId(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra("current_server_id", 0);
    }
}
