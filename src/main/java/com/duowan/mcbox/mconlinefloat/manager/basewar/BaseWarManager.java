/*
 * Tracks a base war room's match: the player's stage and the server's match states, each passed on
 * to the UI callbacks. The first getInstance creates the single instance, and creating it
 * registers the game's managers. releaseAll clears the callbacks, unregisters the managers and
 * drops the instance, so the next getInstance registers them afresh. setStage follows the player,
 * onMatchState follows the server, and "found" and "begin" also run the host's setup.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar;

import com.duowan.mcbox.mconlinefloat.common.GameApi;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.BaseWarGamingMgr;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.GameRequestManager;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.PlayerShopManager;
import com.duowan.mcbox.mconlinefloat.manager.basewar.team.BaseWarTeamMgr;
import com.duowan.mcbox.mconlinefloat.manager.strengthenstore.StrengthenStoreManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A base war room's match, in the player's steps (the stage) and the server's word on it. The host
 * asks for a match (WAITING); the server finds it and every player takes it with a side
 * (CONFIRMED) or the match fails and the player goes back (LEFT, then IDLE); once all took it, it
 * begins, and the host ends it when its time is out. Made with the room's frame, it starts the
 * game's managers; release() ends them with the frame.
 */
public class BaseWarManager {

    public static final int IDLE = 1;
    public static final int WAITING = 2;
    public static final int CONFIRMED = 3;
    public static final int LEFT = 4;

    public interface Callback {
        void onIdle();

        void onWaiting();

        void onGameFound();

        void onGameFailed();

        void onGameBegin();

        void onGameEnd();
    }

    private static BaseWarManager instance;

    /**
     * Copy-on-write, so a callback may add or clear callbacks while they are being called.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private int stage = IDLE;

    private BaseWarManager() {
        GameRequestManager.getInstance().listen();
        BaseWarTeamMgr.getInstance().register();
        StrengthenStoreManager.getInstance().register();
        BaseWarGamingMgr.getInstance().register();
    }

    public static synchronized BaseWarManager getInstance() {
        if (instance == null) {
            instance = new BaseWarManager();
        }
        return instance;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public int getStage() {
        return stage;
    }

    /**
     * The value is stored before its effects run, so callbacks read the new stage; IDLE and
     * unknown values are stored with no callback.
     */
    public void setStage(int stage) {
        this.stage = stage;
        switch (stage) {
            case WAITING:
                for (Callback c : callbacks) {
                    c.onWaiting();
                }
                break;
            case CONFIRMED:
                // CONFIRMED notifies no callback; it only tells the server that this player took
                // the match.
                GameApi.getInstance().sendAction(GameContext.getRoomId(), GameApi.CONFIRM, PlayerManager.getInstance().getPlayerId());
                break;
            case LEFT:
                // LEFT is never kept: the stage drops straight back to IDLE and listeners hear
                // onIdle.
                this.stage = IDLE;
                for (Callback c : callbacks) {
                    c.onIdle();
                }
                break;
            default:
                break;
        }
    }

    /** The server's word on the match: found, begin, failed or end. */
    public void onMatchState(String state) {
        switch (state) {
            case "found":
                if (GameContext.isHost()) {
                    // The host clears the teams and broadcasts the map settings before the
                    // callbacks run.
                    BaseWarTeamMgr.getInstance().reset();
                    BaseWarGamingMgr.getInstance().shareSettings();
                }
                for (Callback c : callbacks) {
                    c.onGameFound();
                }
                break;
            case "failed":
                // A failed match leaves the stage unchanged; the callbacks decide what follows.
                for (Callback c : callbacks) {
                    c.onGameFailed();
                }
                break;
            case "begin":
                // Every player opens the shop and goes to his side's base; only the host starts
                // the timer, the kill counting and the gold.
                PlayerShopManager.getInstance().open();
                BaseWarGamingMgr.getInstance().goToBase();
                if (GameContext.isHost()) {
                    BaseWarGamingMgr.getInstance().startHost();
                }
                for (Callback c : callbacks) {
                    c.onGameBegin();
                }
                break;
            case "end":
                // The stage is IDLE before onGameEnd runs, so callbacks already see it.
                stage = IDLE;
                for (Callback c : callbacks) {
                    c.onGameEnd();
                }
                break;
            // Any other state string is ignored.
            default:
                break;
        }
    }

    /** The frame goes: its callbacks and the game's managers end. */
    public static synchronized void releaseAll() {
        if (instance != null) {
            instance.callbacks.clear();
            GameRequestManager.getInstance().release();
            BaseWarTeamMgr.getInstance().unregister();
            BaseWarGamingMgr.getInstance().unregister();
            instance = null;
        }
    }
}
