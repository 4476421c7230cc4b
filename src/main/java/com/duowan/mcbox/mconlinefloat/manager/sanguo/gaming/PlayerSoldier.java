/*
 * Describes one player's soldiers as a string-keyed map of current and maximum levels plus the
 * chosen soldier, which the constructor leaves null until assigned.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class PlayerSoldier {
    public Map<String, SoldierLevelInfo> soliderLevels;
    public String mySolider;                                //当前选择的兵

    public PlayerSoldier(Map<String, SoldierLevelInfo> soliderLevels) {
        this.soliderLevels = soliderLevels;
    }

    @Keep
    @KeepClassMembers
    public static class SoldierLevelInfo {
        public int currentLevel;
        public int maxLevel;

        public SoldierLevelInfo(int currentLevel, int maxLevel) {
            this.currentLevel = currentLevel;
            this.maxLevel = maxLevel;
        }
    }
}
