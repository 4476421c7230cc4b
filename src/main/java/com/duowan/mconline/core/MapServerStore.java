/*
 * Records the server id for each world folder name in a private preferences file named
 * map_server_store.
 */
package com.duowan.mconline.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.zaltalix.util.AppContext;

/**
 * Which friend server was made from which of the user's worlds, by world folder name.
 */
public class MapServerStore {
    private static final MapServerStore instance = new MapServerStore();

    public static MapServerStore getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences("map_server_store", Context.MODE_PRIVATE);
    }

    public void saveMapServer(String mapName, int serverId) {
        // apply() writes in the background; saving the same world name again replaces its earlier
        // id.
        prefs().edit().putInt(mapName, serverId).apply();
    }
}
