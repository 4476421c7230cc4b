/*
 * Weapon item: McItem fields plus a list of McEnchant entries, marked Serializable so it can be
 * passed whole.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import proguard.annotation.Keep;

@Keep
public class McWeapon extends McItem implements Serializable, Cloneable {

    @SerializedName("enchants")
    public List<McEnchant> mEnchants;
}
