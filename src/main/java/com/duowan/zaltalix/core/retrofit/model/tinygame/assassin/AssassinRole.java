/*
 * Selectable role: a product with a skin, starting armor, weapons, props and buffs.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.assassin;

import com.duowan.zaltalix.core.model.wov.Buff;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AssassinRole extends AssassinProduct {

    /**
     * The JSON key "skin_icon" fills skinId, and "equipments" fills armors.
     */
    @SerializedName("skin_icon")
    public String skinId;

    @SerializedName("equipments")
    public List<McArmor> armors;

    public List<McItem> weapons;

    public List<McItem> props;

    public List<Buff> buffers;
}
