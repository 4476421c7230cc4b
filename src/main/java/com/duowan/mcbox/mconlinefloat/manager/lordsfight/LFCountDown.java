/*
 * Kept bean wrapping one int time value, given through its constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class LFCountDown {
    public int time;

    public LFCountDown(int time) {
        this.time = time;
    }
}
