/*
 * Gson model of one lords fight identity: a skin plus lists of buffers, weapons, equipment, props
 * and skill names, each filled from the JSON key in its annotation.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight;

import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEquipment;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McWeapon;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LFIdentity {
    @SerializedName("skin")
    public String mSkin;
    /**
     * A list whose key is absent from the JSON stays null, so check before iterating.
     */
    @SerializedName("buffers")
    public List<McBuffer> mBuffers;
    @SerializedName("weapons")
    public List<McWeapon> mWeapons;
    @SerializedName("equipments")
    public List<McEquipment> mEquipments;
    @SerializedName("props")
    public List<McItem> mProps;
    @SerializedName("skills")
    public List<String> mSkills;
}
