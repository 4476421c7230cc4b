/*
 * Plain data for one player of a game. GamingMgr.start creates it, and onKilled and onPlayers
 * update it in place.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * A player of a watch fort game: who he is, his team (1 stone, 2 wither) and hero, his kills and
 * deaths; entity is his name in the world while he is in the room, null once he left.
 */
@Keep
@KeepClassMembers
public class GamingPlayer {
    public String userId;
    /**
     * uid is the numeric player id that onPlayers matches against the room list; userId is the
     * seat's client id.
     */
    public int uid;
    public String name;
    public String heroName;
    public int team;
    public int kill;
    public int dead;
    public String entity;

    GamingPlayer(String userId, int uid, String name, String heroName, int team) {
        this.userId = userId;
        this.uid = uid;
        this.name = name;
        this.heroName = heroName;
        this.team = team;
        this.entity = name;
    }
}
