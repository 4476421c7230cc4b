/*
 * Describes one hero level-up for a client: the current level, the score deducted, and whether a
 * prop caused the upgrade.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELUpgradeHeroInfo {
    public String clientId;
    //当前等级
    public int currentLevel;
    //扣除分数
    public int deductScore;
    //是否道具升级
    public boolean isPropsUpgrade = false;

    public ELUpgradeHeroInfo(String clientId, int currentLevel, int deductScore, boolean isPropsUpgrade) {
        this.clientId = clientId;
        this.currentLevel = currentLevel;
        this.deductScore = deductScore;
        // The only constructor overwrites the false initializer, so isPropsUpgrade always ends up
        // as the value passed in.
        this.isPropsUpgrade = isPropsUpgrade;
    }
}
