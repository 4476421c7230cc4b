/*
 * Turns a team assignment into per-team hero selections and answers team and hero lookups by
 * clientId. The constructor drops null slots from each team of a PlayerTeamInfo and wraps every
 * remaining player in a HeroSelectInfo whose hero name starts as null, keeping slot order. getTeam
 * and getHeroName both search the stone list before the wither list and append a fallback value.
 * The first match therefore wins, and a missing clientId yields the fallback.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.hero;

import rx.Observable;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.PlayerTeamInfo;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.SelectTeamPlayer;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class HeroSelectTeamInfo {

    public List<HeroSelectInfo> stoneTeam;
    public List<HeroSelectInfo> witherTeam;

    public HeroSelectTeamInfo(PlayerTeamInfo context) {
        // The null filter must run before the map, because toStoneHeroInfo reads player.clientId
        // and would throw on an empty slot; for example slots [A, null, B] become two entries, for
        // A and then B.
        stoneTeam = Observable.from(context.stoneTeam)
                .filter(HeroSelectTeamInfo::isNonNullStonePlayer)
                .map(HeroSelectTeamInfo::toStoneHeroInfo)
                .toList()
                .toBlocking()
                .single();

        witherTeam = Observable.from(context.witherTeam)
                .filter(HeroSelectTeamInfo::isNonNullWitherPlayer)
                .map(HeroSelectTeamInfo::toWitherHeroInfo)
                .toList()
                .toBlocking()
                .single();
    }

    static Boolean isNonNullStonePlayer(SelectTeamPlayer player) {
        return player != null;
    }

    static HeroSelectInfo toStoneHeroInfo(SelectTeamPlayer player) {
        return new HeroSelectInfo(player.clientId, null);
    }

    static Boolean isNonNullWitherPlayer(SelectTeamPlayer player) {
        return player != null;
    }

    static HeroSelectInfo toWitherHeroInfo(SelectTeamPlayer player) {
        return new HeroSelectInfo(player.clientId, null);
    }

    /**
     * 队伍中指定角色的队伍编号
     *
     * @param clientId 角色ID
     */
    public int getTeam(String clientId) {
        // Stone matches map to 1 and wither matches to 2; the trailing just(0) gives first() a
        // value to take, so an unknown clientId returns 0 instead of throwing.
        return Observable.from(stoneTeam)
                .filter(info -> matchClientInStoneForTeam(clientId, info))
                .map(HeroSelectTeamInfo::stoneTeamId)
                .concatWith(Observable.from(witherTeam).filter(info -> matchClientInWitherForTeam(clientId, info)).map(HeroSelectTeamInfo::witherTeamId))
                .concatWith(Observable.just(0))
                .toBlocking()
                .first();
    }

    static Boolean matchClientInStoneForTeam(String clientId, HeroSelectInfo HeroSelectInfo) {
        return org.apache.commons.lang3.StringUtils.equals(clientId, HeroSelectInfo.clientId);
    }

    static Integer stoneTeamId(HeroSelectInfo c) {
        return 1;
    }

    static Boolean matchClientInWitherForTeam(String clientId, HeroSelectInfo HeroSelectInfo) {
        return org.apache.commons.lang3.StringUtils.equals(clientId, HeroSelectInfo.clientId);
    }

    static Integer witherTeamId(HeroSelectInfo c) {
        return 2;
    }

    /**
     * 队伍中指定角色的英雄
     *
     * @param clientId 角色ID
     */
    public String getHeroName(String clientId) {
        // The appended null keeps first() from failing when nothing matches; a matching player
        // whose hero is still unset also yields null, so the two cases give the same result.
        return Observable.from(stoneTeam).filter(info -> matchClientInStoneForName(clientId, info)).map(HeroSelectTeamInfo::stoneHeroName)
                .concatWith(Observable.from(witherTeam).filter(info -> matchClientInWitherForName(clientId, info)).map(HeroSelectTeamInfo::witherHeroName))
                .concatWith(Observable.just((String) null))
                .toBlocking()
                .first();
    }

    static Boolean matchClientInStoneForName(String clientId, HeroSelectInfo HeroSelectInfo) {
        return org.apache.commons.lang3.StringUtils.equals(clientId, HeroSelectInfo.clientId);
    }

    static String stoneHeroName(HeroSelectInfo HeroSelectInfo) {
        return HeroSelectInfo.heroName;
    }

    static Boolean matchClientInWitherForName(String clientId, HeroSelectInfo HeroSelectInfo) {
        return org.apache.commons.lang3.StringUtils.equals(clientId, HeroSelectInfo.clientId);
    }

    static String witherHeroName(HeroSelectInfo HeroSelectInfo) {
        return HeroSelectInfo.heroName;
    }
}
