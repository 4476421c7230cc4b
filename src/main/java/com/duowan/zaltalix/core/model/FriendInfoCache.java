/*
 * Pairs a friend entry with the moment it was cached, taken from System.currentTimeMillis() when
 * the object is built. setFriendInfoEntity leaves the time unchanged, so a caller that swaps in a
 * fresher entry must also call setTimeStamp to keep the age correct.
 */
package com.duowan.zaltalix.core.model;

import com.duowan.mcbox.serverapi.netgen.FriendListInfo;

public class FriendInfoCache {
    private FriendListInfo.FriendInfoEntity friendInfoEntity = null;
    private long timeStamp;

    public FriendInfoCache(FriendListInfo.FriendInfoEntity friendInfoEntity){
        this.friendInfoEntity = friendInfoEntity;
        timeStamp = System.currentTimeMillis();
    }

    public FriendListInfo.FriendInfoEntity getFriendInfoEntity() {
        return friendInfoEntity;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setFriendInfoEntity(FriendListInfo.FriendInfoEntity friendInfoEntity) {
        this.friendInfoEntity = friendInfoEntity;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
