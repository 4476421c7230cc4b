/*
 * The scoreboard object GamingMgr posts. GamingMgr fills the player lists at start and raises the
 * scores, and getTeamOf finds a player's team.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/** The two teams of a watch fort game with their scores (kills of the other team) and players. */
@Keep
@KeepClassMembers
public class TeamScoreEvent {
    /**
     * Team wraps the score so GamingMgr can pick one of the two teams and increment it in place.
     */
    public Team stoneTeam = new Team();
    public Team witherTeam = new Team();
    public List<GamingPlayer> stonePlayers = new ArrayList<>();
    public List<GamingPlayer> witherPlayers = new ArrayList<>();

    @Keep
    @KeepClassMembers
    public static class Team {
        public int score;
    }

    public Team getStoneTeam() {
        return stoneTeam;
    }

    public Team getWitherTeam() {
        return witherTeam;
    }

    /** The team (1 stone, 2 wither, 0 none) of a player by his name in the world or user id. */
    public int getTeamOf(String nameOrUserId) {
        for (GamingPlayer p : stonePlayers) {
            if (StringUtils.equals(p.name, nameOrUserId) || StringUtils.equals(p.userId, nameOrUserId)) {
                return 1;
            }
        }
        for (GamingPlayer p : witherPlayers) {
            if (StringUtils.equals(p.name, nameOrUserId) || StringUtils.equals(p.userId, nameOrUserId)) {
                return 2;
            }
        }
        return 0;
    }
}
