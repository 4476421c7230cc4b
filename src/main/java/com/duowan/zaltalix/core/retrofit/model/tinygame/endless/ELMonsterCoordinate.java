/*
 * An integer x, y, z point, used as a monster spawn position by ELMonsterGroup.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import com.google.gson.annotations.SerializedName;

public class ELMonsterCoordinate {

    @SerializedName("x")
    public int mX;

    @SerializedName("y")
    public int mY;

    @SerializedName("z")
    public int mZ;
}
