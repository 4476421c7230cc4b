/*
 * Serializable enchant entry with an id, a name and a level, each read from the matching JSON key.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import proguard.annotation.Keep;

@Keep
public class McEnchant implements Serializable, Cloneable {
    @SerializedName("id")
    public int mId;

    @SerializedName("name")
    public String mName;

    /**
     * A payload that omits "level" leaves -1 here rather than 0.
     */
    @SerializedName("level")
    public int mLevel = -1;

}
