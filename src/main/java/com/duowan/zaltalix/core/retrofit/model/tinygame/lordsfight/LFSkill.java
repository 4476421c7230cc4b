/*
 * Gson model of a lords fight skill, a BaseProduct with cooldown and duration integers, a for_who
 * value, and lists of buffers and of equipment and weapon enchantments.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight;

import com.duowan.zaltalix.core.retrofit.model.tinygame.BaseProduct;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEnchant;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LFSkill extends BaseProduct {
    @SerializedName("skill_cd")
    public int mSkillCd;
    @SerializedName("skill_time")
    public int mSkillTime;
    /**
     * Kept as the raw integer from for_who; no values are interpreted here.
     */
    @SerializedName("for_who")
    public int mForWho;
    @SerializedName("buffers")
    public List<McBuffer> mBuffers;
    @SerializedName("equipment_enchants")
    public List<McEnchant> mEquipmentEnchants;
    @SerializedName("weapon_enchants")
    public List<McEnchant> mWeaponEnchants;
}
