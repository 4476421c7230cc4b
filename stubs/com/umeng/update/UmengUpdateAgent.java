// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which no registry serves.
// A plain stand-in: in place of the update server, the latest version is the one that a run gives
// in the system properties umeng.update.versionCode (and umeng.update.version, umeng.update.log);
// a check answers UpdateStatus.Yes when that code is above the installed versionCode, else No,
// to the update listener, and a found update opens the update dialog unless auto popup is off.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class UmengUpdateAgent {
    /**
     * Only setUpdateOnlyWifi writes this flag and setDefault resets it; nothing reads it. So in
     * this stub a check runs on any network and never reports UpdateStatus.NoneWifi. The Umeng
     * SDK, by contrast, skips the check off Wi-Fi while this is on and reports NoneWifi.
     */
    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /**
     * Whether a found update shows the update dialog by itself.
     */
    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    /**
     * Puts the settings back to their defaults.
     */
    public static void setDefault() {
        updateOnlyWifi = true;
        updateAutoPopup = true;
        updateListener = null;
        dialogListener = null;
    }

    public static void update(Context context) {
        check(context);
    }

    /**
     * Checks now, whatever the time of the last check.
     */
    public static void forceUpdate(Context context) {
        check(context);
    }

    /**
     * Shows the new version with Update / Not now buttons, reported to the dialog listener.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle(response.version)
                .setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogButton(UpdateStatus.Update);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogButton(UpdateStatus.NotNow);
                    }
                })
                .show();
    }

    private static void onDialogButton(int status) {
        if (dialogListener != null) {
            dialogListener.onClick(status);
        }
    }

    /**
     * Compares the run's latest version with the installed one.
     */
    private static void check(Context context) {
        // This stub works out the result and calls the dialog and the listener at once, on the
        // caller's thread. The Umeng SDK asks its server in the background and answers later.
        int latest = Integer.getInteger("umeng.update.versionCode", 0);
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            installed = Integer.MAX_VALUE;
        }
        UpdateResponse response = latest > installed
                ? new UpdateResponse(true, System.getProperty("umeng.update.version", String.valueOf(latest)),
                        System.getProperty("umeng.update.log", ""))
                : new UpdateResponse(false, null, null);
        if (response.hasUpdate && updateAutoPopup) {
            showUpdateDialog(context, response);
        }
        if (updateListener != null) {
            updateListener.onUpdateReturned(response.hasUpdate ? UpdateStatus.Yes : UpdateStatus.No, response);
        }
    }
}
