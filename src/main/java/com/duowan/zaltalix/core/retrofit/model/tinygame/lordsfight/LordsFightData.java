/*
 * Gson root for lords fight settings: integral value and percentage, an interval, the role list
 * and a map from string key to skill.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class LordsFightData {
    @SerializedName("integral_value")
    public int mIntegralValue;
    @SerializedName("percentage")
    public float mIntegralPercentage;
    @SerializedName("interval_time")
    public int mIntervalTime;
    @SerializedName("roles")
    public List<LFRole> mRoles;
    @SerializedName("skills")
    public Map<String, LFSkill> mSkills;

    /**
     * Both collections start null and stay null when the JSON omits their keys.
     */
    public LordsFightData(){
        mRoles = null;
        mSkills = null;
    }
}
