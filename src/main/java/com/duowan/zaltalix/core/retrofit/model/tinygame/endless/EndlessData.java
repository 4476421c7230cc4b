/*
 * Top-level endless-mode data: death and game times, hero types, per-level monster groups and a
 * skill map keyed by string.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class EndlessData {
    @SerializedName("death_time")
    public int mDeathTime;

    @SerializedName("game_time")
    public int mGameTime;

    @SerializedName("heroTypes")
    public List<HeroType> mHeroTypes;

    @SerializedName("monsterGroupLevel")
    public List<ELMonsterGroupLevel> mMonsterGroupLevelList;

    /**
     * Null unless the skills key is present in the data.
     */
    @SerializedName("skills")
    public Map<String, EndlessSkill> mSkills = null;
}
