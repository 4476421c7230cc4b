/*
 * Records one kill as two strings, the killer and the dead, which the constructor sets together.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class KillInfo {
    String killer;
    String dead;

    public KillInfo(String killer, String dead) {
        this.killer = killer;
        this.dead = dead;
    }
}
