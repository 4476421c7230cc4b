/*
 * Carries a bomb countdown's remaining time together with the list of players marked as TNT
 * carriers.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event;

import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.TntPlayerInfo;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class TntBombCountDownMsg {
    public long leftTime;
    public List<TntPlayerInfo> tntCarrierList;

}
