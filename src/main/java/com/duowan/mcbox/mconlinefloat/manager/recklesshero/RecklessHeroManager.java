/*
 * Tracks the reckless hero race state on each device and, on the host, runs the race. setCallback
 * starts listening once: the host loads and posts the settings and map info and collects slot
 * picks, while a guest only applies the states the host sends. setState stores each state and maps
 * it to a Callback call. A change to STARTED makes the host assign skills, wait briefly and open
 * the round; a change to ROUND sends racers to the start. Two timers run apart: timer holds the
 * race clock and countdownTimer the ready and last countdowns, and over or release stops both.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero;

import android.support.v4.util.ArrayMap;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.GameRequester;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.WorldEvent;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.GameOverCountDownInfo;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.GameTimeCountInfo;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.GoalInfo;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.RecklessPlayerRankInfo;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.skillselect.SkillSlotInfo;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.skillselect.UserSkillSlotMap;
import com.duowan.mconline.core.jni.PlayerJni;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.zaltalix.core.model.recklesshero.RecklessHeroSkill;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A reckless hero race, which the host runs: started (STARTED) from the room's frame, every
 * player is sent to the map's start with his skills (the settings' skills, or those he put in his
 * slots); after a short wait the race runs (ROUND) and its time counts; a player who strikes the
 * terminal block reaches the goal and takes the next place; once the first is there the others
 * have a last countdown, and when everyone is there or it is out the race is over (GAME_OVER),
 * with the places reported. The host tells the guests each state (GameRequester); a player who
 * has no part in a race that starts (he came later) waits for the next one. The settings are the map's "recklesshero" file.
 */
public class RecklessHeroManager {

    /**
     * Values the room state takes; guests receive them from the host as GameStateMsg.state.
     */
    public static final int CREATED = 0;
    public static final int STARTED = 1;
    public static final int ROUND = 2;
    public static final int GAME_OVER = 3;
    public static final int CLOSED = 4;

    /** The block the players race to strike (a gold block). */
    static final int TERMINAL_BLOCK = 41;
    /**
     * Seconds between STARTED and ROUND on the host.
     */
    static final int READY_SECONDS = 3;
    /**
     * Seconds the other racers have after the first racer reaches the goal.
     */
    static final int LAST_SECONDS = 10;
    static final int REPORT_TYPE = 15;

    private static final RecklessHeroManager INSTANCE = new RecklessHeroManager();

    public interface Callback {
        void onCreated();

        void onStarted();

        void onClosed();

        void onWaiting();

        void onRoundStart();

        void onGameOver();
    }

    @Keep
    @KeepClassMembers
    public static class Settings {
        public List<RecklessHeroSkill> skills;
    }

    private Callback callback;
    private int state = CREATED;
    private boolean listening;
    /**
     * Host: client ids taking part in this race, fixed when it starts; players who join later are
     * not added.
     */
    private final List<String> racers = new ArrayList<>();
    /**
     * Host: finishers keyed by client id in arrival order, so iterating it gives the ranking.
     */
    private final Map<String, GoalInfo> goals = new LinkedHashMap<>();
    /**
     * Host: each client's skill picks by slot index, taken from SkillSlotInfo messages; startRace
     * does not clear them.
     */
    private final Map<String, String[]> slots = new LinkedHashMap<>();
    private Subscription timer;
    private long startTime;
    private UserSkillSlotMap skillSlots;

    public static RecklessHeroManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        listen();
    }

    private void listen() {
        // Runs once per instance; repeated setCallback calls only swap the callback.
        if (listening) {
            return;
        }
        listening = true;
        EventBus.getInstance().register(this, Settings.class);
        EventBus.getInstance().register(this, UserSkillSlotMap.class);
        EventBus.getInstance().register(this, RecklessHeroMapInfo.class);
        if (GameContext.isHost()) {
            // Only the host collects slot picks and loads the "recklesshero" and "map_info" files;
            // the posted values reach other devices through the room bus.
            MessageBus.getInstance().subscribe(SkillSlotInfo.class, this::onSlot);
            try {
                Settings settings = ConfigLoader.load("recklesshero", Settings.class);
                if (settings != null) {
                    EventBus.getInstance().post(settings);
                }
                RecklessHeroMapInfo map = ConfigLoader.load("map_info", RecklessHeroMapInfo.class);
                if (map != null) {
                    EventBus.getInstance().post(map);
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        } else {
            // Guests never load settings; their state follows the host's messages.
            MessageBus.getInstance().subscribe(GameRequester.GameStateMsg.class, m -> setState(m.state));
        }
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(Settings event) {
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(UserSkillSlotMap event) {
        skillSlots = event;
    }

    /** The local player is in the race (he has its skills). */
    private boolean inRace() {
        // A player missing from the host's assignment, such as one who joined after it was sent,
        // is not in the race.
        return skillSlots != null && skillSlots.mMySkillMap.containsKey(GameContext.selfClientId);
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(RecklessHeroMapInfo event) {
    }

    /** The settings' skills by name. */
    public Observable<ArrayMap<String, RecklessHeroSkill>> getSkillMap() {
        // Keyed by skill name, so a second skill with the same name replaces the first.
        return EventBus.getInstance().toObservable(Settings.class).map(s -> {
            ArrayMap<String, RecklessHeroSkill> map = new ArrayMap<>();
            if (s.skills != null) {
                for (RecklessHeroSkill skill : s.skills) {
                    map.put(skill.name, skill);
                }
            }
            return map;
        });
    }

    /** The local player's skills in this race. */
    public Observable<String[]> getMySkills() {
        // Skips assignments that leave out the local player, so subscribers only ever see his own
        // skill names.
        return EventBus.getInstance().toObservable(UserSkillSlotMap.class)
                .map(m -> m.mMySkillMap.get(GameContext.selfClientId))
                .filter(names -> names != null);
    }

    public int getState() {
        return state;
    }

    /** The room's state, with what it calls for on this device (the host's part too). */
    public void setState(int state) {
        // The state is stored even with no callback. The changed flag keeps repeats of the same
        // state from starting the race or teleporting twice.
        boolean changed = state != this.state;
        this.state = state;
        if (callback == null) {
            return;
        }
        switch (state) {
            // CREATED, STARTED and CLOSED call back on every delivery, repeats included.
            case CREATED:
                callback.onCreated();
                break;
            case STARTED:
                callback.onStarted();
                if (changed && GameContext.isHost()) {
                    startRace();
                }
                break;
            case ROUND:
                // Racers go to the start and begin; everyone else is told to wait for the next
                // race.
                if (changed && inRace()) {
                    goToStart();
                    callback.onRoundStart();
                } else if (changed) {
                    callback.onWaiting();
                }
                break;
            case GAME_OVER:
                if (changed) {
                    callback.onGameOver();
                }
                break;
            case CLOSED:
                callback.onClosed();
                break;
            default:
                break;
        }
    }

    void onSlot(SkillSlotInfo info) {
        String[] mine = slots.get(info.clientId);
        // The array grows to fit the slot and has at least two entries: slot 0 first creates
        // length 2, and a later slot 3 copies it to length 4 with slot 2 left null.
        mine = mine == null ? new String[Math.max(2, info.slot + 1)] : Arrays.copyOf(mine, Math.max(mine.length, info.slot + 1));
        mine[info.slot] = info.skillName;
        slots.put(info.clientId, mine);
    }

    /** Host: every player to the start with his skills, the race after a short wait. */
    private void startRace() {
        // The previous race's racers and finishers are dropped before the new race is set up.
        racers.clear();
        goals.clear();
        getSkillMap().subscribe(skills -> {
            UserSkillSlotMap map = new UserSkillSlotMap();
            for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
                racers.add(p.clientId);
                String[] chosen = slots.get(p.clientId);
                // A player who chose nothing gets every skill in the settings. A player with picks
                // gets exactly his slots, empty slots included.
                map.mMySkillMap.put(p.clientId, chosen != null ? chosen : skills.keySet().toArray(new String[0]));
            }
            EventBus.getInstance().post(map);
        }, Throwable::printStackTrace);
        // The ready wait has no per-tick work. When it ends, the host announces ROUND to guests,
        // applies it locally, starts the clock and begins listening for block strikes.
        countdown(READY_SECONDS, left -> { }, () -> {
            GameRequester.getInstance().sendGameState(GameContext.getRoomId(), ROUND, PlayerManager.getInstance().getSelfId());
            setState(ROUND);
            startTime = System.currentTimeMillis();
            // onAttackBlock arrives with the player's name and the block id as text; the id is
            // parsed to an int here.
            CoreDispatcher.getInstance().register(new WorldEvent("onAttackBlock", 2, a -> onBlock(a[0], Integer.parseInt(a[1]))));
            // The race clock posts elapsed milliseconds every second on the main thread. It lives
            // in timer, so the countdowns in countdownTimer never replace it.
            timer = Observable.interval(1, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(t -> EventBus.getInstance().post(new GameTimeCountInfo(System.currentTimeMillis() - startTime)),
                            Throwable::printStackTrace);
        });
    }

    /** Sends the local player to the map's start, which the host shared. */
    private void goToStart() {
        EventBus.getInstance().toObservable(RecklessHeroMapInfo.class).subscribe(map -> {
            // A map without a start point leaves the player where he is.
            if (map.start != null) {
                PlayerJni.teleport(new PlayerJni.Location(map.start.x, map.start.y, map.start.z, map.start.yaw));
            }
        }, Throwable::printStackTrace);
    }

    void onBlock(String name, int blockId) {
        String clientId = PlayerManager.getInstance().findPlayer(name).clientId;
        // A strike counts only during ROUND, only on the terminal block, only from racers, and
        // only as a racer's first arrival.
        if (state != ROUND || blockId != TERMINAL_BLOCK || !racers.contains(clientId) || goals.containsKey(clientId)) {
            return;
        }
        // Place follows arrival order: the first racer to strike gets 1 and the next gets 2.
        GoalInfo goal = new GoalInfo(clientId, goals.size() + 1, System.currentTimeMillis() - startTime);
        goals.put(clientId, goal);
        EventBus.getInstance().post(goal);
        // Example with three racers: the first arrival starts the ten-second last countdown, the
        // second changes nothing, and the third ends the race at once. If the countdown runs out
        // first, over ends the race with the third racer unfinished.
        if (goals.size() >= racers.size()) {
            over();
        } else if (goals.size() == 1) {
            countdown(LAST_SECONDS, left -> EventBus.getInstance().post(new GameOverCountDownInfo(left.intValue())), this::over);
        }
    }

    private void over() {
        // Both timers stop first, so a pending countdown cannot call over a second time.
        cancel();
        CoreDispatcher.getInstance().unregister("onAttackBlock");
        List<RecklessPlayerRankInfo.DataBean> ranks = new ArrayList<>();
        RecklessHeroGameResult result = new RecklessHeroGameResult();
        result.start = startTime;
        result.end = System.currentTimeMillis();
        result.type = REPORT_TYPE;
        result.data = new RecklessHeroGameResult.DataBeanX();
        result.data.mapId = GameContext.mapId;
        result.data.data = new ArrayList<>();
        for (String clientId : racers) {
            GamePlayerInfo p = PlayerManager.getInstance().getPlayer(clientId);
            GoalInfo goal = goals.get(clientId);
            RecklessHeroGameResult.DataBeanX.DataBean bean = new RecklessHeroGameResult.DataBeanX.DataBean(p.id);
            // Racers who never reached the goal report time 0 and no championship.
            bean.timeUsed = goal == null ? 0 : goal.elapsedTime;
            bean.champion = goal != null && goal.rank == 1 ? 1 : 0;
            String[] skills = slots.get(clientId);
            // Reported skills are the slot picks only; a racer given the default set reports an
            // empty list.
            bean.skillChoosed = skills == null ? new ArrayList<>() : Arrays.asList(skills);
            result.data.data.add(bean);
        }
        // The ranking lists finishers only, in arrival order.
        for (GoalInfo goal : goals.values()) {
            GamePlayerInfo p = PlayerManager.getInstance().getPlayer(goal.clientId);
            ranks.add(new RecklessPlayerRankInfo.DataBean(goal.clientId, p.nickName, goal.elapsedTime, p.avatarUrl));
        }
        EventBus.getInstance().post(new RecklessPlayerRankInfo(ranks));
        FloatConfig.reportGameResult(new Gson().toJson(result));
        GameRequester.getInstance().sendGameState(GameContext.getRoomId(), GAME_OVER, PlayerManager.getInstance().getSelfId());
        setState(GAME_OVER);
    }

    private Subscription countdownTimer;

    private void countdown(int seconds, rx.functions.Action1<Long> tick, Runnable done) {
        // Starting a countdown cancels the one still running.
        if (countdownTimer != null) {
            countdownTimer.unsubscribe();
        }
        countdownTimer = SubscriptionUtil.countdown(seconds, tick, done);
    }

    private void cancel() {
        if (timer != null) {
            timer.unsubscribe();
            timer = null;
        }
        if (countdownTimer != null) {
            countdownTimer.unsubscribe();
            countdownTimer = null;
        }
    }

    /** The room's overlay goes: the race is left. */
    public void release() {
        cancel();
        // The state and the bus subscriptions remain; until a new callback is set, later setState
        // calls only store the state.
        CoreDispatcher.getInstance().unregister("onAttackBlock");
        callback = null;
    }
}
