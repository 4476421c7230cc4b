/*
 * Result record with start and end times, a type code, and player data made of a map id, the time
 * used, and each player's uid and hero string.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELGameResult {
    public long start;
    public long end;
    public int type;
    public PlayerData data;

    @Keep
    @KeepClassMembers
    public static class PlayerBean {
        public int uid;
        public String hero;
    }

    @Keep
    @KeepClassMembers
    public static class PlayerData {
        public int mapId;
        public long usedTime;
        public List<PlayerBean> players;
    }
}
