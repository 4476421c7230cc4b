// Stand-in for the Umeng online-parameters SDK (com.umeng.onlineconfig.OnlineConfigAgent), which no
// registry serves. The online parameters are a plain key/value store (SharedPreferences) that
// starts empty. In place of Umeng's server, updateOnlineConfig reads the parameters that a run
// gives in the file named by the system property umeng.online.config (one "key=value" a line,
// java.util.Properties format) and stores them; without that setting the stored ones stay.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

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
     * Stores the parameters of the run's file, replacing those of the same names.
     */
    public void updateOnlineConfig(Context context) {
        String path = System.getProperty("umeng.online.config");
        if (path == null) {
            Log.i("OnlineConfigAgent", "no online parameters given; keeping the stored ones");
            return;
        }
        Properties params = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            params.load(in);
        } catch (IOException e) {
            Log.w("OnlineConfigAgent", "cannot read the online parameters " + path, e);
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String key : params.stringPropertyNames()) {
            editor.putString(key, params.getProperty(key));
        }
        editor.apply();
    }
}
