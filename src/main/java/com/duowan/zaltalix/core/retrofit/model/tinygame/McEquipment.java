/*
 * Equipment item: adds a slot, a colour string and a list of McEnchant entries to the fields
 * inherited from McItem.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;

@Keep
public class McEquipment extends McItem {
    @SerializedName("slot")
    public int mSlot;

    @SerializedName("color")
    public String mColor;

    @SerializedName("enchants")
    public List<McEnchant> mEnchants;
}
