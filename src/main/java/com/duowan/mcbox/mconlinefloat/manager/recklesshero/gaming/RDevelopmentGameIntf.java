/*
 * Applies a reckless hero skill's buffs and items to the local player. When the skill targets
 * someone else, it sends a BuffSkillInfo over the MessageBus instead, and the target's own
 * instance applies it on receipt. getInstance registers that receiver once. apply looks the skill
 * up in RecklessHeroManager's skill map by name.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.BuffManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.BuffMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.RecklessHeroManager;
import com.duowan.zaltalix.core.model.recklesshero.RecklessHeroSkill;
import com.duowan.zaltalix.core.model.wov.Buff;
import com.duowan.zaltalix.core.model.wov.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * A reckless hero skill cast on a player: its effects and items are his; cast on another player,
 * his overlay puts them on him (BuffSkillInfo over the MessageBus).
 */
public class RDevelopmentGameIntf {

    private static final RDevelopmentGameIntf INSTANCE = new RDevelopmentGameIntf();

    /**
     * Set on the first listen call, so the BuffSkillInfo handler is subscribed to the bus only
     * once however often getInstance is called.
     */
    private boolean listening;

    public static RDevelopmentGameIntf getInstance() {
        // Every access goes through listen, so any caller of getInstance makes this client ready
        // to receive casts aimed at it.
        INSTANCE.listen();
        return INSTANCE;
    }

    private synchronized void listen() {
        if (!listening) {
            listening = true;
            MessageBus.getInstance().subscribe(BuffSkillInfo.class, m -> {
                // Only casts addressed to this client are applied; messages for other players are
                // ignored.
                if (GameContext.selfClientId.equals(m.clientId)) {
                    apply(m.skillName);
                }
            });
        }
    }

    public void castSkill(String skillName, String targetClientId) {
        // A cast on oneself is applied directly, with no message sent.
        if (GameContext.selfClientId.equals(targetClientId)) {
            apply(skillName);
        } else {
            MessageBus.getInstance().send(new BuffSkillInfo(GameContext.selfClientId, targetClientId, skillName));
        }
    }

    void apply(String skillName) {
        // The work runs in the subscriber, so it may happen after apply returns. Errors from the
        // skill map are only printed.
        RecklessHeroManager.getInstance().getSkillMap().subscribe(skills -> {
            RecklessHeroSkill skill = skills.get(skillName);
            // An unknown skill name does nothing.
            if (skill == null) {
                return;
            }
            if (skill.buff != null) {
                // All buffs of the skill go to BuffManager in one batch. Items are added one at a
                // time. A null buff or item list is skipped.
                List<BuffMsg> buffs = new ArrayList<>();
                for (Buff b : skill.buff) {
                    buffs.add(new BuffMsg(b));
                }
                BuffManager.getInstance().addBuffs(buffs);
            }
            if (skill.inventory != null) {
                for (Item item : skill.inventory) {
                    ItemManager.add(new ItemMsg(item));
                }
            }
        }, Throwable::printStackTrace);
    }
}
