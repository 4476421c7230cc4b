/*
 * Monster group inside an ELLevel: items, a random float, a level, a score, a count and its
 * ELMonsterCoordinate spawn points.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELMonsterGroup {
    @SerializedName("item")
    public List<McItem> mItem;

    @SerializedName("random")
    public float mRandom;

    @SerializedName("level")
    public int mLevel;

    /**
     * Read from the key point, not score, because SerializedName sets the key independently of the
     * field name.
     */
    @SerializedName("point")
    public int mScore;

    @SerializedName("count")
    public int mCount;

    @SerializedName("spawns")
    public List<ELMonsterCoordinate> spawnPoints;
}
