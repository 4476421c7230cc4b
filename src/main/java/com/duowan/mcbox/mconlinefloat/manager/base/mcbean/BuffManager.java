/*
 * Applies potion effects to the local player, or routes them to another player as a BuffsMsg,
 * which that player's instance applies once its getInstance has subscribed.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mconline.core.jni.PlayerJni;

import java.util.List;

/**
 * Potion effects of a mini-game: on the local player, or on another player of the room, whose
 * overlay puts them on him (BuffsMsg over the MessageBus).
 */
public class BuffManager {

    private static final BuffManager INSTANCE = new BuffManager();
    /**
     * Guards the one-time MessageBus subscription made by getInstance.
     */
    private boolean listening;

    public static BuffManager getInstance() {
        INSTANCE.listen();
        return INSTANCE;
    }

    private synchronized void listen() {
        if (!listening) {
            listening = true;
            MessageBus.getInstance().subscribe(BuffsMsg.class, this::onBuffs);
        }
    }

    void onBuffs(BuffsMsg msg) {
        // The message reaches every client; only the addressed one applies it.
        if (GameContext.selfClientId.equals(msg.clientId)) {
            addBuffs(msg.buffMsgs);
        }
    }

    public void addBuffs(List<BuffMsg> buffs) {
        // Effects are added in list order with their own duration and amplifier; existing effects
        // are not cleared first.
        for (BuffMsg buff : buffs) {
            PlayerJni.addEffect(buff.effectName, buff.duration, buff.amplifier);
        }
    }

    public void addBuffsTo(List<BuffMsg> buffs, String clientId) {
        if (GameContext.selfClientId.equals(clientId)) {
            addBuffs(buffs);
        } else {
            MessageBus.getInstance().send(new BuffsMsg(clientId, buffs));
        }
    }

    public void clearBuffs() {
        PlayerJni.clearEffects();
    }
}
