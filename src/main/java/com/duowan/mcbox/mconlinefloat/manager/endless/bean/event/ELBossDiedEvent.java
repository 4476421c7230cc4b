/*
 * Carries the score awarded when a boss dies, as a ProGuard-kept event object.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELBossDiedEvent {
    public int score;

    public ELBossDiedEvent(int score) {
        this.score = score;
    }
}
