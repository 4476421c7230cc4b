/*
 * Builds a MessageDialog with a cancel label from resources and shows it at once.
 */
package com.duowan.mcbox.mconline.ui;

import android.content.Context;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.listener.Listener;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;

/**
 * Dialogs shared by the screens of this package.
 */
public class DialogUtil {

    /**
     * Shows an OK/Cancel dialog; okListener runs when OK is tapped, and either button closes it.
     */
    public static void showConfirmDialog(Context context, String title, String message, String okText, Listener okListener) {
        // No cancel listener is set, and the dialog is not returned, so callers cannot close it
        // themselves.
        new MessageDialog(context)
                .setMode(0)
                .setTitle(title)
                .setMsg(message)
                .setOkText(okText)
                .setCancelText(context.getString(R.string.cancel))
                .setOkListener(okListener)
                .show();
    }
}
