package com.duowan.mcbox.mconlinefloat.manager;

import com.duowan.mcbox.serverapi.netgen.GamePlayersInfo;

import d.c.e_2;

/**
 * Maps each Player to its id for the reporting chain in updatePlayerIds.
 */
final class PlayerIdMapper implements e_2 {
    private static final PlayerIdMapper INSTANCE = new PlayerIdMapper();

    private PlayerIdMapper() {
    }

    public static e_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object value) {
        GamePlayersInfo.Player player = (GamePlayersInfo.Player)value;
        return player.getId();
    }
}
