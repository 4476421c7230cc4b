/*
 * Wraps one state string given at construction; the class is visible only inside this package.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.state;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class TinyGameState {
    String state;

    TinyGameState(String state) {
        this.state = state;
    }
}
