/*
 * Adds items from messages to the local player's inventory one at a time, or empties it.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import com.duowan.mconline.core.jni.PlayerJni;

/**
 * The local player's inventory in a mini-game: items given one by one, and emptied when the
 * player's role or round starts again.
 */
public class ItemManager {

    public static void add(ItemMsg item) {
        PlayerJni.addItem(item.toItem());
    }

    public static void reset() {
        PlayerJni.clearItems();
    }
}
