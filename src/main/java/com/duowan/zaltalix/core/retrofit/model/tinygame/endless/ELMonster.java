/*
 * Endless-mode monster: an id and lists of buffers, weapons and armors, each bound to its JSON key
 * by SerializedName.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEquipment;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McWeapon;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELMonster {
    /**
     * SerializedName fixes the JSON key, so renaming the Java field leaves parsing unchanged.
     */
    @SerializedName("id")
    public int mId;

    @SerializedName("buffers")
    public List<McBuffer> mBuffers;

    @SerializedName("weapons")
    public List<McWeapon> mWeapons;

    @SerializedName("armors")
    public List<McEquipment> mArmors;
}
