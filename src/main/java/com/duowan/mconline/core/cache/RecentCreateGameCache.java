/*
 * Keeps the most recently created games, newest first, saved through Hawk under
 * recent_create_game_list. Two games count as the same when their names are equal. Re-adding a
 * name moves that game to the front instead of listing it twice. load must run before add, because
 * items stays null until then.
 */
package com.duowan.mconline.core.cache;

import com.orhanobut.hawk.Hawk;
import com.duowan.mcbox.serverapi.netgen.GameInfo;

import java.util.ArrayList;

public class RecentCreateGameCache extends RecentListCache<GameInfo> {

    private static RecentCreateGameCache INSTANCE = new RecentCreateGameCache();

    private RecentCreateGameCache() { }

    public static RecentCreateGameCache getInstance() {
        return INSTANCE;
    }

    @Override
    public void add(GameInfo item) {
        for (GameInfo i: items) {
            if (i.getName().equals(item.getName())) {
                items.remove(i);
                // Leaving right after the removal keeps the for-each iterator from throwing
                // ConcurrentModificationException.
                break;
            }
        }
        super.add(item);
    }

    @Override
    protected void persist() {
        Hawk.put("recent_create_game_list", items);
    }

    public void load() {
        // Falls back to an empty list when nothing is stored yet.
        items = Hawk.get("recent_create_game_list");
        if (items == null) {
            items = new ArrayList<>();
        }
    }
}
