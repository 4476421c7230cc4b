/*
 * Carries only the time left in a game countdown.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class TntGameCountdownMsg {
    public long leftTime;
}
