/*
 * Same shape as the host variant but without a sub-skill name: it holds only a source and a target
 * string.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class CubeEnvoySkillInfo
{
    public String from;
    public String target;

    public CubeEnvoySkillInfo(String from, String target) {
        this.from = from;
        this.target = target;
    }
}
