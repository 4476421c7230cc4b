/*
 * Holds a round's live standings as three public lists of PlayerResult, one per kingdom, plus the
 * time left and the last kill's text. Every field is public and mutable, so whoever fills the
 * lists and whoever reads them share the same objects. kills adds up a team list's kill counts and
 * gives 0 for an empty list.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A round as it goes, shown by every overlay: each kingdom's players, the time left, the last kill. */
public class SanGuoGameState2 {
    public List<PlayerResult> weiResults = new ArrayList<>();
    public List<PlayerResult> shuResults = new ArrayList<>();
    public List<PlayerResult> wuResults = new ArrayList<>();
    /** Seconds left. */
    public long countDown;
    /**
     * Starts as an empty string rather than null, before any kill.
     */
    public String lastKill = "";

    public static class PlayerResult {
        public GamePlayerInfo player;
        public String avatarUrl;
        public int team;
        public int killCount;
        public int deadCount;
        /** The soldiers the player took, how many times each (host). */
        public Map<String, Integer> arms = new HashMap<>();
    }

    /** A kingdom's kills. */
    public static int kills(List<PlayerResult> team) {
        int kills = 0;
        for (PlayerResult p : team) {
            kills += p.killCount;
        }
        return kills;
    }
}
