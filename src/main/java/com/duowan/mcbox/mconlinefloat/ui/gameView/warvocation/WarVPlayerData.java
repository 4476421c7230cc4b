/*
 * A per-player record shared by the game state, the adapter and the kill feed. Id and names are
 * read from the inherited info.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerItem;

/**
 * A player of a war of vocations: his kills and deaths, his vocation, and the last kill of him
 * for the kill feed (who killed him, with what, when) until the feed showed it.
 */
public class WarVPlayerData extends PlayerItem {
    public int killCount;
    public int deadCount;
    public int vocationId;
    public String vocationName = "";
    public int killerId;
    public String killerName = "";
    public int killedId;
    public String killedName = "";
    public int killerTeam;
    public int killedTeam;
    public String killerVocation = "";
    public String killedVocation = "";
    /**
     * -1 means no pending kill. parseState derives the feed fields only when this is set and
     * killType is nonzero.
     */
    public int killerIndex = -1;
    /** 0 no kill to show, 1 a kill, 2 the first kill of the game. */
    public int killType;
    public long killTime;

    public int getId() {
        return info.id;
    }

    public String getName() {
        return info.name;
    }

    public String getNickName() {
        return info.nickName;
    }

    /**
     * Clears only the two pending-kill markers. The names and vocations of the last kill stay, but
     * parseState no longer rebuilds them.
     */
    public void resetKillMessage() {
        killerIndex = -1;
        killType = 0;
    }
}
