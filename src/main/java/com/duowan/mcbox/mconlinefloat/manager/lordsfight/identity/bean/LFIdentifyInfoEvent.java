/*
 * Event data for an owner change: the player list plus the current and previous owner. The list
 * starts empty, so readers can iterate it without a null check.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class LFIdentifyInfoEvent {

    public List<LFPlayerInfo> lfPlayerInfoList;
    public LFPlayerInfo currentOwner;//当前的勇者
    public LFPlayerInfo oldOwner;//之前的勇者

    public LFIdentifyInfoEvent() {
        lfPlayerInfoList = new ArrayList<>();
    }
}
