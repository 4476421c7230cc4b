package com.duowan.mcbox.mconlinefloat.manager.watchfort;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.GamingMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.TeamMgr;

/**
 * A watch fort room's session: when the overlay starts it, the game's parts hear the room, the
 * map's heroes are read again and the host opens the team pick (stage 0).
 */
public class WatchFortSessionMgr {

    private static final WatchFortSessionMgr INSTANCE = new WatchFortSessionMgr();

    public static WatchFortSessionMgr getInstance() {
        return INSTANCE;
    }

    public void reset() {
        TeamMgr.getInstance();
        HeroSelectMgr.getInstance();
        GamingMgr.getInstance();
        WatchFortVocationMgr.getInstance().reset();
        WatchFortVocationMgr.getInstance().getVocations();
        if (GameContext.isHost()) {
            WatchFortGameStateMgr.getInstance().resetStage();
        }
    }
}
