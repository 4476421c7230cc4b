/*
 * Signals the end of an endless run with a success flag, the level reached and the time used;
 * ProGuard keeps its member names.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;

/**
 * 无尽模式游戏结束信号
 */
@Keep
@KeepClassMemberNames
public class ELGameOverEvent {
    public boolean isSuccess;
    public int level;
    public long usedTime;

    public ELGameOverEvent(boolean isSuccess, int level, long usedTime) {
        this.isSuccess = isSuccess;
        this.level = level;
        this.usedTime = usedTime;
    }
}
