/*
 * Weighted random pool over three lists: armors, weapons and props. Each RandomItem carries a list
 * of items, a ratio, a name and an icon. random() merges the three lists, draws a number from 0 up
 * to 100, and walks the entries by their ratios to pick one or none. getDesc builds the same
 * newline-joined enchant text as AssassinItem.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.assassin;

import android.text.TextUtils;

import com.duowan.zaltalix.core.jni.model.Enchant;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AssassinRandomPool {

    public List<RandomItem<McArmor>> armors;

    public List<RandomItem<McItem>> weapons;

    public List<RandomItem<McItem>> props;


    @Keep
    @KeepClassMembers
    public static class RandomItem<T extends McItem> {
        public List<T> items;
        /**
         * The draw in random() runs from 0 up to 100, so ratio acts as a percentage chance;
         * entries at or below 0.01 are never picked.
         */
        public float ratio;
        public String name;
        public String icon;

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

    /**
     * Draws one entry, or returns null. An empty pool or a draw at or above the sum of the ratios
     * gives null, so a total of 60 leaves a 40% chance of nothing.
     */
    public RandomItem random() {
        // single-element array so the lambda below can accumulate into it
        float[] totalRatio = {0};

        List<RandomItem> items = new ArrayList<>();

        // With no scheduler this pipeline runs synchronously, so items and totalRatio are filled
        // before the draw below. Entries are ordered weapons, then armors, then props, and null
        // lists are dropped.
        Observable.just(weapons, armors, props)
                .filter(items1 -> items1 != null)
                .flatMap(items1 -> Observable.from(items1))
                .filter(randomItem -> ((RandomItem)randomItem).ratio > 0.01f)
                .subscribe(randomItem -> {
                    totalRatio[0] += ((RandomItem) randomItem).ratio;
                    items.add(((RandomItem) randomItem));
                });

        float rand = (float) Math.random() * 100;

        if (items.isEmpty() || rand >= totalRatio[0]) {
            return null;
        }

        // Subtracts each ratio until one covers the remaining draw. For example, with ratios 30
        // and 20 and a draw of 40, the first leaves 10 and the second (20 >= 10) is returned; a
        // draw of 60 already returned null above.
        for (RandomItem item : items) {
            if (item.ratio < rand) {
                rand -= item.ratio;
            }else {
                return item;
            }
        }
        return null;
    }
}
