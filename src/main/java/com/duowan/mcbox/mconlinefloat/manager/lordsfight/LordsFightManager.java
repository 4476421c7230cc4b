/*
 * Runs the lords fight as a state machine shared over the room EventBus. The host posts LFEvent
 * states through sendEvent. Every device stores the state and tells its listeners, but only the
 * host starts the role countdown or the fight on a change. During the fight the host keeps
 * per-client scores, tracks the lord and how often each client held that place per role, and ends
 * the game by points or by time with a single report. One timer serves whichever countdown is
 * running.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight;

import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean.LFIdentifyInfoEvent;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean.LFPlayerInfo;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean.LFScoreChangedEvent;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LordsFightData;
import com.duowan.mcbox.mconlinefloat.manager.WorldEvent;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Subscription;

/**
 * The course of a lords fight, which the host runs and every player follows: "select_role", each
 * player takes a role while a countdown runs (the fight starts when it is out or when everyone
 * has one); "gaming", one player is the lord and scores a point every interval of the settings;
 * whoever kills the lord is the lord then and takes the settings' share of his points; the first
 * to the settings' points wins, else the best when the game's time is out; "game_over", with the
 * result reported. On each device the listeners hear the steps, the time and the end; the lord and
 * the scores go to the device's own bus too.
 */
public class LordsFightManager {

    public static final String SELECT_ROLE = "select_role";
    public static final String GAMING = "gaming";
    public static final String GAME_OVER = "game_over";

    /**
     * Seconds players get to choose a role before the host forces GAMING.
     */
    static final int SELECT_SECONDS = 20;
    /**
     * Used when GameContext.gameTimeMinutes is not positive, which gives a 600-second fight.
     */
    static final int DEFAULT_GAME_MINUTES = 10;
    static final int REPORT_TYPE = 20;
    /** LFGameEndMode: a player reached the points, or the time was out. */
    static final int END_BY_SCORE = 1;
    static final int END_BY_TIME = 2;

    private static final LordsFightManager INSTANCE = new LordsFightManager();

    public interface Listener {
        void onState(String state);

        void onSelectTime(int seconds);

        void onTimeLeft(int seconds);

        void onGameEnd(int mode);
    }

    @Keep
    @KeepClassMembers
    public static class LFEvent {
        public String state;

        public LFEvent(String state) {
            this.state = state;
        }
    }

    /**
     * Types this manager takes from the room EventBus while at least one listener is attached.
     */
    private static final Class<?>[] EVENTS = {LFEvent.class, SelectRollCountDown.class, LFCountDown.class,
            LFGameEndMode.class, LFIdentifyInfoEvent.class, LFScoreChangedEvent.class};

    private final List<Listener> listeners = new ArrayList<>();
    private String state = "";
    /**
     * Host: role per player id picked during selection; cleared when a new selection starts.
     */
    private final Map<Integer, String> careers = new HashMap<>();
    /**
     * Host: fight players keyed by client id, in PlayerManager's order. The lists in published
     * events keep that order.
     */
    private final Map<String, LFPlayerInfo> players = new LinkedHashMap<>();
    /**
     * Host: maps client id to role name to the number of times that client became lord under that
     * role, for the report.
     */
    private final Map<String, Map<String, Integer>> lordTimes = new HashMap<>();
    private LFPlayerInfo owner;
    private Subscription timer;
    private long startTime;

    public static LordsFightManager getInstance() {
        return INSTANCE;
    }

    /** Follows the fight for the listener (the first one starts the following). */
    public void start(Listener listener) {
        // Only the first listener subscribes. The state is reset to empty so the first LFEvent
        // heard afterwards counts as a change, even when it repeats the state of an earlier game.
        if (listeners.isEmpty()) {
            state = "";
            for (Class<?> c : EVENTS) {
                EventBus.getInstance().register(this, c);
            }
        }
        listeners.add(listener);
    }

    /** The last listener gone, the following ends. */
    public void stop(Listener listener) {
        listeners.remove(listener);
        if (!listeners.isEmpty()) {
            return;
        }
        // With no listener left, the running countdown stops and the bus subscriptions end. Only
        // the host registered onPlayerKilled, so only the host unregisters it.
        cancelTimer();
        for (Class<?> c : EVENTS) {
            EventBus.getInstance().unregister(this, c);
        }
        if (GameContext.isHost()) {
            CoreDispatcher.getInstance().unregister("onPlayerKilled");
        }
    }

    public String getState() {
        return state;
    }

    /** The host moves the fight on. */
    public void sendEvent(String event) {
        // Guests cannot move the fight; on a guest this call does nothing.
        if (GameContext.isHost()) {
            EventBus.getInstance().post(new LFEvent(event));
        }
    }

    /** The host notes the role a player took. */
    public void setPlayerCareer(int playerId, String career) {
        careers.put(playerId, career);
        // Keyed by player id, so a player who changes his pick does not count twice. Once every
        // player in PlayerManager has a role during selection, the fight starts before the
        // countdown runs out.
        if (SELECT_ROLE.equals(state) && careers.size() >= PlayerManager.getInstance().getPlayers().size()) {
            sendEvent(GAMING);
        }
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(LFEvent event) {
        // Repeats of the current state are dropped, so a re-delivered event cannot restart a
        // countdown or the fight.
        if (event.state.equals(state)) {
            return;
        }
        state = event.state;
        if (GameContext.isHost()) {
            if (SELECT_ROLE.equals(state)) {
                careers.clear();
                // Each tick posts the seconds left to all devices. When the countdown ends before
                // everyone has picked, the host starts the fight anyway.
                countdown(SELECT_SECONDS, left -> EventBus.getInstance().post(new SelectRollCountDown(left.intValue())),
                        () -> sendEvent(GAMING));
            } else if (GAMING.equals(state)) {
                startFight();
            }
        }
        // Listeners are called over a copy, so a listener that stops itself inside onState does
        // not disturb the loop.
        for (Listener l : new ArrayList<>(listeners)) {
            l.onState(state);
        }
    }

    @Subscribe
    public void onEventMainThread(SelectRollCountDown event) {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onSelectTime(event.time);
        }
    }

    @Subscribe
    public void onEventMainThread(LFCountDown event) {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onTimeLeft(event.time);
        }
    }

    @Subscribe
    public void onEventMainThread(LFGameEndMode event) {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onGameEnd(event.mode);
        }
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(LFIdentifyInfoEvent event) {
        // Lord changes and scores are reposted through EventBusHelper.postSticky, so subscribers
        // there that register later can still receive the latest one.
        EventBusHelper.postSticky(event);
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(LFScoreChangedEvent event) {
        EventBusHelper.postSticky(event);
    }

    private LordsFightData settings() {
        LordsFightData data = LordsFightHelper.getInstance().getData();
        // Before settings arrive, a blank LordsFightData stands in, so callers read its default
        // values instead of null.
        return data == null ? new LordsFightData() : data;
    }

    private void startFight() {
        startTime = System.currentTimeMillis();
        // Every fight starts from empty players and empty lord counts. A player without a recorded
        // role gets an empty role name.
        players.clear();
        lordTimes.clear();
        for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
            LFPlayerInfo info = new LFPlayerInfo(p.id, p.clientId, p.nickName, p.gameName);
            String career = careers.get(p.id);
            info.setRoleName(career == null ? "" : career);
            players.put(p.clientId, info);
        }
        List<LFPlayerInfo> all = new ArrayList<>(players.values());
        // The first lord is drawn at random: with 4 players and Math.random() at 0.6, (int) 2.4
        // picks index 2. This first turn also counts in lordTimes.
        changeOwner(all.get((int) (Math.random() * all.size())), null);
        CoreDispatcher.getInstance().register(new WorldEvent("onPlayerKilled", 2, a -> onKilled(a[0], a[1])));
        // The interval is at least 1, so a missing interval cannot cause a modulo by zero; at 0
        // the lord would score every second.
        int interval = Math.max(1, settings().mIntervalTime);
        int seconds = (GameContext.gameTimeMinutes > 0 ? GameContext.gameTimeMinutes : DEFAULT_GAME_MINUTES) * 60;
        countdown(seconds, left -> {
            EventBus.getInstance().post(new LFCountDown(left.intValue()));
            // The countdown value is taken as seconds left. Example with 600 seconds and interval
            // 30: at left 570, passed is 30 and the lord gains a point, then again at 540 and so
            // on. At passed 0 nothing is scored.
            long passed = seconds - left;
            if (passed > 0 && passed % interval == 0) {
                owner.setScore(owner.getScore() + 1);
                publishScores();
            }
        }, () -> end(END_BY_TIME));
    }

    void onKilled(String killerName, String victimName) {
        LFPlayerInfo killer = players.get(PlayerManager.getInstance().findPlayer(killerName).clientId);
        LFPlayerInfo victim = players.get(PlayerManager.getInstance().findPlayer(victimName).clientId);
        // Only a kill of the current lord, by another fight player, during GAMING matters; all
        // other kills change nothing.
        if (!GAMING.equals(state) || killer == null || victim == null || victim != owner || killer == victim) {
            return;
        }
        // The killer takes a truncated share of the old lord's points: 7 points at 0.5 gives 3.
        // The victim's own score is left as it is.
        int share = (int) (victim.getScore() * settings().mIntegralPercentage);
        killer.setScore(killer.getScore() + share);
        // Ownership passes before scores are published, so the lord event precedes the score event
        // for the same kill.
        changeOwner(killer, victim);
        publishScores();
    }

    private void changeOwner(LFPlayerInfo next, LFPlayerInfo old) {
        if (old != null) {
            old.setIsOwner(false);
        }
        next.setIsOwner(true);
        owner = next;
        Map<String, Integer> times = lordTimes.get(next.getClientId());
        if (times == null) {
            times = new HashMap<>();
            lordTimes.put(next.getClientId(), times);
        }
        // Counting is by role name: a client who became lord twice as the same role reports times
        // 2 for that role.
        Integer n = times.get(next.getRoleName());
        times.put(next.getRoleName(), n == null ? 1 : n + 1);
        LFIdentifyInfoEvent event = new LFIdentifyInfoEvent();
        event.lfPlayerInfoList.addAll(players.values());
        event.currentOwner = next;
        event.oldOwner = old;
        EventBus.getInstance().post(event);
    }

    private void publishScores() {
        LFScoreChangedEvent event = new LFScoreChangedEvent();
        event.lfPlayerInfoList.addAll(players.values());
        EventBus.getInstance().post(event);
        LFPlayerInfo best = event.getMaxScorePlayer();
        int target = settings().mIntegralValue;
        // A target of 0 or less means points never end the game. Otherwise the first publication
        // where the best score reaches the target ends it.
        if (target > 0 && best != null && best.getScore() >= target) {
            end(END_BY_SCORE);
        }
    }

    private void end(int mode) {
        // Only a fight in GAMING can end. The timer and kill events are stopped before the report,
        // so neither can trigger a second end.
        if (!GAMING.equals(state)) {
            return;
        }
        cancelTimer();
        CoreDispatcher.getInstance().unregister("onPlayerKilled");
        EventBus.getInstance().post(new LFGameEndMode(mode));
        LFScoreChangedEvent scores = new LFScoreChangedEvent();
        scores.lfPlayerInfoList.addAll(players.values());
        LFGameResult result = new LFGameResult();
        result.start = startTime;
        result.end = System.currentTimeMillis();
        result.type = REPORT_TYPE;
        result.data = new LFGameResult.DataBean();
        result.data.winner = scores.getMaxScorePlayer().getPlayerId();
        result.data.players = new ArrayList<>();
        for (LFPlayerInfo p : players.values()) {
            LFGameResult.DataBean.PlayerBean bean = new LFGameResult.DataBean.PlayerBean();
            bean.uid = p.getPlayerId();
            bean.roles = new ArrayList<>();
            // Players who were never lord report an empty roles list.
            Map<String, Integer> times = lordTimes.get(p.getClientId());
            if (times != null) {
                for (Map.Entry<String, Integer> t : times.entrySet()) {
                    LFGameResult.DataBean.PlayerBean.RolesBean role = new LFGameResult.DataBean.PlayerBean.RolesBean();
                    role.role = t.getKey();
                    role.times = t.getValue();
                    bean.roles.add(role);
                }
            }
            result.data.players.add(bean);
        }
        FloatConfig.reportGameResult(new Gson().toJson(result));
        sendEvent(GAME_OVER);
    }

    private void countdown(int seconds, rx.functions.Action1<Long> tick, Runnable done) {
        // A new countdown always replaces the running one, so starting the fight also ends the
        // role-selection countdown.
        cancelTimer();
        timer = SubscriptionUtil.countdown(seconds, tick, done);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.unsubscribe();
            timer = null;
        }
    }
}
