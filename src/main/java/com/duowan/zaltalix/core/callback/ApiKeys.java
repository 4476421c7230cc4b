/*
 * Holds six public static, non-final strings for app, channel and key settings; any code may
 * reassign them at runtime.
 */
package com.duowan.zaltalix.core.callback;

public final class ApiKeys {

    public static String APP_ID = "YOUR_APP_ID";
    public static String APP_SECRET = "YOUR_APP_SECRET";
    public static String CHANNEL_ID = "YOUR_CHANNEL_ID";

    public static String ACCESS_KEY = "YOUR_ACCESS_KEY";
    public static String SIGN_KEY = "YOUR_SIGN_KEY";
    public static String HASH_KEY = "YOUR_HASH_KEY";
}
