/*
 * Carries one player's uid, role string, and kill and dead counts; the constructor copies its four
 * arguments into the public fields unchanged.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.base;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayersBean {
    public int uid;
    public String role;
    public int kill;
    public int dead;

    public PlayersBean(int uid, String role, int kill, int dead) {
        this.uid = uid;
        this.role = role;
        this.kill = kill;
        this.dead = dead;
    }
}
