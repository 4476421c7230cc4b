/*
 * Wraps one state string; the constructor stores it with no check against allowed values.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class SanGuoGameState
{
    public String state;

    public SanGuoGameState(String state) {
        this.state = state;
    }
}
