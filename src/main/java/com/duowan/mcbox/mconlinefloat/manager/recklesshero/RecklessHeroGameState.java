/*
 * Wraps a single int state in a Keep-annotated class, so the field name survives ProGuard.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class RecklessHeroGameState {

    public int state;
    public RecklessHeroGameState(int state) {
        this.state = state;
    }
}
