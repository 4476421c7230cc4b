// Stand-in for the Netcraft game's device helper (com.next.netcraft.util.DeviceInfo), a part of the
// game's library that is not in this checkout: the device id is Android's ANDROID_ID.
package com.next.netcraft.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
