/*
 * Field-less marker event that signals a level has ended.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELLevelOverEvent {
    public ELLevelOverEvent() {
    }
}
