/*
 * Counts an assassin game's kills on the host and spreads them through the room EventBus. start
 * gives every player the base gold and hooks onPlayerKilled with a WorldEvent. Each kill updates
 * the map keyed by clientId, and the host posts a copy of its values as AllPlayerStats. Each
 * registered player stores the received list as the table and signals getStatsObservable;
 * getRanking sorts that table, not the host's live map. stop and unregister remove the world hook.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.WorldEvent;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.zaltalix.core.retrofit.model.tinygame.assassin.AssassinGoldSettings;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The kills of an assassin game: the host counts each kill in the world (kills, deaths, combos,
 * gold) while the game is on and shares the table; every player hears each new table.
 */
public class AssassinGameStatsMgr {

    private static final AssassinGameStatsMgr INSTANCE = new AssassinGameStatsMgr();

    /**
     * Emits each received AllPlayerStats; only tables that arrive after subscribing, with no
     * replay.
     */
    private final PublishSubject<Object> changes = PublishSubject.create();
    /**
     * A LinkedHashMap keeps players in room order, so the shared table, and ties in the ranking,
     * follow that order.
     */
    private final Map<String, AssassinPlayerStats> stats = new LinkedHashMap<>();
    /**
     * The last table received; empty until the first one arrives.
     */
    private List<AssassinPlayerStats> table = new ArrayList<>();
    private AssassinGoldSettings gold = AssassinGoldSettings.DEFAULT;

    public static AssassinGameStatsMgr getInstance() {
        return INSTANCE;
    }

    @Keep
    @KeepClassMembers
    static class AllPlayerStats {
        List<AssassinPlayerStats> stats;

        AllPlayerStats(List<AssassinPlayerStats> stats) {
            this.stats = stats;
        }
    }

    public void register() {
        EventBus.getInstance().register(this, AllPlayerStats.class);
    }

    public void unregister() {
        EventBus.getInstance().unregister(this, AllPlayerStats.class);
        CoreDispatcher.getInstance().unregister("onPlayerKilled");
    }

    /** The host starts counting, every player at nothing. */
    public void start(AssassinGoldSettings settings) {
        // Null settings fall back to DEFAULT.
        gold = settings == null ? AssassinGoldSettings.DEFAULT : settings;
        stats.clear();
        for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
            AssassinPlayerStats s = new AssassinPlayerStats();
            s.info = p;
            s.gold = gold.baseGold;
            stats.put(p.clientId, s);
        }
        // The core reports a kill as two strings, the killer's name and then the victim's.
        CoreDispatcher.getInstance().register(new WorldEvent("onPlayerKilled", 2, a -> onKilled(a[0], a[1])));
        // Publishing now gives every player the starting table before the first kill.
        publish();
    }

    public void stop() {
        CoreDispatcher.getInstance().unregister("onPlayerKilled");
    }

    void onKilled(String killerName, String victimName) {
        // Kills outside the gaming phase are not counted, although the hook stays registered.
        if (!AssassinGameState.GAMING.equals(AssassinGameState.getInstance().getState())) {
            return;
        }
        AssassinPlayerStats killer = stats.get(PlayerManager.getInstance().findPlayer(killerName).clientId);
        AssassinPlayerStats victim = stats.get(PlayerManager.getInstance().findPlayer(victimName).clientId);
        // A victim who is not in the map ends the count; a killer who is not in the map still lets
        // the death count.
        if (victim == null) {
            return;
        }
        victim.beKilled();
        // A self-kill or an unknown killer counts only the death. Otherwise, with killGold 50, the
        // killer gets one more kill and 50 more gold, and totalPoint becomes his kill count.
        if (killer != null && killer != victim) {
            killer.kill();
            killer.gold += gold.killGold;
            killer.totalPoint = killer.killed;
        }
        publish();
    }

    private void publish() {
        // Only the host shares its map.
        if (GameContext.isHost()) {
            EventBus.getInstance().post(new AllPlayerStats(new ArrayList<>(stats.values())));
        }
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(AllPlayerStats event) {
        // Stored as received; getRanking copies it before sorting.
        table = event.stats;
        changes.onNext(event);
    }

    /** Each new table of kills. */
    public Observable<Object> getStatsObservable() {
        return changes;
    }

    /** The table, most kills first. */
    public List<AssassinPlayerStats> getRanking() {
        List<AssassinPlayerStats> ranked = new ArrayList<>(table);
        // Sorted by kills, most first; the sort is stable, so equal kills keep table order.
        Collections.sort(ranked, (a, b) -> b.killed - a.killed);
        for (int i = 0; i < ranked.size(); i++) {
            // lastRank is written on the table's own objects, starting at 1; tied players still
            // get different ranks.
            ranked.get(i).lastRank = i + 1;
        }
        return ranked;
    }
}
