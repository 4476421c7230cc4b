/*
 * Holds one player's gear under a client id: an item list, a weapon with its own enchants, armor
 * pieces, and a separate enchant list for the suit; with no constructor, every field stays null
 * until assigned.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ArmorMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.EnchantMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class PlayerInventory {
    String clientId;
    List<ItemMsg> items;
    ItemMsg weapon;
    List<EnchantMsg> weaponEnchants;
    List<ArmorMsg> armors;
    List<EnchantMsg> suitEnchants;
}
