/*
 * Shop catalogue split into armor, two weapon lists and props, each a list of AssassinItem
 * entries.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.assassin;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AssassinStore {
    /**
     * The JSON key "equipments" fills armors.
     */
    @SerializedName("equipments")
    public List<AssassinItem<McArmor>> armors;

    public List<AssassinItem<McItem>> r_weapons;

    public List<AssassinItem<McItem>> c_weapons;

    public List<AssassinItem<McItem>> props;
}
