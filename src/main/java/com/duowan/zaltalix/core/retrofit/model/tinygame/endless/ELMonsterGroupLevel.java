/*
 * Maps one level number to its boss and regular monster lists; bosses use ELBossMonster, which has
 * the same fields as ELMonster.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELMonsterGroupLevel {
    @SerializedName("level")
    public int mLevel;

    @SerializedName("boss")
    public List<ELBossMonster> mBossMonsters;

    @SerializedName("monsters")
    public List<ELMonster> mMonsters;
}
