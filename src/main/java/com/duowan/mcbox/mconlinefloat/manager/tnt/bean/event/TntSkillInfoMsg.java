/*
 * Pairs a TntSkill with a client id in one message; its annotation keeps member names, where the
 * other message classes use KeepClassMembers.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event;

import com.duowan.zaltalix.core.retrofit.model.tinygame.tnt.TntSkill;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;

@Keep
@KeepClassMemberNames
public class TntSkillInfoMsg {
    public TntSkill skill;
    public String clientId;

    public TntSkillInfoMsg(TntSkill skill, String clientId) {
        this.skill = skill;
        this.clientId = clientId;
    }
}
