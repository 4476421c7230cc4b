/*
 * Holds one TNT player's display strings, death count, score and status flags, and bases equality
 * on clientId alone. List lookups such as contains or remove therefore match a player even after
 * its score or flags change.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class TntPlayerInfo {
    public String clientId;
    public String name;
    public String nickname;
    public String cover;
    public String skillIcon;
    public String skillName;

    public int deadCount;
    public int score;
    public boolean isTntCarrier;
    public boolean isOffline;

    @Override
    public boolean equals(Object info) {
        if (info != null && info instanceof TntPlayerInfo) {
            TntPlayerInfo playerInfo = (TntPlayerInfo) info;
            return playerInfo.clientId.equals(this.clientId);
        }
        return false;
    }
}
