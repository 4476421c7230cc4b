/*
 * Samples player positions once a second on the main thread and posts them together as one
 * MinimapData. start and stop guard a single Rx interval, so repeated calls to start do not stack.
 * Each tick walks PlayerManager's snapshot, asks PlayerJni for each player by client id and skips
 * the players it does not return.
 */
package com.duowan.mcbox.mconlinefloat.core;

import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.jni.PlayerJni;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The minimap's data, from the host's world: every second, where each player of the room stands
 * (x, z), shared with the room (MinimapData on the EventBus).
 */
public class MinimapHelper {

    private static final MinimapHelper INSTANCE = new MinimapHelper();

    private Subscription ticker;

    public static MinimapHelper getInstance() {
        return INSTANCE;
    }

    @Keep
    @KeepClassMembers
    public static class MinimapData {
        /**
         * Maps a client id to {x, z}; the height is dropped, so a player at (10, 64, -3) becomes
         * {10, -3}.
         */
        public Map<String, int[]> positions = new HashMap<>();
    }

    public synchronized void start() {
        // A second start while the ticker is running does nothing, so only one interval ever runs.
        if (ticker != null) {
            return;
        }
        // The first tick fires at once (delay 0) and then every second; each tick is moved to the
        // main thread before publish runs.
        ticker = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> publish(), Throwable::printStackTrace);
    }

    public synchronized void stop() {
        // Unsubscribing ends the ticks, and clearing the field lets a later start create a new
        // interval.
        if (ticker != null) {
            ticker.unsubscribe();
            ticker = null;
        }
    }

    private void publish() {
        MinimapData data = new MinimapData();
        for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
            PlayerJni.PlayerInfo info = PlayerJni.getPlayerInfo(p.clientId);
            if (info != null) {
                data.positions.put(p.clientId, new int[]{info.position.x, info.position.z});
            }
        }
        // A new MinimapData is posted on every tick, with an empty map when no player's position
        // was found.
        EventBus.getInstance().post(data);
    }
}
