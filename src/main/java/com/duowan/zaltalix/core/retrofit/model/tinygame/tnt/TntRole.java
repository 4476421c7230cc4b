/*
 * Skin of a tnt role, empty rather than null when JSON omits skin.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.tnt;

import com.google.gson.annotations.SerializedName;

public class TntRole {
    @SerializedName("skin")
    public String mSkin;

    public TntRole(){
        mSkin = "";
    }
}
