/*
 * Final pair of a limit and a VIP flag. The limit can be read from the public field or through
 * getMaxPlayers.
 */
package com.duowan.mcbox.mconline.bean;

/**
 * One choice of a room's player limit on the create screens; a VIP choice (the larger limits) is
 * open to VIPs only.
 */
public class MaxPlayerBean {
    public final int maxPlayers;
    public final boolean vipOnly;

    public MaxPlayerBean(int maxPlayers, boolean vipOnly) {
        this.maxPlayers = maxPlayers;
        this.vipOnly = vipOnly;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }
}
