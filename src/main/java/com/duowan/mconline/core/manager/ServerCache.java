/*
 * Keeps the joined servers in a list that is loaded as Gson JSON from shared preferences when the
 * singleton is first built. save and removeJoinedServer change the list, and persist then writes
 * the whole list back and calls notifyChanged so listeners redraw. getJoinedServers gives out this
 * same list object, so a change made through it is neither saved nor announced.
 */
package com.duowan.mconline.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.duowan.zaltalix.util.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The online servers the user joined, newest first, each once, at most MAX_COUNT, kept between
 * runs. getJoinedServers answers the list itself, so the screens see every change.
 */
public class ServerCache extends JoinedServerNotifier {
    static final int MAX_COUNT = 50;
    private static final String PREFS_NAME = "server_cache";
    private static final String KEY_JOINED = "joined_servers";
    private static ServerCache instance;

    private final List<ServerSimpleInfo> joined = new ArrayList<>();

    private ServerCache() {
        String json = prefs().getString(KEY_JOINED, null);
        if (json != null) {
            List<ServerSimpleInfo> saved = new Gson().fromJson(json, new TypeToken<List<ServerSimpleInfo>>() {
            }.getType());
            // A missing key or a null parse result leaves the list empty.
            if (saved != null) {
                joined.addAll(saved);
            }
        }
    }

    public static synchronized ServerCache getInstance() {
        if (instance == null) {
            instance = new ServerCache();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A server just joined goes to the top; an older entry of it is dropped. */
    public void save(ServerSimpleInfo server) {
        // Removes any entry equal to the server by ServerSimpleInfo.equals, so rejoining moves a
        // server up instead of listing it twice.
        joined.remove(server);
        joined.add(0, server);
        // Example: with 50 entries, a new server makes the list 51 long, and the oldest entry, at
        // the end, is dropped.
        while (joined.size() > MAX_COUNT) {
            joined.remove(joined.size() - 1);
        }
        persist();
    }

    public List<ServerSimpleInfo> getJoinedServers() {
        return joined;
    }

    /** The ids of the joined servers, comma-separated, newest first ("" when none). */
    public String getJoinedServerIds() {
        StringBuilder ids = new StringBuilder();
        for (ServerSimpleInfo server : joined) {
            // Servers with ids 7 and then 3 give "7,3".
            ids.append(ids.length() == 0 ? "" : ",").append(server.id);
        }
        return ids.toString();
    }

    public void removeJoinedServer(int position) {
        // An index out of range changes nothing, and nothing is saved or announced.
        if (position >= 0 && position < joined.size()) {
            joined.remove(position);
            persist();
        }
    }

    private void persist() {
        // apply writes in the background. Listeners are told only after the list in memory has
        // changed.
        prefs().edit().putString(KEY_JOINED, new Gson().toJson(joined)).apply();
        notifyChanged();
    }
}
