/*
 * Says whether the local hero can afford its next level; ELHeroMgr posts it sticky from
 * checkUpgradable.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 无尽模式升级
 */
@Keep
@KeepClassMembers
public class ELUpgradeEvent {
    public boolean upgradeAble;

    public ELUpgradeEvent(boolean upgradeAble) {
        this.upgradeAble = upgradeAble;
    }
}
