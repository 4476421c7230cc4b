/*
 * Builds per-team kill records from a hero selection and looks up a player's hero across both
 * teams. The constructor maps each HeroSelectInfo of the stone and wither teams, in order, to a
 * PlayerKillInfo. Each record adds the uid and nickname fetched from PlayerManager and starts both
 * counters at zero. getHeroName scans stone entries before wither entries, so a clientId present
 * in both resolves to its stone record.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming;

import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectInfo;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectTeamInfo;
import org.apache.commons.lang3.StringUtils;
import rx.Observable;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class GameKillInfo {
    public List<PlayerKillInfo> stoneTeam;
    public List<PlayerKillInfo> witherTeam;

    public GameKillInfo(HeroSelectTeamInfo context) {
        // toBlocking().single() builds the list synchronously; an empty stoneTeam gives an empty
        // list rather than an error, because toList emits one list even when no items arrive.
        stoneTeam = Observable.from(context.stoneTeam)
                .map(GameKillInfo::createStoneKillInfo)
                .toList()
                .toBlocking()
                .single();

        witherTeam = Observable.from(context.witherTeam)
                .map(GameKillInfo::createWitherKillInfo)
                .toList()
                .toBlocking()
                .single();
    }

    /**
     * Each call queries PlayerManager twice, once for the uid and once for the player whose
     * nickName is read; the two trailing zeros fill dead and then kill.
     */
    static PlayerKillInfo createStoneKillInfo(HeroSelectInfo heroSelectInfo) {
        return new PlayerKillInfo(heroSelectInfo.clientId,
                PlayerManager.getInstance().getUid(heroSelectInfo.clientId),
                PlayerManager.getInstance().getPlayer(heroSelectInfo.clientId).nickName,
                heroSelectInfo.heroName,
                0,
                0
        );
    }

    static PlayerKillInfo createWitherKillInfo(HeroSelectInfo heroSelectInfo) {
        return new PlayerKillInfo(heroSelectInfo.clientId,
                PlayerManager.getInstance().getUid(heroSelectInfo.clientId),
                PlayerManager.getInstance().getPlayer(heroSelectInfo.clientId).nickName,
                heroSelectInfo.heroName,
                0,
                0
        );
    }

    /**
     * 队伍中指定角色的英雄
     *
     * @param clientId 角色ID
     */
    public String getHeroName(String clientId) {
        // firstOrDefault emits null when no entry matches, and heroNameOfKill passes that null
        // through instead of failing, so an unknown clientId returns null.
        return Observable.concat(Observable.from(stoneTeam), Observable.from(witherTeam))
                .firstOrDefault(null, player -> matchClientIdOfKill(clientId, player))
                .map(GameKillInfo::heroNameOfKill)
                .toBlocking()
                .first();
    }

    /**
     * Compares clientIds with StringUtils.equals rather than ==, so equal strings match even when
     * they are different objects.
     */
    static Boolean matchClientIdOfKill(String clientId, PlayerKillInfo player) {
        return StringUtils.equals(player.clientId, clientId);
    }

    static String heroNameOfKill(PlayerKillInfo player) {
        return (player != null) ? player.heroName : null;
    }
}
