/*
 * Store entry that pairs a product's price and unlock data from AssassinProduct with a typed list
 * of items, and builds a text description from the enchants those items carry.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.assassin;

import android.text.TextUtils;

import com.duowan.zaltalix.core.jni.model.Enchant;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AssassinItem<T extends McItem> extends AssassinProduct {

    public List<T> items;

    /**
     * Gathers every non-empty enchant name across all items and joins them with newlines. Items
     * with a null enchant list are skipped, and a null or empty items list gives "". For example,
     * items with enchants [A] and [B, ""] give "A\nB".
     */
    public String getDesc() {
        String desc = "";
        if (items != null && !items.isEmpty()) {
            List<String> enchants = new ArrayList<>();
            for (T item : items) {
                if (item.enchants != null) {
                    for (Enchant enchant : item.enchants) {
                        if (!TextUtils.isEmpty(enchant.name)) {
                            enchants.add(enchant.name);
                        }
                    }
                }
            }
            desc = StringUtils.join(enchants, "\n");
        }

        return desc;
    }
}
