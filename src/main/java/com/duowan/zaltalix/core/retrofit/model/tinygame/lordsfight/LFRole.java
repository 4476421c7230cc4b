/*
 * Gson model of a lords fight role, a BaseProduct with an image and separate lord and civilian
 * identities.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight;

import com.duowan.zaltalix.core.retrofit.model.tinygame.BaseProduct;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GameProp;
import com.google.gson.annotations.SerializedName;

public class LFRole extends BaseProduct {
    @SerializedName("image")
    public String mGameImage;
    @SerializedName("lord")
    public LFIdentity mLord;
    @SerializedName("civilian")
    public LFIdentity mCivilian;

    /**
     * These two fields have no annotation, so Gson maps them by their Java names.
     */
    public boolean isUnlock;
    public GameProp gameProp;

    public LFRole(){
        mLord = null;
        mCivilian = null;
    }
}
