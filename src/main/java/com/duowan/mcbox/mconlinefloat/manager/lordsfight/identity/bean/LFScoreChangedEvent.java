/*
 * Event data holding the players' current scores. It starts with an empty list and can report the
 * top scorer.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class LFScoreChangedEvent {

    public List<LFPlayerInfo> lfPlayerInfoList;

    public LFScoreChangedEvent() {
        lfPlayerInfoList = new ArrayList<>();
    }

    /**
     * Only a strictly greater score replaces the current best, so ties keep the earliest player:
     * scores 5, 7, 7 give the first 7. A null or empty list gives null.
     */
    public LFPlayerInfo getMaxScorePlayer() {
        LFPlayerInfo maxPlayer = null;
        if (lfPlayerInfoList != null && lfPlayerInfoList.size() > 0) {
            for (LFPlayerInfo playerInfo : lfPlayerInfoList) {
                if (maxPlayer == null || playerInfo.getScore() > maxPlayer
                    .getScore()) {
                    maxPlayer = playerInfo;
                }
            }
        }
        return maxPlayer;
    }
}
