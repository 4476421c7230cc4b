/*
 * Wraps a ChoiceDialog as the store. setGold refreshes the title and rows from the match settings
 * and shows the dialog; onPick maps a tapped row back to its good and calls the listener; close
 * and destroy decide whether later gold updates reopen the store. goods and the dialog's rows are
 * rebuilt together in refresh, so a row position always indexes goods.
 */
package com.duowan.mcbox.mconlinefloat.ui.dialog;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.BaseWarGamingMgr;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.PlayerShopManager;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.zaltalix.core.retrofit.model.tinygame.basewar.BaseWarShop;
import com.duowan.zaltalix.core.retrofit.model.tinygame.basewar.BaseWarShopEnchant;
import com.duowan.zaltalix.core.retrofit.model.tinygame.basewar.BaseWarShopProp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The base war store of a match (the map's store: props, weapon and suit enchants), with the
 * player's gold. It opens when the player's gold comes (the match's base gold, a kill) unless it
 * was closed for the match; a tap on a row buys it, or sells an enchant the player has.
 */
public class ShopDialog {

    public interface OnShopItemListener {
        void buyEnchant(BaseWarShopEnchant info);

        void sellEnchant(BaseWarShopEnchant info);

        void buyProp(BaseWarShopProp info);
    }

    private final Context context;
    private final ChoiceDialog dialog;
    /**
     * Runs parallel to the dialog's rows: entry i is the prop or enchant shown at row i.
     */
    private final List<Object> goods = new ArrayList<>();
    private OnShopItemListener listener;
    private boolean closed;
    private int gold;

    public ShopDialog(Context context) {
        this.context = context;
        dialog = new ChoiceDialog(context, "", Collections.emptyList());
        dialog.onPick(this::onPick);
        // Registers an empty close action only to make the close button visible; tapping it
        // dismisses the dialog without setting closed, so the next gold update reopens the store.
        dialog.onClose(() -> { });
    }

    public void setListener(OnShopItemListener listener) {
        this.listener = listener;
    }

    public void setGold(int gold) {
        this.gold = gold;
        // Shows only while the store is open for this player and not closed for the match; gold is
        // stored either way, so a later refresh shows the latest amount.
        if (!closed && PlayerShopManager.getInstance().isOpen()) {
            refresh();
            dialog.show();
        }
    }

    void onPick(int position) {
        Object good = goods.get(position);
        // With no listener, a tap does nothing, and the dialog stays open.
        if (listener == null) {
            return;
        }
        if (good instanceof BaseWarShopProp) {
            listener.buyProp((BaseWarShopProp) good);
        } else if (PlayerShopManager.getInstance().owns((BaseWarShopEnchant) good)) {
            listener.sellEnchant((BaseWarShopEnchant) good);
        } else {
            listener.buyEnchant((BaseWarShopEnchant) good);
        }
    }

    private void refresh() {
        dialog.setTitleText(context.getString(R.string.base_war_shop_title, gold));
        goods.clear();
        List<String> rows = new ArrayList<>();
        // No settings or no store leaves the list empty, with only the gold title shown.
        BaseWarShop shop = BaseWarGamingMgr.getInstance().getSettings() == null ? null : BaseWarGamingMgr.getInstance().getSettings().sp;
        if (shop != null) {
            if (shop.props_st != null) {
                for (BaseWarShopProp p : shop.props_st) {
                    goods.add(p);
                    rows.add(context.getString(R.string.base_war_shop_buy, p.customName, p.gold));
                }
            }
            // Weapon enchants come before suit enchants, and a null list is skipped. Example: 2
            // props, 1 weapon enchant and 1 suit enchant give rows 0 and 1 for the props, row 2
            // for the weapon enchant and row 3 for the suit enchant.
            for (List<BaseWarShopEnchant> list : java.util.Arrays.asList(shop.weapon_st, shop.suit_st)) {
                for (BaseWarShopEnchant e : list == null ? Collections.<BaseWarShopEnchant>emptyList() : list) {
                    goods.add(e);
                    // The row label is chosen when the store refreshes, so it switches between buy
                    // and sell only on the next setGold.
                    rows.add(context.getString(PlayerShopManager.getInstance().owns(e) ? R.string.base_war_shop_sell
                            : R.string.base_war_shop_buy, e.name, e.gold));
                }
            }
        }
        dialog.setRows(rows);
    }

    /** Closed for the rest of the match. */
    public void close() {
        // Setting closed stops setGold from showing the store again until destroy clears it.
        closed = true;
        dialog.dismiss();
    }

    public void hide() {
        dialog.dismiss();
    }

    /** The match is over: the next one opens the store again. */
    public void destroy() {
        dialog.dismiss();
        closed = false;
    }
}
