/*
 * Decides whether the installed build must update by comparing the remote force-update version
 * with the package's versionCode. An older build gets Umeng's forced-update dialog. A current
 * build gets an ordinary update request, throttled by a timestamp stored in SharedPreferences. The
 * dialog listener either finishes the activity or reports the dismissal through UpdateCallback.
 */
package com.duowan.mcbox.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

public class UpdateChecker {

    /**
     * 强制更新检查
     *
     * @param activity
     */
    public static void checkUpdate(Activity activity, UpdateCallback callback) {
        final int forceUpdateVersion = OnlineConfig.getInstance().getForceUpdateVersion();
        // 0 is the default when the parameter is unset. Returning here skips even the throttled
        // ordinary check.
        if (forceUpdateVersion == 0) {
            return;
        }
        try {
            int currVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // Example: a forced version of 120 with 118 installed forces the update, while 120 or
            // above takes the throttled path.
            if (currVersionCode < forceUpdateVersion) {
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.forceUpdate(activity);
                UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
                    @Override
                    public void onClick(int status) {
                        // Status 5 finishes the activity. Any other status calls onDismiss, which
                        // MainActivity answers with a dialog that also finishes it.
                        switch (status) {
                            case 5:
                                activity.finish();
                                break;
                            default:
                                callback.onDismiss();
                                break;
                        }
                    }
                });
            } else {
                updateWithDefaultInterval(activity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the whole check is skipped after logging.
            e.printStackTrace();
        }
    }

    public static void forceUpdate(Context context){
        // Restores the agent defaults before each update request.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.update(context);
    }
    /**
     * 检查版本并更新（基于上次强制检查时间）
     *
     * @param activity
     * @param msTimeSinceLast 两次检查间隔的最小时长，单位：毫秒
     */
    public static void updateIfStale(Context activity, int msTimeSinceLast) {
        SharedPreferences commonPreferences = activity.getSharedPreferences("mc_update", Context.MODE_PRIVATE);
        long lastCheckTime = commonPreferences.getLong("umeng_last_update_time", 0);
        long currTime = System.currentTimeMillis();
        // Example: with a 60000 ms interval, a check 30000 ms after the last one does nothing. A
        // first run with no stored time (0) updates. The stored time advances only when an update
        // request is made.
        if ((currTime - lastCheckTime) > msTimeSinceLast) {
            forceUpdate(activity);
            commonPreferences.edit().putLong("umeng_last_update_time", currTime).apply();
        }
    }

    /**
     * 使用默认的间隔：1分钟
     *
     * @param activity
     */
    public static void updateWithDefaultInterval(Context activity) {
        updateIfStale(activity, 60 * 1000);
    }

    public interface UpdateCallback {
        public void onDismiss();
    }
}
