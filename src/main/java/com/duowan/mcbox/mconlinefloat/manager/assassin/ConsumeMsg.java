/*
 * Message carrying a player's clientId and a point amount; both package-private fields are set
 * only by the constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ConsumeMsg {
	String clientId;
	int point;

    ConsumeMsg(String clientId, int point) {
        this.clientId = clientId;
        this.point = point;
    }

}
