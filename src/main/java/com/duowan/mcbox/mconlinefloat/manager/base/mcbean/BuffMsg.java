/*
 * Holds an effect name, custom name, duration and amplifier, filled either field by field or
 * copied from a library Buff.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import com.duowan.zaltalix.core.model.wov.Buff;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BuffMsg {

    public String effectName;
    public String customName;
    public int duration;
    public int amplifier;

    /**
     * Copies the four matching fields of the Buff; a null buff throws NullPointerException.
     */
    public BuffMsg(Buff buff) {
        this.effectName = buff.effectName;
        this.customName = buff.customName;
        this.duration = buff.duration;
        this.amplifier = buff.amplifier;
    }

    public BuffMsg(String effectName, String customName, int duration, int amplifier) {
        this.effectName = effectName;
        this.customName = customName;
        this.duration = duration;
        this.amplifier = amplifier;
    }
}
