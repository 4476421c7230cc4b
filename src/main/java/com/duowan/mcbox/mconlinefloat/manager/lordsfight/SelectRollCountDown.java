/*
 * Kept bean holding one int time value, which is set through its constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class SelectRollCountDown {
    public int time;

    public SelectRollCountDown(int time) {
        this.time = time;
    }
}
