/*
 * Wraps one state string, set once through the package-private constructor and kept by ProGuard.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.state;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class TinyGameSate {
    String state;

    TinyGameSate(String state) {
        this.state = state;
    }
}
