/*
 * Message pairing a client id with the career it chose. The client strategy in LFRoleMgr sends it,
 * and the host strategy records it.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class LFRoleMsg {
    public String clientId, career;

    public LFRoleMsg(String clientId, String career) {
        this.clientId = clientId;
        this.career = career;
    }
}
