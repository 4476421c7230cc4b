/*
 * Shows a long toast at the bottom of the screen, offset 10 pixels up, and splits the player names
 * that PlayerListManager matches against the local player map.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 10);
        toast.show();
    }

    /**
     * Without a comma the result has two parts, the name and an empty string. With commas, split
     * drops trailing empty parts, so Steve, gives one part and a,b,c gives three.
     */
    public static String[] splitName(String nameWithNickName) {
        String[] result = new String[2];
        if (nameWithNickName.contains(",")) {
            result = nameWithNickName.split(",");
        } else {
            result[0] = nameWithNickName;
            result[1] = "";
        }

        return result;
    }
}
