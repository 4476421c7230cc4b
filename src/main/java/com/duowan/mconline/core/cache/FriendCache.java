/*
 * Caches friend profiles by box id as a string and persists the whole map through Hawk under the
 * key friend_info. load must run before any method that touches the map, because the map stays
 * null until then. addFriend and addFriends wrap each entity in a FriendInfoCache and then save.
 * needsRefresh and filterUnknownIds use the map to decide which ids still need fetching. The
 * current user's own profile is kept apart and built lazily from UserSession.
 */
package com.duowan.mconline.core.cache;

import com.orhanobut.hawk.Hawk;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.model.FriendInfoCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class FriendCache {

    private static FriendCache instance = new FriendCache();

    // serializable cache
    private Map<String,FriendInfoCache> cache;
    /**
     * Only stored and returned here; no method in this class reads it to change its behaviour.
     */
    private boolean enabled = true;
    /**
     * Becomes false after the first filterUnknownIds call, which lets only that call through
     * without filtering.
     */
    private boolean firstRun = true;

    /**
     * In-memory self info
     */
    private FriendListInfo.FriendInfoEntity selfInfo = null;

    private FriendCache() {
    }

    public static FriendCache getInstance() {
        return instance;
    }

    public FriendListInfo.FriendInfoEntity getFriendInfo(String boxId) {
        // NumberUtils.toInt returns 0 for text it cannot parse, so an unparsable id goes to the
        // map lookup unless the user id is 0.
        if (org.apache.commons.lang3.math.NumberUtils.toInt(boxId) == UserSession.getInstance().getUserId()) {
            return getSelfInfo();
        } else {
            return cache.containsKey(boxId) ? cache.get(boxId).getFriendInfoEntity() : null;
        }
    }

    public void addFriend(FriendListInfo.FriendInfoEntity friend) {
        com.a.a.b_2.a("====> add one");
        cacheEntity(friend);
        save();
    }

    public void addFriends(List<FriendListInfo.FriendInfoEntity> friends) {
        com.a.a.b_2.a("====> add all len: %d", friends.size());
        for (FriendListInfo.FriendInfoEntity friend : friends) {
            cacheEntity(friend);
        }
        save();
    }

    /**
     * A later entity with the same box id replaces the earlier cache entry.
     */
    private void cacheEntity(FriendListInfo.FriendInfoEntity friend) {
        com.a.a.b_2.a("====> add user: [%d]%s", friend.getBoxId(), friend.getNickName());
        String boxId = String.valueOf(friend.getBoxId());
        FriendInfoCache friendInfoCache = new FriendInfoCache(friend);
        cache.put(boxId, friendInfoCache);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The first call returns ids unchanged. Later calls return the ids missing from the map. When
     * the map is null or empty they return null rather than a list. Example: with the map holding
     * "1", a later call with ["1","2"] returns ["2"].
     */
    public List<String> filterUnknownIds(List<String> ids) {
        if (firstRun) {
            firstRun = false;
            // no filter
        } else if (cache != null && cache.size() > 0) {
            List<String> unknownIds = new ArrayList<>();
            for (String id : ids) {
                if (!cache.containsKey(id)) {
                    unknownIds.add(id);
                }
            }
            String idsString = StringUtils.join(unknownIds, ',');
            com.a.a.b_2.a("====> ids: %s", idsString == null ? "null" : idsString);
            return unknownIds;
        } else {
            return null;
        }
        return ids;
    }

    /**
     * Adopts the map stored under friend_info if there is one, otherwise starts an empty TreeMap.
     */
    public void load() {
        cache = Hawk.get("friend_info");
        if (cache == null) {
            cache = new TreeMap<>();
        } else {
            com.a.a.b_2.a("====> init size: %d", cache.size());
        }
    }

    /**
     * Returns true for an empty map, a missing key, or an entry at least 10 minutes old.
     */
    public boolean needsRefresh(String key) {

        if (cache == null || cache.size() <= 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();

        FriendInfoCache friendInfoCache = cache.get(key);
        if (friendInfoCache == null) {
            return true;
        }

        // 10 * 60 * 1000 = 600000 ms. An entry stamped at t is stale from t + 600000 onward, the
        // boundary included.
        if (friendInfoCache.getTimeStamp() + 10 * 60 * 1000 <= currentTime) {
            return true;
        }
        return false;
    }

    public void save() {
        // An empty map is never written. After clear, the stored copy therefore keeps the last
        // non-empty map that was saved.
        if (cache != null && cache.size() > 0) {
            Hawk.put("friend_info", cache);
        }
    }

    public FriendListInfo.FriendInfoEntity getSelfInfo() {
        // Synchronized so that concurrent first calls build the self entity only once. After it is
        // built it is never rebuilt from a later session.
        synchronized (this) {
            if (selfInfo == null) {
                UserSession session = UserSession.getInstance();
                // cache uninitialized, init it
                selfInfo = new FriendListInfo.FriendInfoEntity();
                selfInfo.setAvatarUrl(session.getUserInfo().getAvatarUrl());
                // The user id is narrowed to int to fit the entity's box id.
                selfInfo.setBoxId((int) session.getUserId());
                selfInfo.setNickName(session.getUserInfo().getNickName());
            }
            return selfInfo;
        }
    }

    public void clear() {
        cache.clear();
        save();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
