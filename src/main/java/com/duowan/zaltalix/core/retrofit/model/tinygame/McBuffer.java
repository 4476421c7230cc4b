/*
 * Buff entry read from JSON; the "amplifier" key fills mLevel and the "duration" key fills
 * mDuration.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame;

import com.google.gson.annotations.SerializedName;

import proguard.annotation.Keep;

@Keep
public class McBuffer {
    @SerializedName("id")
    public int mId;

    @SerializedName("name")
    public String mName;

    @SerializedName("effectName")
    public String mEffectName;

    @SerializedName("amplifier")
    public int mLevel;

    /**
     * The default constructor sets this, so a payload without "duration" keeps 1000000 instead of
     * 0.
     */
    @SerializedName("duration")
    public int mDuration = 1000000;
}
