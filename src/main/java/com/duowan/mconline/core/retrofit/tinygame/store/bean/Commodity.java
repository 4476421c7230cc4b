/*
 * Tiny-game store item. Each field uses @SerializedName, so Gson maps the short JSON keys such as
 * id, name and acDes onto the m-prefixed fields. The Java names can change without affecting the
 * JSON.
 */
package com.duowan.mconline.core.retrofit.tinygame.store.bean;

import com.google.gson.annotations.SerializedName;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class Commodity {

    @SerializedName("id")
    public int mId;

    @SerializedName("name")
    public String mName;

    @SerializedName("icon")
    public String mIcon;

    @SerializedName("des")
    public String mDes;

    @SerializedName("acDes")
    public String mActivityDes;

    @SerializedName("unit")
    public String mUnit;// 商品数量

    @SerializedName("unlockType")
    public int mUnlockType;

    @SerializedName("ver")
    public int mVer;

    @SerializedName("date")
    public long mDate;
}
