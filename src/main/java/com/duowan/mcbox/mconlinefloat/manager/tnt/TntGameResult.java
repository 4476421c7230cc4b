/*
 * Result record with start and end longs, an int type, and a list of per-player entries, each with
 * a score, a skill string and an int uid.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class TntGameResult {
    public List<PlayerData> data;
    public long start;
    public long end;
    public int type;

    @Keep
    @KeepClassMembers
    public static class PlayerData {
        public int score;
        public String skill;
        public int uid;
    }

}
