/*
 * Adds a list of items to the local player's inventory in order, on top of what is already there;
 * nothing is cleared.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import com.duowan.mconline.core.jni.PlayerJni;
import com.duowan.zaltalix.core.model.wov.Item;

import java.util.List;

/**
 * Hands the local player the items of his role or hero in a mini-game.
 */
public class PlayerItemMgr {

    private static final PlayerItemMgr INSTANCE = new PlayerItemMgr();

    public static PlayerItemMgr getInstance() {
        return INSTANCE;
    }

    public void giveItems(List<Item> items) {
        for (Item item : items) {
            PlayerJni.addItem(item);
        }
    }
}
