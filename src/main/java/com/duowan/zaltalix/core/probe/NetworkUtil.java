/*
 * Stateless static helpers in three groups. Network checks start from activeNetwork and treat a
 * missing or unconnected network as none, so isWifi and isMobileConnected are false offline.
 * Version and channel lookups read this app's own package from the PackageManager and fall back to
 * 0 or an empty string on failure. formatVersion, getSpeedLevel, getNetworkInfo and dpToPx turn
 * raw values into what the screens show or report.
 */
package com.duowan.zaltalix.core.probe;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;

import com.duowan.zaltalix.util.AppContext;
import com.mojang.util.LauncherMcVersion;
import com.mojang.util.McInstallInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Device, network and version facts that the lobby shows or sends along with its requests.
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager counts as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE ...), or -1 when
     * there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not yet connected gives -1, the same as none.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isMobileConnected(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 signals that the version could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static int getAppVersionCode(Context context) {
        return getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The distribution channel written in the manifest's UMENG_CHANNEL meta-data, or "" when none
     * is given.
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest gives no meta-data at all. A numeric channel
            // value comes back as a number and becomes text through String.valueOf.
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A game version "major.minor.patch.beta" shown without a zero beta part: "0.14.1.0" gives
     * "0.14.1". Null gives "".
     */
    public static String formatVersion(String version) {
        if (version == null) {
            return "";
        }
        // split takes a regex, hence the escaped dot.
        String[] parts = version.split("\\.");
        if (parts.length == 4 && "0".equals(parts[3])) {
            return parts[0] + "." + parts[1] + "." + parts[2];
        }
        return version;
    }

    public static String formatVersion(LauncherMcVersion version) {
        if (version == null) {
            return "";
        }
        // Builds the four-part string so the same shortening applies: parts 0, 14, 1, 0 give
        // 0.14.1.
        return formatVersion(version.getMajor() + "." + version.getMinor() + "." + version.getPatch() + "." + version.getBeta());
    }

    /**
     * Download speed in kb/s as a level from 0 (bad) to 3 (excellent); an unknown speed (-1) is 0.
     */
    public static int getSpeedLevel(int netSpeed) {
        // Below 50 is 0, 50 to 199 is 1, 200 to 499 is 2, and 500 and up is 3; e.g. 120 gives 1.
        // Any negative speed falls in the first branch.
        if (netSpeed < 50) {
            return 0;
        } else if (netSpeed < 200) {
            return 1;
        } else if (netSpeed < 500) {
            return 2;
        }
        return 3;
    }

    /**
     * What the speed report shows about this device: "quality" (the active network's type name),
     * "mc" (the installed game's version), "app" (this app's version) and "system".
     */
    public static Map<String, Object> getNetworkInfo() {
        Context context = AppContext.getApplication();
        NetworkInfo info = activeNetwork(context);
        Map<String, Object> map = new HashMap<>();
        // Without a connected network the quality reads NONE; otherwise it is the platform's type
        // name, such as WIFI or MOBILE.
        map.put("quality", info != null && info.isConnected() ? info.getTypeName() : "NONE");
        map.put("mc", McInstallInfoUtil.getMCVersion(context));
        map.put("app", getVersionName(context));
        map.put("system", "Android " + Build.VERSION.RELEASE + " " + Build.MODEL);
        return map;
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies by the display density, and the cast truncates: 3 dp at
        // density 1.5 is 4.5, giving 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
