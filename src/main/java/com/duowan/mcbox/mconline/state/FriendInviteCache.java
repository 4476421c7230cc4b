/*
 * Holds its single instance in a static field and hands out that one list directly.
 */
package com.duowan.mcbox.mconline.state;

import com.duowan.mcbox.serverapi.netgen.FriendInvitedPushInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The game invites from friends not yet answered; one list for the process, so an invite that
 * arrives on one screen is still pending on the next.
 */
public class FriendInviteCache {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static FriendInviteCache instance = new FriendInviteCache();

    /**
     * A plain ArrayList with no locking, so changes from more than one thread need the callers'
     * own synchronization.
     */
    private List<FriendInvitedPushInfo> invitedList = new ArrayList<>();

    private FriendInviteCache() {
    }

    public static FriendInviteCache getInstance() {
        return instance;
    }

    /**
     * The list itself, not a copy: callers add, remove and clear entries on it.
     */
    public List<FriendInvitedPushInfo> getInvitedList() {
        return invitedList;
    }
}
