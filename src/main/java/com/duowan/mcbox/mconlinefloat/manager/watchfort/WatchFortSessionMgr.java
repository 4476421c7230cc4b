/*
 * Starts a watch fort room on this device and keeps players who join later in step. reset wakes
 * the team, hero-pick and game managers so they hook their buses, makes the hero settings load
 * again and registers the player-list watcher; on the host only, it also resets the stage. Each
 * player list then reaches onPlayers, which on the host sends the latest kept value of each SHARED
 * type to the other players.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.GamingMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.TeamScoreEvent;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSeatsEvent;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectTeamInfo;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.PlayerTeamInfo;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.TeamMgr;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.retrofit.model.tinygame.watchfort.WatchFortVocationInfo;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * A watch fort room's session: when the overlay starts it, the game's parts hear the room, the
 * map's heroes are read again and the host opens the team pick (stage 0). When players come in,
 * the host shares again what the room has so far (heroes, teams, picks, scores).
 */
public class WatchFortSessionMgr {

    private static final WatchFortSessionMgr INSTANCE = new WatchFortSessionMgr();
    /**
     * The host sends these types in this order; a type with nothing kept yet is skipped.
     */
    private static final Class<?>[] SHARED = {WatchFortVocationInfo.class, PlayerTeamInfo.class,
            HeroSelectTeamInfo.class, HeroSeatsEvent.class, TeamScoreEvent.class};

    private final PlayersWatcher watcher = new PlayersWatcher();

    public static WatchFortSessionMgr getInstance() {
        return INSTANCE;
    }

    public void reset() {
        // These getInstance calls run each manager's one-time listen, hooking it to the buses
        // before anything is posted.
        TeamMgr.getInstance();
        HeroSelectMgr.getInstance();
        GamingMgr.getInstance();
        // reset clears the loaded flag first, so the getVocations call that follows loads the
        // map's settings again.
        WatchFortVocationMgr.getInstance().reset();
        WatchFortVocationMgr.getInstance().getVocations();
        EventBusHelper.register(watcher);
        if (GameContext.isHost()) {
            WatchFortGameStateMgr.getInstance().resetStage();
        }
    }

    void onPlayers() {
        if (!GameContext.isHost()) {
            return;
        }
        for (Class<?> type : SHARED) {
            // A null result is skipped, so a type that has not been posted yet sends nothing.
            Object kept = EventBus.getInstance().peek(type);
            if (kept != null) {
                MessageBus.getInstance().sendToOthers(kept);
            }
        }
    }

    /** The room's players, as the overlay hears them. */
    public static class PlayersWatcher {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(List<GamePlayerInfo> players) {
            INSTANCE.onPlayers();
        }
    }
}
