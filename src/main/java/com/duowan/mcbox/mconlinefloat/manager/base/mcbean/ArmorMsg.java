/*
 * Describes one armor piece by slot, id, damage, name, color and enchantments, and converts the
 * enchantments to and from the library Enchant type. The constructor wraps each Enchant in an
 * EnchantMsg, getEnchants rebuilds Enchant objects from them, and clone copies the enchantment
 * list deeply.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import com.duowan.zaltalix.core.jni.model.Enchant;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ArmorMsg implements Cloneable {
    public int slot;
    public int id;
    public int damage;
    public String customName;
    public String color;
    public List<EnchantMsg> enchants;

    public ArmorMsg(int slot, int id, int damage, String customName, String color, List<Enchant> enchants) {
        this.slot = slot;
        this.id = id;
        this.damage = damage;
        this.customName = customName;
        this.color = color;
        // A null or empty input list leaves enchants null rather than an empty list.
        if (enchants != null && enchants.size() > 0) {
            this.enchants = new ArrayList<>();
            for (Enchant enchant : enchants) {
                this.enchants.add(new EnchantMsg(enchant));
            }
        }
    }

    public Enchant[] getEnchants() {
        // Returns null, not an empty array, when there are no enchantments; two entries give an
        // array of length 2 in list order.
        Enchant[] enchantArr = null;
        if (this.enchants != null && this.enchants.size() > 0) {
            enchantArr = new Enchant[this.enchants.size()];
            for (int i = 0; i < this.enchants.size(); i++) {
                enchantArr[i] = this.enchants.get(i).toEnchant();
            }
        }
        return enchantArr;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ArmorMsg msg = (ArmorMsg) super.clone();
        // super.clone copies only the list reference, so a fresh list of cloned entries keeps the
        // copy independent of this object.
        if (enchants != null && enchants.size() > 0) {
            msg.enchants = new ArrayList<>();
            for (EnchantMsg enchantMsg : enchants) {
                msg.enchants.add((EnchantMsg) enchantMsg.clone());
            }
        }
        return msg;
    }
}
