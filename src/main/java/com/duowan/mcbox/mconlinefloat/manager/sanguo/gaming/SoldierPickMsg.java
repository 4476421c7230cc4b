/*
 * Plain carrier of three public fields, set once by its constructor: the fallen player, the
 * killer's text and his kingdom number. The Keep annotations stop ProGuard from renaming or
 * stripping its members.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/** The host to the room: a player fell (by the killer's hand) and picks his soldier again. */
@Keep
@KeepClassMembers
public class SoldierPickMsg {
    public GamePlayerInfo player;
    public String killer;
    /** The fallen player's kingdom. */
    public int team;

    public SoldierPickMsg(GamePlayerInfo player, String killer, int team) {
        this.player = player;
        this.killer = killer;
        this.team = team;
    }
}
