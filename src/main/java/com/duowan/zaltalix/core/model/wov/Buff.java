/*
 * Carries one effect by name, with a custom label, a duration and an amplifier; the no-argument
 * constructor leaves both strings null and both numbers zero so fields can be filled one by one.
 */
package com.duowan.zaltalix.core.model.wov;

public class Buff{
    public String effectName;
    public String customName;
    public int duration;
    public int amplifier;

    public Buff() {
    }

    public Buff(String effectName, String customName, int duration, int amplifier) {
        this.effectName = effectName;
        this.customName = customName;
        this.duration = duration;
        this.amplifier = amplifier;
    }
}
