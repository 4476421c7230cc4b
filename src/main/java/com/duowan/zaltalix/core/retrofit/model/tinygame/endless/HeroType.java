/*
 * Hero type extending BaseProduct with a skin and a Hero list; unannotated gameProp and isUnlock
 * use their field names as JSON keys.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import com.duowan.zaltalix.core.retrofit.model.tinygame.BaseProduct;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GameProp;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HeroType extends BaseProduct {
    @SerializedName("skin")
    public String mSkin;

    public GameProp gameProp;

    public boolean isUnlock;

    @SerializedName("heros")
    public List<Hero> mHeros;
}
