/*
 * Holds a list of the host's game players, set by GamingMgr.start and read for the result.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming;

import java.util.ArrayList;
import java.util.List;

/** The players of the host's watch fort game with their kills and deaths, for its result. */
public class GamingStatsMgr {

    private static final GamingStatsMgr INSTANCE = new GamingStatsMgr();

    private List<GamingPlayer> stats = new ArrayList<>();

    public static GamingStatsMgr getInstance() {
        return INSTANCE;
    }

    synchronized void reset(List<GamingPlayer> players) {
        stats = new ArrayList<>(players);
    }

    public synchronized List<GamingPlayer> getStats() {
        // Changing the returned list leaves this one unchanged, but its elements are the same
        // objects that GamingMgr updates.
        return new ArrayList<>(stats);
    }
}
