/*
 * ELHeroMgr posts this sticky with the local player's hero level and score; isMaxLevel is true
 * once the level reaches the hero's level count.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELPlayerDataChangeEvent {
    public int currentLevel;
    public int currentScore;
    public boolean isMaxLevel;

    public ELPlayerDataChangeEvent(int currentLevel, int currentScore, boolean isMaxLevel) {
        this.currentLevel = currentLevel;
        this.currentScore = currentScore;
        this.isMaxLevel = isMaxLevel;
    }
}
