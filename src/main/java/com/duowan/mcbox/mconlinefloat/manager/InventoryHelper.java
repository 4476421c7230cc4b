/*
 * Replaces items in the local player's inventory through the native player calls.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import com.duowan.mconline.core.jni.PlayerJni;
import com.duowan.zaltalix.core.model.wov.Item;

import java.util.List;

/**
 * Swaps items in the local player's inventory: an upgraded weapon for the old one.
 */
public class InventoryHelper {

    public static void replaceItem(Item oldItem, Item newItem) {
        PlayerJni.removeItem(oldItem);
        PlayerJni.addItem(newItem);
    }

    public static void replaceItems(List<Item> oldItems, List<Item> newItems) {
        // All old items are removed before any new one is added; the two lists are not paired and
        // need not be the same length.
        for (Item item : oldItems) {
            PlayerJni.removeItem(item);
        }
        for (Item item : newItems) {
            PlayerJni.addItem(item);
        }
    }
}
