/*
 * Gson model of a tnt skill: like LFSkill it has cooldown, duration, a for_who value, buffers, and
 * equipment and weapon enchantments, and it adds a list of items plus isUnlock and gameProp.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.tnt;

import com.duowan.zaltalix.core.retrofit.model.tinygame.BaseProduct;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GameProp;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEnchant;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TntSkill extends BaseProduct {
    @SerializedName("skill_cd")
    public int mSkillCd;
    @SerializedName("skill_time")
    public int mSkillTime;
    @SerializedName("for_who")
    public int mForWho;
    @SerializedName("buffers")
    public List<McBuffer> mBuffers;
    @SerializedName("equipment_enchants")
    public List<McEnchant> mEquipmentEnchants;
    @SerializedName("weapon_enchants")
    public List<McEnchant> mWeaponEnchants;
    @SerializedName("items")
    public List<McItem> mItems;

    /**
     * These two fields have no annotation, so Gson maps them by their Java names.
     */
    public boolean isUnlock;
    public GameProp gameProp;
}
