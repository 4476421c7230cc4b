/*
 * Static holder for the running Application, giving code without a Context access to preferences,
 * system services, strings, resources and the package name. setApplication must run before
 * anything else here. Until then getApplication and getInstance return null, and every accessor
 * that calls through the application throws NullPointerException. getProcessName and isMainProcess
 * report which of the app's processes the code runs in.
 */
package com.duowan.zaltalix.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class AppContext {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static SharedPreferences getSharedPreferences2(String name, int mode) {
        return getApplication().getSharedPreferences(name, mode);
    }

    public static Object getSystemService2(String name) {
        return getApplication().getSystemService(name);
    }

    /** The application's context, as the assassin game's views take it. */
    public static Context getInstance() {
        return getApplication();
    }

    public static String getString2(int resId) {
        return getApplication().getString(resId);
    }

    public static String getString2(int resId, Object... formatArgs) {
        return getApplication().getString(resId, formatArgs);
    }

    /**
     * Walks the running processes for one whose pid matches and returns its name. Returns null
     * when the list is null or empty, or when no pid matches.
     */
    public static String getProcessName(Context context, int pid) {
        // The string "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        List processes = activityManager.getRunningAppProcesses();
        if ((processes != null) && (!processes.isEmpty())) {
            Iterator iterator = processes.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) iterator.next();
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    // True when running in the app's default process rather than a secondary one.
    public static boolean isMainProcess() {
        // A null name from getProcessName compares unequal here, so this returns false when the
        // pid is not found. The application must already be set.
        return TextUtils.equals(getProcessName(application, android.os.Process.myPid()), "com.duowan.mcbox.zaltalix");
    }

    public static Resources getResources2() {
        return getApplication().getResources();
    }

    public static String getPackageName2() {
        return getApplication().getPackageName();
    }

    public static ActivityManager getActivityManager() {
        return (ActivityManager) getSystemService2("activity");
    }
}
