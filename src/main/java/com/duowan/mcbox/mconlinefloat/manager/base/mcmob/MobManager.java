/*
 * Lets a player ask the host to spawn a tame wolf for him. spawnWolf posts a request, and the
 * host's instance, subscribed on its first getInstance or init, spawns a mob named after the mob
 * type and the asker's client id.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcmob;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mconline.core.jni.PlayerJni;

/**
 * Tame animals of a mini-game that follow a player (a wolf): they come into the host's world, so
 * the player asks the host for one (SpawnTameableAnimalMsg).
 */
public class MobManager {

    static final int WOLF = 1;

    private static final MobManager INSTANCE = new MobManager();

    private boolean listening;

    public static MobManager getInstance() {
        INSTANCE.listen();
        return INSTANCE;
    }

    private synchronized void listen() {
        // Only a host subscribes; on a client that is not the host, listening stays false, so
        // every later call checks again.
        if (!listening && GameContext.isHost()) {
            listening = true;
            MessageBus.getInstance().subscribe(SpawnTameableAnimalMsg.class,
                    m -> PlayerJni.spawnMob((m.type == WOLF ? "wolf:" : "animal:") + m.clientId));
        }
    }

    /** A game that has tame animals starts (the host hears the players' asks). */
    public void init(int game) {
        listen();
    }

    public void spawnWolf() {
        MessageBus.getInstance().post(new SpawnTameableAnimalMsg(WOLF, GameContext.selfClientId));
    }
}
