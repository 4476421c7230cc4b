/*
 * Carries two lists of player info in one message: the players and the TNT carriers.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event;

import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.TntPlayerInfo;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class TntPlayerInfoMsg {
    public List<TntPlayerInfo> playerList;
    public List<TntPlayerInfo> tntCarrierList;
}
