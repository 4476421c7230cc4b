/*
 * Snapshot of the running level: time left, monsters left, living players, the isBoosLevel flag
 * and the level number, all set once by the constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELLevelInfoEvent {
    public long leftTime;
    public int leftMonsterCount;
    public int livePlayerCount;
    public boolean isBoosLevel;
    public int level;

    public ELLevelInfoEvent(long leftTime, int leftMonsterCount, int livePlayerCount, boolean isBoosLevel, int level) {
        this.leftTime = leftTime;
        this.leftMonsterCount = leftMonsterCount;
        this.livePlayerCount = livePlayerCount;
        this.isBoosLevel = isBoosLevel;
        this.level = level;
    }
}
