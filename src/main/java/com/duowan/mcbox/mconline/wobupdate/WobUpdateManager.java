package com.duowan.mcbox.mconline.wobupdate;

import android.content.Context;

/**
 * The Netcraft game's update and invite state. Only the member the web screen calls is here (the
 * netcraft area holds the rest): the flag that a user, by his key, has been invited, which the
 * invite page sets.
 */
public class WobUpdateManager {
    private static final WobUpdateManager instance = new WobUpdateManager();

    public static WobUpdateManager getInstance() {
        return instance;
    }

    public void setFlag(Context context, String userKey, boolean invited) {
        context.getSharedPreferences("wob_update", Context.MODE_PRIVATE).edit()
                .putBoolean("invited_" + userKey, invited).apply();
    }
}
