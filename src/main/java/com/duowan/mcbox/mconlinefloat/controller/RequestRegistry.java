package com.duowan.mcbox.mconlinefloat.controller;

import com.duowan.mcbox.mconlinefloat.model.FriendRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide list of friend requests. Its callers touch it from both binder and UI threads, so
 * its methods are synchronized; getEntries still hands out the live list.
 */
public class RequestRegistry {

    private static RequestRegistry instance = new RequestRegistry();

    public static RequestRegistry getInstance() {
        return instance;
    }

    // a state of -1 marks a request that is still pending
    private List<FriendRequest> entries = new ArrayList<>();


    /**
     * A playerId of 0 is ignored. Every pending entry that matches is completed, not just the
     * first one.
     */
    public synchronized void completeRequest(int playerId, int state) {
        if (playerId != 0) {
            for (int i = 0; i < entries.size(); i++) {
                if (playerId == entries.get(i).getRelationId() && entries.get(i).getState() == -1) {
                    entries.get(i).setState(state);
                }
            }
        }
    }

    public synchronized void addRequest(FriendRequest request) {
        entries.add(request);
    }

    public synchronized boolean hasPending(int playerId) {
        for (int i = 0; i < entries.size(); i++) {
            if (playerId == entries.get(i).getRelationId() && entries.get(i).getState() == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * This returns the live list, so callers see later changes and can change it.
     */
    public List<FriendRequest> getEntries() {
        return entries;
    }

    /**
     * Counts only entries whose state is -1, meaning still pending.
     */
    public synchronized int countPending() {
        int count = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getState() == -1) {
                count++;
            }
        }
        return count;
    }

    public synchronized void clear() {
        entries.clear();
    }

}
