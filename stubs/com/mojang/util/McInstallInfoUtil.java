// Stand-in for com.mojang.util.McInstallInfoUtil, a small in-house helper library of the maker
// that no registry serves. Written from its callers: it asks the package manager about the
// installed game (package com.mojang.minecraftpe).
package com.mojang.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class McInstallInfoUtil {

    private static final String MC_PACKAGE = "com.mojang.minecraftpe";

    /**
     * The installed game's version name, or null when the game is not installed.
     */
    public static String getMCVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(MC_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstallMc(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the system to end the game's process.
     */
    public static void killMc(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(MC_PACKAGE);
    }
}
