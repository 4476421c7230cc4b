/*
 * Drives an endless room through its steps on every device. start registers the sticky step,
 * countdown and player-data handlers. Each new step is stored and passed to the listener; on the
 * host, select_hero starts a 20-second countdown that ends in gaming, and gaming stops that
 * countdown and starts ELLevelMgr. While heroes are being picked, the host also moves to gaming as
 * soon as every player has a hero. When the levels end, onGameOver builds the result from the
 * latest player data, reports it as JSON and sends game_over.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.manger;

import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.endless.ELGameResult;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.EndlessPlayerData;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The course of an endless room. The host starts it from the room's frame: every player picks a
 * hero while a countdown runs (the game starts when it is out or when everyone has one; a player
 * without one gets the default hero), then the host's levels run (ELLevelMgr) until the game is
 * won or lost, and the host reports the result. Each device follows the steps (listener).
 */
public class EndlessManager {

    /**
     * Seconds allowed for picking; the countdown posts 20 down to 0.
     */
    static final int SELECT_SECONDS = 20;
    /**
     * Type number written into the reported result.
     */
    static final int REPORT_TYPE = 21;

    private static final EndlessManager INSTANCE = new EndlessManager();

    public interface Listener {
        void onState(String state);

        void onSelectHeroTime(int seconds);
    }

    private Listener listener;
    /**
     * Empty until the first step, so any step name counts as new.
     */
    private String state = "";
    private Subscription countdown;
    /**
     * Latest player data; every device keeps it, but only onGameOver reads it.
     */
    private ELHeroMgr.AllPlayerDataInfo players;
    private long startTime;

    public static EndlessManager getInstance() {
        return INSTANCE;
    }

    public void start(Listener listener) {
        this.listener = listener;
        // Reset so that a sticky step left from an earlier run is applied again after a restart.
        state = "";
        EventBus.getInstance().register(this, EndlessEventManager.EndlessEvent.class);
        EventBus.getInstance().register(this, SelectHeroCountDown.class);
        EventBus.getInstance().register(this, ELHeroMgr.AllPlayerDataInfo.class);
    }

    public void stop() {
        cancelCountdown();
        // Also stops the host's levels, so no game over reaches a stopped manager.
        ELLevelMgr.getInstance().stop();
        EventBus.getInstance().unregister(this, EndlessEventManager.EndlessEvent.class);
        EventBus.getInstance().unregister(this, SelectHeroCountDown.class);
        EventBus.getInstance().unregister(this, ELHeroMgr.AllPlayerDataInfo.class);
        listener = null;
    }

    /** The host opens the game to the room's players as they are now. */
    public void startGame() {
        if (GameContext.isHost()) {
            // Only the host records this start time, which goes into the reported result.
            startTime = System.currentTimeMillis();
            ELHeroMgr.getInstance().onPlayerListChanged(PlayerManager.getInstance().getPlayers());
        }
    }

    public String getState() {
        return state;
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(EndlessEventManager.EndlessEvent event) {
        // The same step twice, such as a repeated sticky event, changes nothing and is not passed
        // to the listener.
        if (event.event.equals(state)) {
            return;
        }
        state = event.event;
        if (EndlessEventManager.GAMING.equals(state)) {
            ELHeroMgr.getInstance().loadHeroIfAbsent();
        }
        if (GameContext.isHost()) {
            if (EndlessEventManager.SELECT_HERO.equals(state)) {
                cancelCountdown();
                // interval emits 0, 1, 2 and so on each second, starting at once; take(21) with
                // the map turns this into 20 down to 0, and completion sends gaming.
                countdown = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(SELECT_SECONDS + 1)
                        .map(t -> SELECT_SECONDS - t)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(left -> EventBus.getInstance().post(new SelectHeroCountDown(left.intValue())),
                                Throwable::printStackTrace,
                                () -> EndlessEventManager.getInstance().sendEvent(EndlessEventManager.GAMING));
            } else if (EndlessEventManager.GAMING.equals(state)) {
                // Cancels the pick countdown when gaming came early, so the countdown's completion
                // does not send gaming a second time.
                cancelCountdown();
                ELLevelMgr.getInstance().start();
            }
        }
        if (listener != null) {
            listener.onState(state);
        }
    }

    @Subscribe
    public void onEventMainThread(SelectHeroCountDown event) {
        if (listener != null) {
            listener.onSelectHeroTime(event.time);
        }
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(ELHeroMgr.AllPlayerDataInfo event) {
        players = event;
        // Acts only on the host, only while picking and only with players known; otherwise the
        // data is just stored.
        if (!GameContext.isHost() || !EndlessEventManager.SELECT_HERO.equals(state) || event.data.isEmpty()) {
            return;
        }
        for (EndlessPlayerData p : event.data.values()) {
            // A single player without a hero keeps the countdown running.
            if (p.heroName == null || p.heroName.isEmpty()) {
                return;
            }
        }
        EndlessEventManager.getInstance().sendEvent(EndlessEventManager.GAMING);
    }

    /** The host's levels ended: the result goes to the main process, the room to its end. */
    void onGameOver(boolean success, long usedTime) {
        ELGameResult result = new ELGameResult();
        result.start = startTime;
        result.end = System.currentTimeMillis();
        result.type = REPORT_TYPE;
        result.data = new ELGameResult.PlayerData();
        result.data.mapId = GameContext.mapId;
        result.data.usedTime = usedTime;
        result.data.players = new ArrayList<>();
        // Without player data, the result carries an empty player list.
        if (players != null) {
            for (EndlessPlayerData p : players.data.values()) {
                ELGameResult.PlayerBean bean = new ELGameResult.PlayerBean();
                bean.uid = PlayerManager.getInstance().getPlayerId(p.clientId);
                bean.hero = p.heroName;
                result.data.players.add(bean);
            }
        }
        // The result is reported before game_over goes to the room.
        FloatConfig.reportGameResult(new Gson().toJson(result));
        EndlessEventManager.getInstance().sendEvent(EndlessEventManager.GAME_OVER);
    }

    private void cancelCountdown() {
        if (countdown != null) {
            countdown.unsubscribe();
            countdown = null;
        }
    }
}
