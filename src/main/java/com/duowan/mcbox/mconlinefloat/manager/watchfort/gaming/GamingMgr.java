/*
 * Runs the play phase on every device and the scoring on the host. start records the picked teams
 * and gives the local player his hero's kit. On the host it also builds a TeamScoreEvent of
 * GamingPlayer objects, hands those same objects to GamingStatsMgr and hooks the world's
 * onPlayerKilled event. onKilled then updates those objects and posts the kill, any combo and the
 * score, and onPlayers clears entity for players who left. stop unhooks the kill event, and the
 * three EventBus handlers forward what arrives through EventBusHelper.postSticky.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.WorldEvent;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.McBeanManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.VocationMsg;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.WatchFortVocationMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectInfo;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectTeamInfo;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.event.CoreEvents;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.util.AppContext;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import rx.Observable;

/**
 * The play of a watch fort game. Each player is armed as his hero; the host counts the kills the
 * game reports (a kill of the other team scores for the killer's team, kills in a row are told to
 * the room), follows who is still in the room and shares the teams' scores (TeamScoreEvent), the
 * kills and the combos with the room, whose overlays show them.
 */
public class GamingMgr {

    private static final GamingMgr INSTANCE = new GamingMgr();

    /**
     * The teams of the running game, set by start. It is null before start, which makes getTeam
     * answer 0.
     */
    private HeroSelectTeamInfo teamInfo;
    /**
     * The host's live scoreboard. Its GamingPlayer objects are the ones onKilled updates and
     * GamingStatsMgr reports.
     */
    private TeamScoreEvent score;
    /**
     * Kills in a row, keyed by killer name. The map is cleared on start, and a victim's entry is
     * removed when he dies.
     */
    private final java.util.Map<String, Integer> streaks = new java.util.HashMap<>();
    private boolean running;
    private boolean listening;

    public static GamingMgr getInstance() {
        // Every call runs listen, and its flag limits the registrations to the first call.
        INSTANCE.listen();
        return INSTANCE;
    }

    private synchronized void listen() {
        if (!listening) {
            listening = true;
            EventBus.getInstance().register(this, TeamScoreEvent.class);
            EventBus.getInstance().register(this, KillComboInfoForUI.class);
            EventBus.getInstance().register(this, CoreEvents.KillEvent.class);
            // A new PlayersWatcher, registered once, passes each player list to onPlayers.
            EventBusHelper.register(new PlayersWatcher());
        }
    }

    public HeroSelectMgr getHeroSelect() {
        return HeroSelectMgr.getInstance();
    }

    /** The teams with their heroes of the game played (or of the pick, before the game). */
    public Observable<HeroSelectTeamInfo> getHeroTeamInfo() {
        HeroSelectTeamInfo info = teamInfo;
        // Before start, this falls back to the teams shared by the hero pick.
        return info == null ? HeroSelectMgr.getInstance().getHeroTeamInfo() : Observable.just(info);
    }

    /** The team (1 stone, 2 wither, 0 none) of a player (user id) in the game played. */
    public int getTeam(String userId) {
        HeroSelectTeamInfo info = teamInfo;
        return info == null ? 0 : info.getTeam(userId);
    }

    /** The game starts with these teams: the local player takes his hero's kit. */
    public void start(HeroSelectTeamInfo info) {
        // The lock covers only the fields; the kit lookup and the posts run outside it.
        synchronized (this) {
            teamInfo = info;
            running = true;
            streaks.clear();
        }
        String hero = info.getHeroName(GameContext.myUserId);
        // A player with no hero in these teams gets no kit, and neither does one whose hero is
        // missing from the settings (null).
        if (hero != null) {
            WatchFortVocationMgr.getInstance().getVocation(hero).subscribe(v -> {
                if (v != null) {
                    McBeanManager.getInstance().update(new VocationMsg(v.toVocation()));
                }
            }, Throwable::printStackTrace);
        }
        if (GameContext.isHost()) {
            TeamScoreEvent s = new TeamScoreEvent();
            add(s.stonePlayers, info.stoneTeam, 1);
            add(s.witherPlayers, info.witherTeam, 2);
            List<GamingPlayer> all = new java.util.ArrayList<>(s.stonePlayers);
            all.addAll(s.witherPlayers);
            // The copied list holds the same GamingPlayer objects, so kills and deaths counted
            // later show in GamingStatsMgr's result.
            GamingStatsMgr.getInstance().reset(all);
            synchronized (this) {
                score = s;
            }
            // The event gives the killer's and the victim's names. Only the host registers it,
            // which matches the host check in stop.
            CoreDispatcher.getInstance().register(new WorldEvent("onPlayerKilled", 2, a -> onKilled(a[0], a[1])));
            EventBus.getInstance().post(s);
        }
    }

    private static void add(List<GamingPlayer> players, List<HeroSelectInfo> team, int number) {
        for (HeroSelectInfo p : team) {
            // The seat's clientId is parsed to an int for PlayerManager, and the player it returns
            // supplies the uid and the in-world name.
            GamePlayerInfo player = PlayerManager.getInstance().getPlayer(Integer.parseInt(p.clientId));
            players.add(new GamingPlayer(p.clientId, player.id, player.gameName, p.heroName, number));
        }
    }

    /** The game is over: no more kills count. */
    public void stop() {
        boolean wasRunning;
        synchronized (this) {
            wasRunning = running;
            running = false;
        }
        // Only a host whose game was running unhooks, so a second stop does nothing.
        if (wasRunning && GameContext.isHost()) {
            CoreDispatcher.getInstance().unregister("onPlayerKilled");
        }
    }

    /** The host counts a kill that the game reports (names in the world; no killer: the world). */
    void onKilled(String killerName, String victimName) {
        TeamScoreEvent s;
        KillComboInfoForUI combo = null;
        synchronized (this) {
            s = score;
            // Kills before start or after stop are ignored, as are all kills on a device with no
            // score, which is any device other than the host.
            if (!running || s == null) {
                return;
            }
            GamingPlayer victim = find(s, victimName);
            GamingPlayer killer = find(s, killerName);
            if (victim != null) {
                victim.dead++;
                // A death ends the victim's streak even when the world or a team mate killed him.
                streaks.remove(victim.name);
            }
            // A team kill or a world death counts only the death; the killer's kills, score and
            // streak stay as they were.
            if (killer != null && victim != null && killer.team != victim.team) {
                killer.kill++;
                (killer.team == 1 ? s.stoneTeam : s.witherTeam).score++;
                // Example: a stone player's first kill sets 1, and his next kill without dying
                // sets 2 and creates the combo. Dying in between would restart the count at 1.
                int inRow = streaks.containsKey(killer.name) ? streaks.get(killer.name) + 1 : 1;
                streaks.put(killer.name, inRow);
                if (inRow >= 2) {
                    combo = new KillComboInfoForUI(killer.name,
                            AppContext.getString2(killer.team == 1 ? R.string.wf_stone_team : R.string.wf_wither_team),
                            AppContext.getString2(R.string.wf_kill_combo, killer.name, inRow), inRow);
                }
            }
        }
        // The posts run outside the lock. The kill event goes out even when neither name matches a
        // player.
        EventBus.getInstance().post(new CoreEvents.KillEvent(killerName, victimName));
        if (combo != null) {
            EventBus.getInstance().post(combo);
        }
        // The scoreboard is posted again after every call that passed the running check, whether
        // anything changed or not.
        EventBus.getInstance().post(s);
    }

    private static GamingPlayer find(TeamScoreEvent s, String name) {
        for (GamingPlayer p : s.stonePlayers) {
            if (StringUtils.equals(p.name, name)) {
                return p;
            }
        }
        for (GamingPlayer p : s.witherPlayers) {
            if (StringUtils.equals(p.name, name)) {
                return p;
            }
        }
        return null;
    }

    /** The host follows who is still in the room: a player who left has no entity. */
    /** The room's players, for the host's game (GamingMgr itself hears the room's events). */
    public static class PlayersWatcher {
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEventMainThread(List<GamePlayerInfo> players) {
            INSTANCE.onPlayers(players);
        }
    }

    void onPlayers(List<GamePlayerInfo> players) {
        TeamScoreEvent s;
        synchronized (this) {
            s = score;
            // Only the host's running game tracks players who leave.
            if (!running || s == null || !GameContext.isHost()) {
                return;
            }
            boolean changed = false;
            for (List<GamingPlayer> team : java.util.Arrays.asList(s.stonePlayers, s.witherPlayers)) {
                for (GamingPlayer p : team) {
                    boolean inRoom = false;
                    for (GamePlayerInfo info : players) {
                        // A player is in the room when some listed player has his uid.
                        inRoom |= info.id == p.uid;
                    }
                    // Only a change from a name to null counts, so a repeated list posts nothing.
                    if (!inRoom && p.entity != null) {
                        p.entity = null;
                        changed = true;
                    }
                }
            }
            if (!changed) {
                return;
            }
        }
        EventBus.getInstance().post(s);
    }

    // What the room shares goes to this player's overlay.
    @Subscribe(sticky = true)
    public void onEventMainThread(TeamScoreEvent event) {
        EventBusHelper.postSticky(event);
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(KillComboInfoForUI event) {
        EventBusHelper.postSticky(event);
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(CoreEvents.KillEvent event) {
        EventBusHelper.postSticky(event);
    }
}
