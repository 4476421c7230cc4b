/*
 * Product record read from JSON, where each @SerializedName maps a short server key such as "ver"
 * or "acDes" onto an m-prefixed field. @Keep stops ProGuard from stripping or renaming it, and
 * Serializable lets instances be passed whole.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import proguard.annotation.Keep;

@Keep
public class BaseProduct implements Serializable {

    @SerializedName("productId")
    public int mProductId;

    @SerializedName("ver")
    public int mVersion;

    @SerializedName("des")
    public String mDes;

    @SerializedName("icon")
    public String mIcon;

    @SerializedName("big_icon")
    public String mBigIcon;

    /**
     * Unlock mode as a raw int code; gold and mActivityDes are carried alongside it.
     */
    @SerializedName("unlockType")
    public int mUnlockType;

    @SerializedName("gold")
    public int mGold;

    @SerializedName("acDes")
    public String mActivityDes;

    @SerializedName("name")
    public String mName;
}
