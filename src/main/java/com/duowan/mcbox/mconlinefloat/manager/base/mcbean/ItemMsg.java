/*
 * Describes one inventory item by id, count, damage, name, color and enchantments, built from a
 * McItem, a library Item or raw values. toItem turns it back into an Item through getEnchants, and
 * clone deep-copies the enchantment list so the copy can change on its own.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import com.duowan.zaltalix.core.jni.model.Enchant;
import com.duowan.zaltalix.core.model.wov.Item;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ItemMsg implements Cloneable {
    public int id;
    public int count;
    public int damage;
    public String customName;
    public String color;
    public List<EnchantMsg> enchants;

    /**
     * Maps mSubId to damage and mFontColor to color; this path leaves enchants null.
     */
    public ItemMsg(McItem mcItem) {
        this.id = mcItem.mId;
        this.count = mcItem.mCount;
        this.damage = mcItem.mSubId;
        this.customName = mcItem.mName;
        this.color = mcItem.mFontColor;
    }

    /**
     * Wraps each of the item's enchantments in an EnchantMsg; a null or empty list leaves enchants
     * null.
     */
    public ItemMsg(Item item) {
        this.id = item.id;
        this.count = item.count;
        this.damage = item.damage;
        this.customName = item.customName;
        this.color = item.color;
        if (item.enchants != null && item.enchants.size() > 0) {
            this.enchants = new ArrayList<>();
            for (Enchant enchant : item.enchants) {
                this.enchants.add(new EnchantMsg(enchant));
            }
        }
    }

    /**
     * Stores the given enchants list by reference, so later changes by the caller show through.
     */
    public ItemMsg(int id, int count, int damage, String customName, String color, List<EnchantMsg> enchants) {
        this.id = id;
        this.count = count;
        this.damage = damage;
        this.customName = customName;
        this.color = color;
        this.enchants = enchants;
    }

    /**
     * Returns null rather than an empty array when there are no enchantments, which toItem relies
     * on to pick a constructor.
     */
    public Enchant[] getEnchants() {
        Enchant[] enchantArr = null;
        if (this.enchants != null && this.enchants.size() > 0) {
            enchantArr = new Enchant[this.enchants.size()];
            for (int i = 0; i < this.enchants.size(); i++) {
                enchantArr[i] = this.enchants.get(i).toEnchant();
            }
        }
        return enchantArr;
    }

    public Item toItem() {
        Enchant[] enchantArr = getEnchants();
        // No enchantments selects the five-argument Item constructor; one or more are passed as a
        // fixed-size list.
        if (enchantArr == null || enchantArr.length <= 0) {
            return new Item(id, count, damage, customName, color);
        } else {
            return new Item(id, count, damage, customName, color, Arrays.asList(getEnchants()));
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ItemMsg msg = (ItemMsg) super.clone();
        // msg.enchants still points at this object's list here, so it is replaced with a new list
        // of cloned entries.
        if (msg.enchants != null && msg.enchants.size() > 0) {
            msg.enchants = new ArrayList<>();
            for (EnchantMsg enchantMsg : enchants) {
                msg.enchants.add((EnchantMsg) enchantMsg.clone());
            }
        }
        return msg;
    }
}
