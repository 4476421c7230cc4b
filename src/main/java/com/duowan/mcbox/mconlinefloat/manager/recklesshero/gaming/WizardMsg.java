/*
 * Package-private message with a source, a client id and a buff name, all strings copied as given
 * by the constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class WizardMsg
{
    String from;
    String clientId;
    String buffName;

    public WizardMsg(String from, String clientId, String buffName) {
        this.from = from;
        this.clientId = clientId;
        this.buffName = buffName;
    }
}
