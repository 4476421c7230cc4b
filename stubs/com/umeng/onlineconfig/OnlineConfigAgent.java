// Stand-in for the Umeng online-parameters SDK (com.umeng.onlineconfig.OnlineConfigAgent), which no
// registry serves. The online parameters are a plain key/value store (SharedPreferences) that
// starts empty; there is no server to update it from.
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

public class OnlineConfigAgent {
    private static final String PREFS_NAME = "umeng_online_config";
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private OnlineConfigAgent() {
    }

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /**
     * The stored value of the parameter, or "" when it has none.
     */
    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * With no server to ask, the stored parameters stay as they are.
     */
    public void updateOnlineConfig(Context context) {
        Log.i("OnlineConfigAgent", "no online config server; keeping the stored parameters");
    }
}
