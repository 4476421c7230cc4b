/*
 * Equips armor pieces on the local player one message at a time, each built as a single item
 * placed in the message's slot.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import com.duowan.mconline.core.jni.PlayerJni;
import com.duowan.zaltalix.core.model.wov.Item;

import java.util.Arrays;

/**
 * The armor the local player wears in a mini-game, piece by piece in its slot (0 helmet to 3
 * boots).
 */
public class ArmorManager {

    public static void add(ArmorMsg armor) {
        // Count is always 1; the enchant list stays null when the message has none, not empty.
        Item item = new Item(armor.id, 1, armor.damage, armor.customName, armor.color,
                armor.getEnchants() == null ? null : Arrays.asList(armor.getEnchants()));
        PlayerJni.setArmor(armor.slot, item);
    }

    public static void reset() {
        PlayerJni.clearArmor();
    }
}
