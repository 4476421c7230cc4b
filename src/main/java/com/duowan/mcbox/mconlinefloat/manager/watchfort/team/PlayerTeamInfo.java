/*
 * Tracks which players sit in the idle, stone and wither lists and answers balance and team
 * queries. The constructor sizes each side to half of GameContext.maxPlayers and fills it with
 * null placeholders. Positions therefore exist before anyone joins, and empty seats stay null.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.team;

import rx.Observable;
import com.duowan.mcbox.mconlinefloat.common.GameContext;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public class PlayerTeamInfo {

    public List<SelectTeamPlayer> idleTeam;

    public List<SelectTeamPlayer> stoneTeam;

    public List<SelectTeamPlayer> witherTeam;

    PlayerTeamInfo() {
        idleTeam = new ArrayList<>();
        int capacity = GameContext.maxPlayers;
        stoneTeam = new ArrayList<>(capacity / 2);
        // Integer division drops any remainder: a maxPlayers of 9 gives 4 null slots per side.
        for (int i = 0; i < capacity / 2; i++) {
            stoneTeam.add(null);
        }
        witherTeam = new ArrayList<>(capacity / 2);
        for (int i = 0; i < capacity / 2; i++) {
            witherTeam.add(null);
        }
    }

    private int countPlayers(List<SelectTeamPlayer> players) {
        return Observable.from(players)
                .filter(p -> p != null)
                .count()
                .toBlocking()
                .first();
    }

    public boolean isTeamBalanced() {
        int stone = countPlayers(stoneTeam);
        int wither = countPlayers(witherTeam);

        // Null slots are not counted, so 2 players against 2 is balanced, while 0 against 0 is
        // not.
        return stone > 0 && stone == wither;
    }

    /**
     * 队伍中指定角色的队伍编号
     *
     * @param clientId 角色ID
     */
    public int getTeam(String clientId) {
        // Null slots are skipped before comparing, and a clientId found on neither side falls
        // through to the appended 0.
        return Observable.from(stoneTeam)
                .filter(c -> c != null)
                .filter(c -> org.apache.commons.lang3.StringUtils.equals(clientId, c.clientId))
                .map(c -> 1)
                .concatWith(Observable.from(witherTeam).filter(c -> c != null).filter(c -> org.apache.commons.lang3.StringUtils.equals(clientId, c.clientId)).map(c -> 2))
                .concatWith(Observable.just(0))
                .toBlocking()
                .first();
    }
}
