/*
 * Carries a countdown time for a level, with boss-level and last-level flags.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELMonsterCountdownEvent {

    public long time;
    public int level;
    public boolean isEnd;
    public boolean isBossLevel;
    public boolean isLastLevel;

    public ELMonsterCountdownEvent(long time, int level, boolean isbossLevel, boolean isLastLevel) {
        this.time = time;
        this.level = level;
        isBossLevel = isbossLevel;
        this.isLastLevel = isLastLevel;
    }

    /**
     * The constructor never sets isEnd, so it stays false until this setter is called.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }
}
