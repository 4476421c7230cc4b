/*
 * Drives one three kingdoms room through its states. start wires up this class and the seat, room
 * and gaming managers; stop undoes all of it and clears the sticky events they left. State changes
 * travel as SanGuoGameState messages. Every client records the latest state and posts it as a
 * sticky event. Only the host reacts to "countDown", by starting the round after the delay.
 * reportResult turns a finished round into the JSON report handed to FloatConfig.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.GamingManager;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameResult;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameState2;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo.ThreeKingdom;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A three kingdoms room: the host runs its state ("selectTeam" while the kingdoms are chosen,
 * "countDown", "start", "end", "reSelectTeam" for the next round) and shares it with the room
 * (SanGuoGameState); every player's overlay gets it as a sticky event. Three seconds after the
 * countdown the host starts the round (GamingManager).
 */
public class SanGuoManager {

    private static final SanGuoManager INSTANCE = new SanGuoManager();
    /** The countdown before a round, in seconds. */
    public static final int COUNT_DOWN = 3;

    /**
     * The last state received through onState. It is "" after start until the first message
     * arrives.
     */
    private String state = "";
    /**
     * The host's pending countdown timer. stop cancels it.
     */
    private Subscription countDown;

    public static SanGuoManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        // Clears the previous room's state before any message arrives. The sub-managers must be
        // started after this subscription, in this order, and stopped by stop.
        state = "";
        MessageBus.getInstance().subscribe(SanGuoGameState.class, this::onState);
        SanGuoSeatManager.getInstance().start();
        SanGuoRoomManager.getInstance().start();
        GamingManager.getInstance().start();
    }

    public void stop() {
        // Cancelling first keeps a pending countdown from starting a round after the room is left.
        SubscriptionUtil.cancelSubscription(countDown);
        MessageBus.getInstance().unsubscribe(SanGuoGameState.class);
        SanGuoSeatManager.getInstance().stop();
        SanGuoRoomManager.getInstance().stop();
        GamingManager.getInstance().stop();
        // The overlay's next room starts with nothing of this one's.
        for (Class<?> c : new Class<?>[]{SanGuoGameState.class, TeamSeatState.class, SanGuoGameState2.class,
                SanGuoGameResult.class, ThreeKingdom.class}) {
            org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(c);
        }
    }

    public String getState() {
        return state;
    }

    /** The host moves the room to the state. */
    public void sendState(String state) {
        // The local state field changes only when onState handles a SanGuoGameState, not in this
        // call.
        MessageBus.getInstance().send(new SanGuoGameState(state));
    }

    void onState(SanGuoGameState event) {
        state = event.state;
        // Posted on every client, so each overlay follows the room's state.
        EventBusHelper.postSticky(event);
        if (GameContext.isHost() && "countDown".equals(state)) {
            // Only the host schedules the round. After COUNT_DOWN seconds, on the main thread, it
            // starts the game with the current seats and the set of players who confirmed. Only
            // then does it send "start".
            countDown = Observable.timer(COUNT_DOWN, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(t -> {
                        GamingManager.getInstance().startGame(SanGuoSeatManager.getInstance().getSeated(),
                                SanGuoRoomManager.getInstance().getJoined());
                        sendState("start");
                    });
        }
    }

    /**
     * The host reports the round to the main process, as the leaderboard takes it (type 18): each
     * player's kingdom, kills, deaths and the soldiers he played (how many times each), and the
     * winning kingdom.
     */
    public static void reportResult(long start, int winner, List<SanGuoGameState2.PlayerResult> players) {
        // end is taken at report time. Winner and camp are kingdom names from getName, not
        // numbers. Each arms entry becomes a pair of soldier name and pick count, so a soldier
        // picked twice is reported with 2.
        GameResultForReport report = new GameResultForReport();
        report.type = 18;
        report.start = start;
        report.end = System.currentTimeMillis();
        report.data = new GameResultForReport.DataBean();
        report.data.winner = SanGuoCountryNames.getName(winner);
        report.data.players = new ArrayList<>();
        for (SanGuoGameState2.PlayerResult p : players) {
            GameResultForReport.DataBean.PlayersBean bean = new GameResultForReport.DataBean.PlayersBean();
            bean.uid = p.player.getId();
            bean.camp = SanGuoCountryNames.getName(p.team);
            bean.kill = p.killCount;
            bean.dead = p.deadCount;
            bean.arms = new ArrayList<>();
            for (Map.Entry<String, Integer> arm : p.arms.entrySet()) {
                bean.arms.add(new GameResultForReport.DataBean.PlayersBean.ArmsBean(arm.getKey(), arm.getValue()));
            }
            report.data.players.add(bean);
        }
        FloatConfig.reportGameResult(new Gson().toJson(report));
    }
}
