/*
 * Maps string keys to TntSkill values for all players; the map is null until assigned.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt.bean;

import com.duowan.zaltalix.core.retrofit.model.tinygame.tnt.TntSkill;

import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class TntAllPlayersSkillInfo {
    public Map<String, TntSkill> skillMap;
}
