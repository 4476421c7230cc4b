/*
 * Hero-side handler contract: register and unregister bracket the handler's work, and
 * updatePlayers hands it the room's current list of GamePlayerInfo.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.manger;

import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.List;

/**
 * The heroes' side of an endless game on one device: a guest follows the host's player data, the
 * host also keeps it (choices, upgrades, scores).
 */
interface HeroHandler {
    void register();

    void updatePlayers(List<GamePlayerInfo> players);

    void unregister();
}
