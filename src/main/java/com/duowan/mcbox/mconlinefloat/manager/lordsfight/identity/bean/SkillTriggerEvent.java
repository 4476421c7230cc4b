/*
 * Carries only the cast skill's name, in a public field that listeners read directly.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean;

/**
 * A skill that acts in the host's world (summoning) was cast.
 */
public class SkillTriggerEvent {
    public String skill;

    public SkillTriggerEvent(String skill) {
        this.skill = skill;
    }
}
