/*
 * Only on the host, reset hooks the world's onAttackBlock event. The first struck core unhooks
 * that event and hands the striker's client id and the block id to WatchFortGameStateMgr.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.WorldEvent;
import com.duowan.zaltalix.core.CoreDispatcher;

/**
 * The fort's scene while a game is played: the host hears the blocks struck in its world, and a
 * core (133 the stone team's, 152 the wither team's) struck ends the game.
 */
public class WatchFortSceneMgr {

    private static final WatchFortSceneMgr INSTANCE = new WatchFortSceneMgr();

    public static WatchFortSceneMgr getInstance() {
        return INSTANCE;
    }

    public void reset() {
        if (GameContext.isHost()) {
            // The event carries two values: the striker's name in the world, and the block id as
            // text, which is parsed here.
            CoreDispatcher.getInstance().register(new WorldEvent("onAttackBlock", 2, a -> onBlock(a[0], Integer.parseInt(a[1]))));
        }
    }

    void onBlock(String name, int blockId) {
        if (blockId == 133 || blockId == 152) {
            // Unhooking before the hand-off makes only the first core hit count.
            CoreDispatcher.getInstance().unregister("onAttackBlock");
            WatchFortGameStateMgr.getInstance().onAttackBlock(PlayerManager.getInstance().findPlayer(name).clientId, blockId);
        }
    }
}
