/*
 * Plain data record for one skill, with no logic: text and icons, level, cooldown, attached buffs
 * and items, and unlock progress, all in public fields.
 */
package com.duowan.zaltalix.core.model.recklesshero;

import com.duowan.zaltalix.core.model.wov.Buff;
import com.duowan.zaltalix.core.model.wov.Item;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Keep and KeepClassMembers stop ProGuard from renaming or removing the class and its fields, so
 * the field names survive shrinking.
 */
@Keep
@KeepClassMembers
public class RecklessHeroSkill {
    /**
     * These constants are the codes for unlockType; 999 falls outside the 0 to 3 run used by the
     * other four.
     */
    public static final int UNKNOWN_TYPE = 999;
    public static final int FREE_TYPE = 0;
    public static final int CONDITION_TYPE = 1;
    public static final int BUY_GAME_TYPE = 2;
    public static final int PAY_TYPE = 3;

    public String name;
    public String title;
    public String condition;
    public String des;
    public String icon;
    public String icon2;
    public int level;
    public boolean forOther;
    public float cdTime = 0;

    public List<Buff> buff;
    public List<Item> inventory;

    public int unlockType;
    public boolean isUnlock;
    /**
     * currentValue and targetValue track unlock progress, but this class never compares them.
     */
    public int currentValue;
    public int targetValue;
    public String nextLevelCondition;
    public int nextLevelTargetValue;
}
