/*
 * Single-field message naming one client id; the constructor assigns it directly and accepts null.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class TerminalAttackInfo
{
    /**
     * clientId : 使用终极技能的玩家id，
     */

    public String clientId;

    public TerminalAttackInfo(String clientId) {
        this.clientId = clientId;
    }
}
