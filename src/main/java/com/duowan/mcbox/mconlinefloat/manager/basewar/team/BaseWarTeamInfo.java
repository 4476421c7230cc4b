/*
 * Keeps players in three sets, waiting, guard and hunting, and answers lookups by client id. Each
 * lookup builds a temporary TeamUserInfo, and because TeamUserInfo hashes and compares on clientId
 * only, a match ignores avatarUrl.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.team;

import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.Set;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarTeamInfo {
    public Set<TeamUserInfo> waiting = new HashSet<>();
    public Set<TeamUserInfo> guard = new HashSet<>();
    public Set<TeamUserInfo> hunting = new HashSet<>();

    /**
     * 获取玩家所在队伍的编号
     */
    public int getTeam(String clientId) {
        // The sets are checked in the order guard, hunting, waiting, so a player found in several
        // sets gets the first match; a client id held in both guard and waiting returns 1.
        if (guard.contains(new TeamUserInfo(clientId))) {
            return 1;
        } else if (hunting.contains(new TeamUserInfo(clientId))) {
            return 2;
        } else if (waiting.contains(new TeamUserInfo(clientId))) {
            return 0;
        }
        // A result of -1 means the client id is in none of the three sets.
        return -1;
    }

    /**
     * 判断玩家是否存在
     */
    public boolean isPlayerExist(String clientId) {
        return guard.contains(new TeamUserInfo(clientId))
                || hunting.contains(new TeamUserInfo(clientId))
                || waiting.contains(new TeamUserInfo(clientId));
    }

    /**
     * 删除玩家
     */
    public void deletePlayer(String clientId) {
        // The null avatarUrl does not matter because equality ignores it; the player is removed
        // from every set that holds it.
        TeamUserInfo teamUserInfo = new TeamUserInfo(clientId, null);
        if (guard.contains(teamUserInfo)) {
            guard.remove(teamUserInfo);
        }
        if (hunting.contains(teamUserInfo)) {
            hunting.remove(teamUserInfo);
        }
        if (waiting.contains(teamUserInfo)) {
            waiting.remove(teamUserInfo);
        }
    }

    @Keep
    @KeepClassMembers
    public static class TeamUserInfo {
        public String clientId;
        public String avatarUrl;

        public TeamUserInfo(String clientId) {
            this.clientId = clientId;
        }

        public TeamUserInfo(String clientId, String avatarUrl) {
            this.clientId = clientId;
            this.avatarUrl = avatarUrl;
        }

        @Override
        public int hashCode() {
            // clientId must not be null here, while equals tolerates null through
            // StringUtils.equals.
            return clientId.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof TeamUserInfo && StringUtils.equals(clientId, ((TeamUserInfo) obj).clientId));
        }
    }

}
