// Stand-in for the Netcraft game's vibration helper (com.next.netcraft.util.VibratorUtils), a part
// of the game's library that is not in this checkout.
package com.next.netcraft.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {
    public static void vibrate(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(ms);
        }
    }
}
