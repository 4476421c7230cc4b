/*
 * Holds one kill event as killer and dead strings plus a combo count, with its names preserved
 * through ProGuard.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class KillInfo {
    String killer;
    String dead;
    int combo;

    public KillInfo(String killer, String dead, int combo) {
        this.killer = killer;
        this.dead = dead;
        this.combo = combo;
    }

}
