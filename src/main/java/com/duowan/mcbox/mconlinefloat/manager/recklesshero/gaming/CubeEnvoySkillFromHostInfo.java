/*
 * Carries a source, a target and a sub-skill name in public fields; the constructor stores each
 * argument as given, without checks, so any of them may be null.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 是一个方块技能，需要 target 和 subSkillName
 */
@Keep
@KeepClassMembers
public class CubeEnvoySkillFromHostInfo
{
    public String from;
    public String target;
    public String subSkillName;

    public CubeEnvoySkillFromHostInfo(String from, String target, String subSkillName) {
        this.from = from;
        this.target = target;
        this.subSkillName = subSkillName;
    }
}
