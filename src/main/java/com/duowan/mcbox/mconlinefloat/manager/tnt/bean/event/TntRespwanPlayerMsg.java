/*
 * Carries a single client id as a message, set once through the constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class TntRespwanPlayerMsg {
    public String clientId;

    public TntRespwanPlayerMsg(String clientId) {
        this.clientId = clientId;
    }
}
