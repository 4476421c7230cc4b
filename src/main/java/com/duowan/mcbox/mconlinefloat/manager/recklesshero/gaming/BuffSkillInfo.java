/*
 * Plain holder of a buff skill event: a source string, a client id and a skill name, each copied
 * unchanged by the constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BuffSkillInfo
{
    public String from;
    public String clientId;
    public String skillName;

    public BuffSkillInfo(String from, String clientId, String skillName) {
        this.from = from;
        this.clientId = clientId;
        this.skillName = skillName;
    }
}
