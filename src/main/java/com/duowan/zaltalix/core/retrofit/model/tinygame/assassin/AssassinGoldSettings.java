/*
 * Gold rules: a base amount, a per-kill amount, and float multipliers for each kill-streak tier.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.assassin;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AssassinGoldSettings {


    /**
     * DEFAULT is a single shared instance whose fields are public and mutable, so changing one of
     * its fields changes it for every caller that reads DEFAULT.
     */
    public static final AssassinGoldSettings DEFAULT = new AssassinGoldSettings();

    public int baseGold = 1500;
    public int killGold = 300;
    public float doubleKill = 1.2F;
    public float tripleKill = 1.5F;
    public float rage = 1.8F;
    public float killingSpring = 2.0F;
    public float legendary = 3.0F;

}
