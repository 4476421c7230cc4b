/*
 * One shared instance runs the match. start subscribes it to TntState on the room's EventBus and,
 * on the host, to skill picks and to the world's attack and kill events; stop undoes all of this
 * and cancels the timer. A state change arrives through onEventMainThread, and only the host then
 * acts: skill select loads the settings and counts down, gaming builds the player table and starts
 * rounds, and game over reports the result. Every change goes out to the room as a message on the
 * EventBus, and only one timer runs at a time.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.TntAllPlayersSkillInfo;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.TntPlayerInfo;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntBombCountDownMsg;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntBombDiedMsg;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntGameCountdownMsg;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntPlayerInfoMsg;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntPlayerKilledEvent;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntSkillInfoMsg;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.zaltalix.core.retrofit.model.tinygame.tnt.TntSkill;
import com.duowan.zaltalix.core.retrofit.model.tinygame.tnt.TntTerminator;
import com.duowan.mcbox.mconlinefloat.manager.WorldEvent;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Subscription;

/**
 * The state of a TNT room, which the host runs and every player follows (TntState on the room's
 * EventBus): "waiting" in the room; "select_skill", where each player picks a skill while a
 * countdown runs (the game starts when it is out, or once everyone has picked); "gaming", rounds in which some players carry a TNT that blows up when its time
 * is out (a carrier who hits another player hands it on), the others score a point each round
 * they live through; "game_over" when one player is left, with the result reported.
 * The settings (skills, the TNT's time, the two skins) are the map's "tnt" file.
 */
public class TntGameStateMgr {

    public static final String WAITING = "waiting";
    public static final String SELECT_SKILL = "select_skill";
    public static final String GAMING = "gaming";
    public static final String GAME_OVER = "game_over";

    /**
     * How long skill picking lasts, in seconds, before the game starts anyway.
     */
    static final int SELECT_SECONDS = 15;
    /**
     * Used when the settings give no positive TNT time.
     */
    static final int DEFAULT_EXPLOSION_SECONDS = 20;
    /**
     * Sent as the report's type by finish.
     */
    static final int REPORT_TYPE = 22;

    private static final TntGameStateMgr INSTANCE = new TntGameStateMgr();

    /**
     * Set only by onEventMainThread from TntState. The host's handlers check it so that events
     * arriving in the wrong phase are ignored.
     */
    private String state = WAITING;
    /**
     * Makes start and stop run once each, in turn.
     */
    private boolean started;

    /**
     * Loaded at skill select and read by startGame and startRound, so the host must pass through
     * skill select before gaming.
     */
    private TntTerminator config;
    /**
     * Each player's skill by client id; a repeated pick replaces the earlier one.
     */
    private final Map<String, TntSkill> skills = new HashMap<>();
    /**
     * Keyed by client id; insertion order keeps the room's player order in the messages, the
     * report and the carrier hand-off in onKilled.
     */
    private final Map<String, TntPlayerInfo> players = new LinkedHashMap<>();
    /**
     * The one running countdown; countdown cancels it before starting a new one.
     */
    private Subscription timer;
    private long startTime;

    public static TntGameStateMgr getInstance() {
        return INSTANCE;
    }

    /**
     * The room's phase, holding one of the four constants; Keep stops ProGuard from renaming its
     * field.
     */
    @Keep
    @KeepClassMembers
    public static class TntState {
        public String state;

        public TntState(String state) {
            this.state = state;
        }
    }

    /** Follows the room's state; the host also takes the players' picks and the world's events. */
    public void start() {
        // A second start without a stop in between does nothing, so no handler is subscribed
        // twice.
        if (started) {
            return;
        }
        started = true;
        EventBus.getInstance().register(this, TntState.class);
        // Only the host handles picks, attacks and kills; guests just follow the state.
        if (GameContext.isHost()) {
            MessageBus.getInstance().subscribe(TntSkillInfoMsg.class, this::onSkillPicked);
            // onPlayerAttacked passes the attacker's and the victim's names in that order. For
            // onPlayerKilled only the second argument is used, as the victim's name.
            CoreDispatcher.getInstance().register(new WorldEvent("onPlayerAttacked", 2, a -> onAttacked(a[0], a[1])))
                    .register(new WorldEvent("onPlayerKilled", 2, a -> onKilled(a[1])));
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        cancelTimer();
        EventBus.getInstance().unregister(this, TntState.class);
        // Uses the same host check as start, so the unsubscribes match the subscribes only if the
        // host role has not changed in between.
        if (GameContext.isHost()) {
            MessageBus.getInstance().unsubscribe(TntSkillInfoMsg.class);
            CoreDispatcher.getInstance().unregister("onPlayerAttacked").unregister("onPlayerKilled");
        }
    }

    public String getState() {
        return state;
    }

    /** The host moves the room on; a guest's call does nothing. */
    public void changeState(String state) {
        if (GameContext.isHost()) {
            EventBus.getInstance().post(new TntState(state));
        }
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void onEventMainThread(TntState event) {
        // A repeated state is ignored, so each phase's work runs once per change.
        if (event.state.equals(state)) {
            return;
        }
        state = event.state;
        // Guests record the state but do no work.
        if (!GameContext.isHost()) {
            return;
        }
        switch (state) {
            case SELECT_SKILL:
                startSkillSelect();
                break;
            case GAMING:
                startGame();
                break;
            case GAME_OVER:
                finish();
                break;
            default:
                break;
        }
    }

    private void startSkillSelect() {
        // Clears earlier picks so that a new selection starts empty.
        skills.clear();
        // A failed load is printed, and the code falls through to the defaults below.
        try {
            config = ConfigLoader.load("tnt", TntTerminator.class);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        // Without settings an empty TntTerminator is used, and a null skill list becomes an empty
        // one, so later reads need no null checks.
        if (config == null) {
            config = new TntTerminator();
        }
        if (config.mSkills == null) {
            config.mSkills = new ArrayList<>();
        }
        EventBus.getInstance().post(config);
        // Each tick posts the seconds left; at 0 the host moves the room to gaming.
        countdown(SELECT_SECONDS, left -> {
            TntGameCountdownMsg msg = new TntGameCountdownMsg();
            msg.leftTime = left;
            EventBus.getInstance().post(msg);
        }, () -> changeState(GAMING));
    }

    void onSkillPicked(TntSkillInfoMsg msg) {
        // Picks that arrive outside skill select are dropped.
        if (!SELECT_SKILL.equals(state)) {
            return;
        }
        skills.put(msg.clientId, msg.skill);
        TntAllPlayersSkillInfo all = new TntAllPlayersSkillInfo();
        // A copy, so later picks don't change what was already sent.
        all.skillMap = new HashMap<>(skills);
        EventBus.getInstance().post(all);
        // Example: with 4 players in the room, the fourth distinct pick cancels the countdown and
        // starts the game at once. A second pick by the same player replaces his entry and doesn't
        // raise the count.
        if (skills.size() >= PlayerManager.getInstance().getPlayers().size()) {
            cancelTimer();
            changeState(GAMING);
        }
    }

    private void startGame() {
        // The match's start time, which goes into the report.
        startTime = System.currentTimeMillis();
        players.clear();
        for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
            TntPlayerInfo info = new TntPlayerInfo();
            info.clientId = p.clientId;
            info.name = p.gameName;
            info.nickname = p.nickName;
            info.cover = p.avatarUrl;
            TntSkill skill = skills.get(p.clientId);
            // A player who didn't pick gets the first skill in the settings, if there is one. That
            // choice is stored and sent along with the others.
            if (skill == null && !config.mSkills.isEmpty()) {
                skill = config.mSkills.get(0);
                skills.put(p.clientId, skill);
            }
            if (skill != null) {
                info.skillName = skill.mName;
                info.skillIcon = skill.mIcon;
            }
            players.put(p.clientId, info);
        }
        TntAllPlayersSkillInfo all = new TntAllPlayersSkillInfo();
        all.skillMap = new HashMap<>(skills);
        EventBus.getInstance().post(all);
        startRound();
    }

    /** One carrier for every three players alive, at least one. */
    private void startRound() {
        List<TntPlayerInfo> alive = alive();
        for (TntPlayerInfo p : players.values()) {
            p.isTntCarrier = false;
        }
        // Example: 7 alive gives 7/3 = 2 carriers; 2 alive gives 0, which is raised to 1.
        int carriers = Math.max(1, alive.size() / 3);
        // Shuffling the copy that alive returns picks the carriers at random without changing the
        // table's order.
        java.util.Collections.shuffle(alive);
        for (int i = 0; i < carriers; i++) {
            alive.get(i).isTntCarrier = true;
        }
        publishPlayers();
        // The settings' time wins when it is positive; otherwise 20 seconds.
        int seconds = config.mTntExplosionTime > 0 ? config.mTntExplosionTime : DEFAULT_EXPLOSION_SECONDS;
        // Each tick also sends the current carriers, since hits may have moved the TNT; at 0,
        // explode runs.
        countdown(seconds, left -> {
            TntBombCountDownMsg msg = new TntBombCountDownMsg();
            msg.leftTime = left;
            msg.tntCarrierList = carriers();
            EventBus.getInstance().post(msg);
        }, this::explode);
    }

    void onAttacked(String attackerName, String victimName) {
        TntPlayerInfo attacker = byName(attackerName);
        TntPlayerInfo victim = byName(victimName);
        // A hit only moves the TNT from a carrier to a live player without one, and only while
        // gaming. Names with no entry in the table are ignored.
        if (!GAMING.equals(state) || attacker == null || victim == null || !attacker.isTntCarrier
                || victim.isTntCarrier || victim.isOffline) {
            return;
        }
        // The TNT moves rather than copies, so the number of carriers stays the same.
        attacker.isTntCarrier = false;
        victim.isTntCarrier = true;
        publishPlayers();
    }

    void onKilled(String victimName) {
        TntPlayerInfo victim = byName(victimName);
        // Players already out are ignored, so a death isn't counted twice.
        if (!GAMING.equals(state) || victim == null || victim.isOffline) {
            return;
        }
        List<TntPlayerKilledEvent.Info> died = new ArrayList<>();
        // Cause 2 here, against 1 for the carriers blown up in explode.
        died.add(out(victim, 2));
        EventBus.getInstance().post(new TntBombDiedMsg(died));
        // A dead carrier's TNT goes to the first live player in room order, not at random; with
        // nobody left it is dropped.
        if (victim.isTntCarrier) {
            victim.isTntCarrier = false;
            List<TntPlayerInfo> alive = alive();
            if (!alive.isEmpty()) {
                alive.get(0).isTntCarrier = true;
            }
        }
        publishPlayers();
        // Ends the game when at most one player is left.
        checkOver();
    }

    /** The time is out: the carriers are blown up, the others score. */
    void explode() {
        List<TntPlayerKilledEvent.Info> died = new ArrayList<>();
        for (TntPlayerInfo p : carriers()) {
            died.add(out(p, 1));
        }
        // Runs after the carriers are marked out, so only survivors score. Example: 5 alive with 1
        // carrier leaves 4 players, who each gain one point.
        for (TntPlayerInfo p : alive()) {
            p.score++;
        }
        EventBus.getInstance().post(new TntBombDiedMsg(died));
        publishPlayers();
        // A new round starts only if two or more players are still alive.
        if (!checkOver()) {
            startRound();
        }
    }

    private TntPlayerKilledEvent.Info out(TntPlayerInfo p, int cause) {
        // isOffline serves as the out flag here. The death is counted, and the cause goes into the
        // event together with the client id.
        p.isTntCarrier = false;
        p.isOffline = true;
        p.deadCount++;
        return new TntPlayerKilledEvent.Info(cause, p.clientId);
    }

    private boolean checkOver() {
        // Posting game over brings the host back through onEventMainThread, which runs finish.
        if (alive().size() <= 1) {
            changeState(GAME_OVER);
            return true;
        }
        return false;
    }

    private void finish() {
        // Stops any countdown, so no tick or explode follows the end.
        cancelTimer();
        TntGameResult result = new TntGameResult();
        result.start = startTime;
        result.end = System.currentTimeMillis();
        result.type = REPORT_TYPE;
        result.data = new ArrayList<>();
        for (TntPlayerInfo p : players.values()) {
            TntGameResult.PlayerData d = new TntGameResult.PlayerData();
            // The uid comes from PlayerManager by client id, and the score is the number of rounds
            // survived.
            d.uid = PlayerManager.getInstance().getPlayerId(p.clientId);
            d.score = p.score;
            d.skill = p.skillName;
            result.data.add(d);
        }
        // The result is sent as Gson's JSON form.
        FloatConfig.reportGameResult(new Gson().toJson(result));
        // Sends the final table to the room.
        publishPlayers();
    }

    private void publishPlayers() {
        TntPlayerInfoMsg msg = new TntPlayerInfoMsg();
        msg.playerList = new ArrayList<>(players.values());
        msg.tntCarrierList = carriers();
        EventBus.getInstance().post(msg);
    }

    private List<TntPlayerInfo> alive() {
        List<TntPlayerInfo> out = new ArrayList<>();
        for (TntPlayerInfo p : players.values()) {
            if (!p.isOffline) {
                out.add(p);
            }
        }
        return out;
    }

    private List<TntPlayerInfo> carriers() {
        List<TntPlayerInfo> out = new ArrayList<>();
        for (TntPlayerInfo p : players.values()) {
            if (p.isTntCarrier) {
                out.add(p);
            }
        }
        return out;
    }

    private TntPlayerInfo byName(String name) {
        // Maps a world name to a client id through PlayerManager, then to this match's entry;
        // returns null when that id has no entry in the table.
        return players.get(PlayerManager.getInstance().findPlayer(name).clientId);
    }

    /** Ticks from seconds down to 0 on the main thread, then runs done. */
    private void countdown(int seconds, rx.functions.Action1<Long> tick, Runnable done) {
        // Cancelling first keeps a single timer, so a new countdown replaces the old one.
        cancelTimer();
        timer = SubscriptionUtil.countdown(seconds, tick, done);
    }

    private void cancelTimer() {
        // Does nothing when no timer is running; clearing the field lets the next call skip as
        // well.
        if (timer != null) {
            timer.unsubscribe();
            timer = null;
        }
    }
}
