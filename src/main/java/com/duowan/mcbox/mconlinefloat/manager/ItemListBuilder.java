/*
 * Converts server weapon and prop configs into game Items in list order, weapons first, then
 * props.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import com.duowan.zaltalix.core.model.wov.Item;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McWeapon;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a mini-game hands a player: his weapons (with their enchants) and then his props.
 */
public class ItemListBuilder {

    public static List<Item> build(List<McWeapon> weapons, List<McItem> props) {
        List<Item> items = new ArrayList<>();
        // A null list counts as empty; if both are null the result is an empty list.
        if (weapons != null) {
            for (McWeapon w : weapons) {
                // Weapons carry their enchants, converted by McDataConverter; props are built
                // without any.
                items.add(new Item(w.mId, w.mCount, w.mSubId, w.mName, w.mFontColor, McDataConverter.toEnchants(w.mEnchants)));
            }
        }
        if (props != null) {
            for (McItem p : props) {
                items.add(new Item(p.mId, p.mCount, p.mSubId, p.mName, p.mFontColor));
            }
        }
        return items;
    }
}
