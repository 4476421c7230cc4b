/*
 * Wraps one countdown value as a message object; the Keep annotations preserve the class and field
 * names through ProGuard shrinking.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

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
