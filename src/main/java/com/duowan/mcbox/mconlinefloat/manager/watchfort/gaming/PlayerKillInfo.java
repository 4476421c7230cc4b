/*
 * Holds one player's clientId, uid, nickname and hero name alongside dead and kill counters, all
 * public and set by the constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerKillInfo {
    public String clientId;
    public int uid;
    public String nickName;
    public String heroName;

    public int dead;
    public int kill;

    /**
     * Argument order is dead before kill, the reverse of PlayersBean's constructor, so positional
     * calls must follow this order.
     */
    public PlayerKillInfo(String clientId, int uid, String nickName, String heroName, int dead, int kill) {
        this.clientId = clientId;
        this.uid = uid;
        this.nickName = nickName;
        this.heroName = heroName;
        this.dead = dead;
        this.kill = kill;
    }
}
