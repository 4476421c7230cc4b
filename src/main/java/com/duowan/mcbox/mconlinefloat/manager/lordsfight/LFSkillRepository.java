/*
 * Looks up a lords fight skill by name in the settings that LordsFightHelper holds at the moment
 * of the call. Nothing is cached here, so results follow whichever settings arrived last.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight;

import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LFSkill;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LordsFightData;

/**
 * The lords fight's skills by name, as its settings list them.
 */
public class LFSkillRepository {

    private static final LFSkillRepository INSTANCE = new LFSkillRepository();

    public static LFSkillRepository getInstance() {
        return INSTANCE;
    }

    /** The skill, or null when the settings have none of that name. */
    public LFSkill getSkill(String name) {
        LordsFightData data = LordsFightHelper.getInstance().getData();
        return data == null || data.mSkills == null ? null : data.mSkills.get(name);
    }
}
