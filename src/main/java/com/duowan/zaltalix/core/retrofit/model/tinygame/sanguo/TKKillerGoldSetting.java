/*
 * Serializable Gson model read from killerGold: an integer baseGold plus floats keyed doubleKill,
 * rage, tripleKill, legendary, killingSpring and firstBlood.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import proguard.annotation.Keep;

@Keep
public class TKKillerGoldSetting implements Serializable {
    @SerializedName("baseGold")
    public int mBaseGold;
    /**
     * These keys are camelCase, unlike the snake_case keys of most other tiny game models.
     */
    @SerializedName("doubleKill")
    public float mDoubleKill;
    @SerializedName("rage")
    public float mRage;
    @SerializedName("tripleKill")
    public float mTripleKill;
    @SerializedName("legendary")
    public float mLegendary;
    @SerializedName("killingSpring")
    public float mKillingSpring;
    @SerializedName("firstBlood")
    public float mFirstBlood;


}
