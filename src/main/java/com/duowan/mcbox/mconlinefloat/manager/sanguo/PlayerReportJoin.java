/*
 * Package-private message carrying only a client id, stored exactly as given.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerReportJoin
{
    String clientId;

    public PlayerReportJoin(String clientId) {
        this.clientId = clientId;
    }
}
