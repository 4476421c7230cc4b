// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which no registry serves.
// A plain stand-in: there is no update server, so every check answers "no update"
// (UpdateStatus.No) to the update listener, and the update dialog never opens by itself.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UmengUpdateAgent {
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
     * No update server exists, so the answer is always that the installed version is the latest.
     */
    private static void check(Context context) {
        if (updateListener != null) {
            updateListener.onUpdateReturned(UpdateStatus.No, new UpdateResponse(false, null, null));
        }
    }
}
