package com.duowan.zaltalix.util;

import android.app.Activity;

/**
 * Keeps the most recently set Activity in a static field, which holds a strong reference until
 * cleared.
 */
public class ActivityTracker {

    private static Activity currentActivity;

    /**
     * Clears only when the same instance is still current, so a late call from an older activity
     * cannot wipe a newer one.
     */
    public static void clearIfCurrent(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** The lobby's screen in front (the last resumed), null while none is. */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

}
