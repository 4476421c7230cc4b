/*
 * Reports a monster kill with its score and the killer and monster ids; ELHeroMgr's host handler
 * credits the score to every player on boss levels and only to the killer otherwise.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELMonsterKilledEvent {
    public int score;
    public String killerId;
    public String monsterId;
    //是否是在boss关
    public boolean isBossLevel;

    public ELMonsterKilledEvent(int score, String killerId, String monsterId, boolean isBossLevel) {
        this.score = score;
        this.killerId = killerId;
        this.monsterId = monsterId;
        this.isBossLevel = isBossLevel;
    }
}
