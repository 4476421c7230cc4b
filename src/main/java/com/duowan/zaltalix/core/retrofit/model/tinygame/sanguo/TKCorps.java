/*
 * Gson model of a three kingdoms corps, a BaseProduct with one icon per camp (shu, wei, wu) and
 * its soldiers, which ThreeKingdom.getSoldier searches by level.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo;

import com.duowan.zaltalix.core.retrofit.model.tinygame.BaseProduct;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;

@Keep
public class TKCorps extends BaseProduct {
    @SerializedName("icon_shu")
    public String mIconShu;

    @SerializedName("icon_wei")
    public String mIconWei;

    @SerializedName("icon_wu")
    public String mIconWu;

    @SerializedName("soldiers")
    public List<TKSoldier> mSoldiers;

    public boolean isUnlock;
}
