/*
 * Serializable Gson model read from shutDownGold: an integer baseGold plus floats keyed
 * killingSpring, rage, tripleKill and legendary, with no doubleKill or firstBlood.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import proguard.annotation.Keep;

@Keep
public class TKShutDomnGoldSetting implements Serializable {
    @SerializedName("baseGold")
    public int mBaseGold;
    @SerializedName("killingSpring")
    public float mKillingSpring;
    @SerializedName("rage")
    public float mRage;
    @SerializedName("tripleKill")
    public float mTripleKill;
    @SerializedName("legendary")
    public float mLegendary;

}
