/*
 * Holds an enchantment's id and level as final ints and converts between them and the library
 * Enchant type in both directions.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import com.duowan.zaltalix.core.jni.model.Enchant;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Observable;

@Keep
@KeepClassMembers
public class EnchantMsg implements Cloneable {
    public final int id;
    public final int level;

    public EnchantMsg(Enchant enchant) {
        this.id = enchant.id;
        this.level = enchant.level;
    }

    public EnchantMsg(int id, int level) {
        this.id = id;
        this.level = level;
    }

    public Enchant toEnchant() {
        return new Enchant(id, level);
    }

    /**
     * A shallow copy is enough here because both fields are final primitives.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static EnchantMsg fromEnchant(Enchant enchant) {
        return new EnchantMsg(enchant);
    }

    public static List<EnchantMsg> fromEnchants(List<Enchant> enchants) {
        // Maps each Enchant in order through fromEnchant and blocks for the collected list; an
        // empty input yields an empty list.
        return Observable.from(enchants).map(EnchantMsg::fromEnchant).toList().toBlocking().single();
    }
}
