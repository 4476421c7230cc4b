/*
 * Level settings for endless mode read from named JSON keys: time, interval, an integer boss flag
 * and the monster groups.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELLevel {

    @SerializedName("time")
    public int mTime;

    @SerializedName("isBoss")
    public int mIsBoss;

    @SerializedName("interval")
    public int mInterval;

    @SerializedName("grouds")
    public List<ELMonsterGroup> mMonsterGroup;

    /**
     * Only exactly 1 counts as a boss level: 0, 2 or -1 all give false.
     */
    public boolean isBossLevel(){
        return mIsBoss == 1;
    }
}
