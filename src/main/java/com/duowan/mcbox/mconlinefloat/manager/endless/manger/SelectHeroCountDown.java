/*
 * Kept bean holding a single int time, which is set once through its constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.manger;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class SelectHeroCountDown {
    public int time;

    public SelectHeroCountDown(int time) {
        this.time = time;
    }
}
