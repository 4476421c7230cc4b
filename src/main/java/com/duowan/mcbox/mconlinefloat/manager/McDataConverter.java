/*
 * Converts the server's mini-game config beans into the message and model types the game side
 * takes. toItemMsgs uses toEnchants to merge a weapon's own enchants with the shared ones into one
 * EnchantMsg list. Each converter returns a fresh list and treats null input as empty.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.BuffMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.EnchantMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;
import com.duowan.zaltalix.core.jni.model.Enchant;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEnchant;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McWeapon;

import java.util.ArrayList;
import java.util.List;

/**
 * The mini-game configs' items, effects and enchants in the forms the game core takes. A null list
 * gives an empty one.
 */
public class McDataConverter {

    public static List<BuffMsg> toBuffMsgs(List<McBuffer> buffers) {
        List<BuffMsg> out = new ArrayList<>();
        if (buffers != null) {
            for (McBuffer b : buffers) {
                // The arguments go in this order: effect name, display name, duration, level.
                out.add(new BuffMsg(b.mEffectName, b.mName, b.mDuration, b.mLevel));
            }
        }
        return out;
    }

    /** Items, a weapon with its own enchants, each with the enchants given too (null for none). */
    public static List<ItemMsg> toItemMsgs(List<? extends McItem> items, List<McEnchant> enchants) {
        List<ItemMsg> out = new ArrayList<>();
        if (items != null) {
            for (McItem i : items) {
                ItemMsg msg = new ItemMsg(i);
                List<Enchant> all = new ArrayList<>();
                // A weapon's own enchants come first, then the shared ones. A weapon with enchant
                // A level 2, given shared enchant B level 1, gets A2 then B1; a plain item gets
                // only B1.
                if (i instanceof McWeapon) {
                    all.addAll(toEnchants(((McWeapon) i).mEnchants));
                }
                all.addAll(toEnchants(enchants));
                // An item with no enchants at all leaves msg.enchants as the ItemMsg constructor
                // left it.
                if (!all.isEmpty()) {
                    msg.enchants = EnchantMsg.fromEnchants(all);
                }
                out.add(msg);
            }
        }
        return out;
    }

    public static List<Enchant> toEnchants(List<McEnchant> enchants) {
        List<Enchant> out = new ArrayList<>();
        if (enchants != null) {
            for (McEnchant e : enchants) {
                // Only the id and the level are carried over.
                out.add(new Enchant(e.mId, e.mLevel));
            }
        }
        return out;
    }
}
