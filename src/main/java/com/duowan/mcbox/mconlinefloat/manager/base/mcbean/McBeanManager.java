/*
 * Replaces the local player's kit with a role's armor, items and effects, clearing all three
 * first.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import com.duowan.mconline.core.jni.PlayerJni;

/**
 * Dresses and arms the local player as a mini-game's role says (armor, items, effects), in place
 * of what he had.
 */
public class McBeanManager {

    private static final McBeanManager INSTANCE = new McBeanManager();

    public static McBeanManager getInstance() {
        return INSTANCE;
    }

    /** Takes off what a role gave: armor, items and effects. */
    public void reset() {
        ArmorManager.reset();
        ItemManager.reset();
        PlayerJni.clearEffects();
    }

    /**
     * Clearing before adding makes update a replacement, not a merge; armors, inventory and buffs
     * are each iterated, so they must be non-null, even when empty.
     */
    public void update(VocationMsg bean) {
        ArmorManager.reset();
        ItemManager.reset();
        PlayerJni.clearEffects();
        for (ArmorMsg armor : bean.armors) {
            ArmorManager.add(armor);
        }
        for (ItemMsg item : bean.inventory) {
            ItemManager.add(item);
        }
        BuffManager.getInstance().addBuffs(bean.buffs);
    }
}
