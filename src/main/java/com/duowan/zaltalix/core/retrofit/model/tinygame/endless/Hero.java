/*
 * One hero configuration: an upgrade value, props, skill names as strings, buffers, weapons and
 * armors, all mapped by SerializedName.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEquipment;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McWeapon;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Hero {
    @SerializedName("upgrade")
    public int mUpgrade;

    @SerializedName("props")
    public List<McItem> mProps;

    /**
     * Plain strings, unlike the other lists, which hold Mc model objects.
     */
    @SerializedName("skills")
    public List<String> mSkills;

    @SerializedName("buffers")
    public List<McBuffer> mBuffers;

    @SerializedName("weapons")
    public List<McWeapon> mWeapons;

    /**
     * The armors key maps to McEquipment, the same type ELMonster uses for its armors.
     */
    @SerializedName("armors")
    public List<McEquipment> mArmors;
}
