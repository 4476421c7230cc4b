/*
 * Carries out endless skills in the local world. The sticky Hero event keeps the current hero
 * level. summon, addItems and applyBuffers hand their work to PlayerJni, ItemManager and
 * BuffManager. enchantWeapons swaps each of the hero's weapons in the inventory for a copy with
 * the extra enchants and remembers the plain items so clearEffects can put them back.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.manger;

import com.duowan.mcbox.mconlinefloat.manager.InventoryHelper;
import com.duowan.mcbox.mconlinefloat.manager.McDataConverter;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.BuffManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;
import com.duowan.mconline.core.jni.PlayerJni;
import com.duowan.zaltalix.core.model.wov.Item;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEnchant;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.Hero;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * What an endless hero's skills do to the world: wolves summoned for the player, items handed
 * out, effects on him or on every player, his weapons enchanted for the skill's time (the hero's
 * current level, as ELHeroMgr posts it, tells which weapons).
 */
public class EndlessSkillManager {

    private static final EndlessSkillManager INSTANCE = new EndlessSkillManager();

    private Hero hero;
    private List<Item> enchanted = new ArrayList<>();

    private EndlessSkillManager() {
        // Registers on the app event bus once, when the single instance is built, and never
        // unregisters.
        EventBusHelper.register(this);
    }

    public static EndlessSkillManager getInstance() {
        return INSTANCE;
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(Hero hero) {
        this.hero = hero;
    }

    public void summon(int count) {
        for (int i = 0; i < count; i++) {
            // One "wolf" mob is spawned for each count; zero or a negative count spawns none.
            PlayerJni.spawnMob("wolf");
        }
    }

    public void addItems(List<McItem> items) {
        for (McItem item : items) {
            ItemManager.add(new ItemMsg(item));
        }
    }

    public void applyBuffers(List<McBuffer> buffers) {
        BuffManager.getInstance().addBuffs(McDataConverter.toBuffMsgs(buffers));
    }

    public void applyBuffers(List<McBuffer> buffers, String clientId) {
        BuffManager.getInstance().addBuffsTo(McDataConverter.toBuffMsgs(buffers), clientId);
    }

    /** The hero's weapons get the enchants on top of their own until clearEffects. */
    public void enchantWeapons(List<McEnchant> enchants) {
        // Earlier enchants are undone first, so enchants never stack across calls.
        clearEffects();
        if (hero == null) {
            // With no hero yet, the weapons only lose their earlier enchants.
            return;
        }
        // The list is rebuilt from the hero's weapons alone, without props.
        for (Item plain : com.duowan.mcbox.mconlinefloat.manager.ItemListBuilder.build(hero.mWeapons, null)) {
            // The weapon's own enchants are copied, so the plain item stays unchanged for the
            // later swap back.
            List<com.duowan.zaltalix.core.jni.model.Enchant> all = new ArrayList<>(plain.enchants);
            all.addAll(McDataConverter.toEnchants(enchants));
            Item strong = new Item(plain.id, plain.count, plain.damage, plain.customName, plain.color, all);
            InventoryHelper.replaceItem(plain, strong);
            // The plain item is recorded so clearEffects can restore it.
            enchanted.add(plain);
        }
    }

    public void clearEffects() {
        for (Item plain : enchanted) {
            InventoryHelper.replaceItem(plain, plain);
        }
        enchanted.clear();
    }
}
