/*
 * Keeps the local player's purchases for one match and charges or refunds gold through
 * StrengthenStoreManager. open replaces both lists and the open subject with a fresh one holding
 * true, and close pushes false into that subject. Every buy goes through pay, which refuses when
 * the store is closed or the gold is short. Enchant bundles are matched by id and level as
 * multisets, so a sale needs every enchant of the bundle, each counted once. Prop prices come from
 * the settings' props_st list, matched by id and custom name.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.EnchantMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;
import com.duowan.mcbox.mconlinefloat.manager.strengthenstore.StrengthenStoreManager;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.retrofit.model.tinygame.basewar.BaseWarShop;
import com.duowan.zaltalix.core.retrofit.model.tinygame.basewar.BaseWarShopEnchant;
import com.duowan.zaltalix.core.retrofit.model.tinygame.basewar.BaseWarShopProp;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The local player's deals in the match's store, paid with his gold (StrengthenStoreManager): a
 * prop goes into his inventory, an enchant onto his weapon (or suit), and an enchant bought may
 * be sold back for its price. The store is open while the match goes: observeChanges gives true
 * while it is open and false once the match has its result.
 */
public class PlayerShopManager {

    private static final PlayerShopManager INSTANCE = new PlayerShopManager();

    private final PlayerInventory inventory = new PlayerInventory();
    /**
     * Replaced by open, not reused: observers of an earlier match's subject keep it and get no
     * later values.
     */
    private BehaviorSubject<Boolean> open = BehaviorSubject.create(false);

    public static PlayerShopManager getInstance() {
        return INSTANCE;
    }

    /** The match begins: the store opens, nothing bought yet. */
    public void open() {
        // New lists, so the previous match's purchases are dropped; lists handed out earlier by
        // the getters keep their old contents.
        inventory.items = new ArrayList<>();
        inventory.weaponEnchants = new ArrayList<>();
        open = BehaviorSubject.create(true);
    }

    /** The match has its result: the store closes. */
    public void close() {
        open.onNext(false);
    }

    public boolean isOpen() {
        // Reads the current subject's value, which is false from construction until open runs.
        return open.getValue();
    }

    public void buy(BaseWarShopEnchant info) {
        if (pay(info.gold)) {
            // Runs only when pay succeeded; buying the same bundle twice lists each of its
            // enchants twice.
            inventory.weaponEnchants.addAll(EnchantMsg.fromEnchants(info.enchants));
        }
    }

    public void sell(BaseWarShopEnchant info) {
        List<EnchantMsg> sold = EnchantMsg.fromEnchants(info.enchants);
        // Changes nothing unless every enchant of the bundle is owned. Otherwise one copy of each
        // is removed and the full price is refunded: selling a 50-gold bundle of two enchants
        // removes two entries and adds 50 gold.
        if (isOpen() && owns(sold)) {
            for (EnchantMsg e : sold) {
                removeOne(e);
            }
            StrengthenStoreManager.getInstance().change(info.gold);
        }
    }

    public void buy(ItemMsg item) {
        if (pay(priceOf(item))) {
            inventory.items.add(item);
            ItemManager.add(item);
        }
    }

    public List<ItemMsg> getItems() {
        // A null list gives a new empty list; otherwise callers get the live list itself.
        return inventory.items == null ? new ArrayList<>() : inventory.items;
    }

    public List<EnchantMsg> getWeaponEnchants() {
        return inventory.weaponEnchants == null ? new ArrayList<>() : inventory.weaponEnchants;
    }

    public boolean owns(BaseWarShopEnchant info) {
        return owns(EnchantMsg.fromEnchants(info.enchants));
    }

    public Observable<Boolean> observeChanges() {
        // takeUntil emits the closing false and then completes, so a subscriber sees the current
        // value, then one false, then nothing; before any open it gets only false.
        return open.takeUntil(value -> !value);
    }

    private boolean pay(int price) {
        if (!isOpen()) {
            return false;
        }
        // Not enough gold: a toast is shown, nothing is charged and the caller adds nothing.
        if (StrengthenStoreManager.getInstance().getGold() < price) {
            ToastUtils.show("金币不足");
            return false;
        }
        // The charge is a negative change; sell refunds through a positive one.
        StrengthenStoreManager.getInstance().change(-price);
        return true;
    }

    /** A prop's price in the match's store, by its id and name. */
    private int priceOf(ItemMsg item) {
        // If the settings or their shop are null, the loop is skipped and the price is 0.
        BaseWarShop shop = BaseWarGamingMgr.getInstance().getSettings() == null ? null
                : BaseWarGamingMgr.getInstance().getSettings().sp;
        if (shop != null && shop.props_st != null) {
            for (BaseWarShopProp p : shop.props_st) {
                if (p.id == item.id && java.util.Objects.equals(p.customName, item.customName)) {
                    return p.gold;
                }
            }
        }
        // A prop missing from the list costs 0, so buying it only needs the store to be open.
        return 0;
    }

    private boolean owns(List<EnchantMsg> enchants) {
        // Works on a copy so matched enchants can be struck off without touching the inventory.
        // For example, with owned [A1, A1] and bundle [A1, A1, B2], both A1 entries match, B2
        // finds nothing and the result is false.
        List<EnchantMsg> left = new ArrayList<>(getWeaponEnchants());
        for (EnchantMsg e : enchants) {
            EnchantMsg found = null;
            for (EnchantMsg o : left) {
                // There is no break, so the last matching entry is taken; entries with equal id
                // and level count the same.
                if (o.id == e.id && o.level == e.level) {
                    found = o;
                }
            }
            if (found == null) {
                return false;
            }
            left.remove(found);
        }
        return true;
    }

    private void removeOne(EnchantMsg e) {
        for (EnchantMsg o : inventory.weaponEnchants) {
            if (o.id == e.id && o.level == e.level) {
                // Returning right after remove keeps the for-each from going on over the list it
                // just changed.
                inventory.weaponEnchants.remove(o);
                return;
            }
        }
    }
}
