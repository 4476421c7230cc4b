/*
 * Two integer settings for a hiding skill: its cooldown and its time.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarSkill {
    public int htHidingCD;
    public int htHidingTime;
}
