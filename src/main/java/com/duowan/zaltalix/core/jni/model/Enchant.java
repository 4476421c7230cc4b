/*
 * Describes one enchantment as an id and a level, with the known ids as int constants from 0 to
 * 24. The EnchantId annotation lets lint check that callers pass one of these constants.
 */
package com.duowan.zaltalix.core.jni.model;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Enchant {
    public static final int PROTECTION = 0;
    public static final int FIRE_PROTECTION = 1;
    public static final int FEATHER_FALLING = 2;
    public static final int BLAST_PROTECTION = 3;
    public static final int PROJECTILE_PROTECTION = 4;
    public static final int THORNS = 5;

    public static final int RESPIRATION = 6;
    public static final int DEPTH_STRIDER = 7;
    public static final int AQUA_AFFINITY = 8;

    public static final int SHARPNESS = 9;
    public static final int SMITE = 10;
    public static final int BANE_OF_ARTHROPODS = 11;
    public static final int KNOCKBACK = 12;
    public static final int FIRE_ASPECT = 13;
    public static final int LOOTING = 14;

    public static final int EFFICIENCY = 15;
    public static final int SILK_TOUCH = 16;
    public static final int UNBREAKING = 17;
    public static final int FORTUNE = 18;

    public static final int POWER = 19;
    public static final int PUNCH = 20;
    public static final int FLAME = 21;
    public static final int INFINITY = 22;

    public static final int LUCK_OF_SEA = 23;
    public static final int LURE = 24;

    /**
     * Lists all 25 id constants so lint can flag other ints passed where EnchantId is required.
     * SOURCE retention means the check exists only at build time, and any int is still accepted at
     * runtime.
     */
    @IntDef({
            PROTECTION, FIRE_PROTECTION, FEATHER_FALLING, BLAST_PROTECTION, PROJECTILE_PROTECTION, THORNS,
            RESPIRATION, DEPTH_STRIDER, AQUA_AFFINITY,
            SHARPNESS, SMITE, BANE_OF_ARTHROPODS, KNOCKBACK, FIRE_ASPECT, LOOTING,
            EFFICIENCY, SILK_TOUCH, UNBREAKING, FORTUNE,
            POWER, PUNCH, FLAME, INFINITY,
            LUCK_OF_SEA, LURE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EnchantId {
    }

    /**
     * Set once by the constructor. Only lint checks it against the EnchantId values.
     */
    public final int id;
    /**
     * Nothing bounds this level, so zero or negative values are stored as given.
     */
    public final int level;
    /**
     * The constructor leaves this null, and it is the only mutable field, so it is assigned after
     * construction.
     */
    public String name;

    public Enchant(@EnchantId int id, int level) {
        this.id = id;
        this.level = level;
    }
}
