/*
 * Wraps the team's player info list as one event, storing the list reference exactly as it is
 * passed in.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import com.duowan.mcbox.mconlinefloat.manager.endless.bean.ELPlayerInfo;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 无尽模式队伍人员信息包
 */
@Keep
@KeepClassMembers
public class ELPlayerInfoEvent {
    public List<ELPlayerInfo> playerInfos;

    public ELPlayerInfoEvent(List<ELPlayerInfo> playerInfos) {
        this.playerInfos = playerInfos;
    }
}
