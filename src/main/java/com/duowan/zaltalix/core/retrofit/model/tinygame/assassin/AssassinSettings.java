/*
 * Root settings for the mode, joining round and death timers, the roles, the shop, the random pool
 * and the gold rules into one parsed object.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.assassin;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AssassinSettings {

    @SerializedName("game_time")
    public int gameTime;

    @SerializedName("death_time")
    public int deathTime;

    public List<AssassinRole> roles;

    /**
     * The JSON key "shop" fills store.
     */
    @SerializedName("shop")
    public AssassinStore store;

    public AssassinRandomPool random;

    public AssassinGoldSettings gold;
}
