/*
 * Carries a quick command code together with the sender and the sender's team number.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class QuickCommandMsg {
    String sender;
    int team;
    int command;
    /**
     * The arguments come in the order team, command, sender, which differs from the field order.
     */
    public QuickCommandMsg(int team, int command, String sender){
        this.team = team;
        this.command = command;
        this.sender = sender;
    }
}
