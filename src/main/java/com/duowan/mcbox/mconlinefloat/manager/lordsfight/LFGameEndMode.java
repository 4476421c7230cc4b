/*
 * Kept bean wrapping one int mode value, given through its constructor, with names kept by
 * ProGuard.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 游戏结束
 */
@Keep
@KeepClassMembers
class LFGameEndMode {
    public int mode;

    public LFGameEndMode(int mode) {
        this.mode = mode;
    }
}
