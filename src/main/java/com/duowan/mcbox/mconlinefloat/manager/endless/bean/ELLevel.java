/*
 * One level whose fields Gson maps from JSON keys: the monster groups come from the key grouds,
 * alongside time, interval and a boss flag.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean;

import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.ELMonsterGroup;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELLevel {
    @SerializedName("grouds")
    public List<ELMonsterGroup> mMonsterGroup;
    @SerializedName("time")
    public int mTime;
    @SerializedName("interval")
    public int mInterval;
    @SerializedName("isBoss")
    public int mIsBoss;

    public boolean isBossLevel(){
        // Only the value 1 counts as a boss level, so 0 and 2 both give false.
        return mIsBoss==1;
    }
}
