/*
 * Has the same fields and constructor as QuickCommandMsg, taking team, command and then sender,
 * but it is a distinct class.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class QuickCommandMsgFromHost {
    String sender;
    int team;
    int command;
    public QuickCommandMsgFromHost(int team, int command, String sender){
        this.team = team;
        this.command = command;
        this.sender = sender;
    }
}
