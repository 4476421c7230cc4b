/*
 * Keeps the most recently joined games, newest first, saved through Hawk under recent_game_list. A
 * game is matched on both id and creator id, so games with the same id from different creators
 * stay separate. load must run first to set items, otherwise add and removeGame meet a null list.
 */
package com.duowan.mconline.core.cache;

import com.orhanobut.hawk.Hawk;
import com.duowan.mcbox.serverapi.netgen.GameInfo;

import java.util.ArrayList;

public class RecentGameCache extends RecentListCache<GameInfo> {

    private static RecentGameCache INSTANCE = new RecentGameCache();

    private RecentGameCache() { }

    public static RecentGameCache getInstance() {
        return INSTANCE;
    }

    @Override
    public void add(GameInfo item) {
        for (GameInfo i: items) {
            if (i.getId() == item.getId() && i.getCreatorId() == item.getCreatorId()) {
                items.remove(i);
                break;
            }
        }
        super.add(item);
    }

    @Override
    protected void persist() {
        Hawk.put("recent_game_list", items);
    }

    /**
     * Removes the first match by id and creator. It does not call persist, so storage is updated
     * only at the next add or removeAt.
     */
    public void removeGame(GameInfo item) {
        for (GameInfo i: items) {
            if (i.getId() == item.getId() && i.getCreatorId() == item.getCreatorId()) {
                items.remove(i);
                break;
            }
        }
    }

    public void load() {
        items = Hawk.get("recent_game_list");
        if (items == null) {
            items = new ArrayList<>();
        }
    }

}
