/*
 * Maps a client id to the role name taken, in one shared instance. Every access is synchronized, a
 * repeated put replaces the role, and an unknown id reads null.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's record of the role each player took in a lords fight.
 */
public class LFRoleRecord {

    private static final LFRoleRecord INSTANCE = new LFRoleRecord();

    private final Map<String, String> careers = new HashMap<>();

    public static LFRoleRecord getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String clientId, String career) {
        careers.put(clientId, career);
    }

    public synchronized String get(String clientId) {
        return careers.get(clientId);
    }

    public synchronized void clear() {
        careers.clear();
    }
}
