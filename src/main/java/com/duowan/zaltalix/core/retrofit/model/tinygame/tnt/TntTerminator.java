/*
 * Gson root for the tnt mode: its skill list, an explosion time, and separate TntRole settings for
 * the tnt role and the civilian role.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.tnt;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TntTerminator {
    @SerializedName("skills")
    public List<TntSkill> mSkills;
    @SerializedName("tnt_explosion_time")
    public int mTntExplosionTime;
    @SerializedName("tnt_role")
    public TntRole mTntRole;
    @SerializedName("civilian_role")
    public TntRole mCivilianRole;
}
