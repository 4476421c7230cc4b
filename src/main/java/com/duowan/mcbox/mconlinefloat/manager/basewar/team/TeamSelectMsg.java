/*
 * Message for a team choice, holding the client id, the chosen team number and the avatar URL, all
 * set by one constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.team;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class TeamSelectMsg {
    String clientId;
    int team;
    String avatarUrl;

    public TeamSelectMsg(String clientId, int team, String avatarUrl) {
        this.clientId = clientId;
        this.team = team;
        this.avatarUrl = avatarUrl;
    }
}
