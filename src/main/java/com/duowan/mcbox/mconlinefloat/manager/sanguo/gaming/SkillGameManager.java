/*
 * One shared instance keeps a count of the wolves it has spawned, so that stop can clear them.
 * register subscribes the host to SummonMsg, and only once. selectSkill posts the local client id
 * with a count, and the host's handler passes them to summon, which makes one spawn call per wolf.
 * triggerSkill calls summon directly and does not go through the bus.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mconline.core.jni.PlayerJni;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Skills that call animals to the player: a lone wolf (1) or a pack (3). The wolves come into the
 * host's world, so a guest asks the host for them; the host's summons count as triggered skills.
 */
public class SkillGameManager {

    private static final SkillGameManager INSTANCE = new SkillGameManager();

    /**
     * Guards against subscribing twice, and unregister only unsubscribes when this flag is set.
     */
    private boolean registered;
    /**
     * Grows by one for each spawned wolf, across every summon. stop uses it to skip clearing when
     * nothing was spawned, then resets it to 0.
     */
    private int summoned;

    public static SkillGameManager getInstance() {
        return INSTANCE;
    }

    @Keep
    @KeepClassMembers
    static class SummonMsg {
        String clientId;
        int count;

        SummonMsg(String clientId, int count) {
            this.clientId = clientId;
            this.count = count;
        }
    }

    public void register() {
        if (!registered && GameContext.isHost()) {
            registered = true;
            MessageBus.getInstance().subscribe(SummonMsg.class, m -> summon(m.clientId, m.count));
        }
    }

    public void unregister() {
        if (registered) {
            registered = false;
            MessageBus.getInstance().unsubscribe(SummonMsg.class);
        }
    }

    /** Takes the summoned animals away. */
    public void stop() {
        if (summoned > 0) {
            PlayerJni.clearMobs();
            summoned = 0;
        }
    }

    /** The local player's summon skill of that size. */
    public void selectSkill(int count) {
        MessageBus.getInstance().post(new SummonMsg(GameContext.selfClientId, count));
    }

    /** A summon by name ("召唤独狼" one wolf, "召唤狼群" a pack) for the host's own player. */
    public void triggerSkill(String skill) {
        if ("召唤独狼".equals(skill)) {
            summon(GameContext.selfClientId, 1);
        } else if ("召唤狼群".equals(skill)) {
            summon(GameContext.selfClientId, 3);
        }
    }

    void summon(String clientId, int count) {
        // A count of 0 or less spawns nothing. For example, a pack (3) makes three spawn calls,
        // each pairing "wolf:" with the summoner's client id, and raises summoned by 3.
        for (int i = 0; i < count; i++) {
            PlayerJni.spawnMob("wolf:" + clientId);
            summoned++;
        }
    }
}
