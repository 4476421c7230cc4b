/*
 * Message holding one long countdown value, set at construction and readable only within this
 * package.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class GameCountDownMsg {
    long countDown;

    GameCountDownMsg(long countDown) {
        this.countDown = countDown;
    }
}
