/*
 * An endless-mode skill extending BaseProduct with the buffers, items and enchant lists it
 * carries, plus integer target, duration and cooldown values.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import com.duowan.zaltalix.core.retrofit.model.tinygame.BaseProduct;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEnchant;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EndlessSkill extends BaseProduct {
    @SerializedName("buffers")
    public List<McBuffer> mBuffers;

    @SerializedName("items")
    public List<McItem> mItems;

    /**
     * Armor and weapon enchants are kept in separate lists, read from the distinct keys
     * equipment_enchants and weapon_enchants.
     */
    @SerializedName("equipment_enchants")
    public List<McEnchant> mEquipmentEnchants;

    @SerializedName("weapon_enchants")
    public List<McEnchant> mWeaponEnchants;

    /**
     * An integer code read from the for_who key.
     */
    @SerializedName("for_who")
    public int mForWho;

    @SerializedName("skill_time")
    public int mSkillTime;

    @SerializedName("skill_cd")
    public int mSkillCd;
}
