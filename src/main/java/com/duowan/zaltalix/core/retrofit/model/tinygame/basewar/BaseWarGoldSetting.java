/*
 * Gold settings for base war: seven float values named after kill streaks and rage, plus an
 * integer base gold amount.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarGoldSetting {
    public float killingSpring;
    public float legendary;
    public float tripleKill;
    public float shutDown;
    public float firstBlood;
    public float doubleKill;
    public float rage;
    public int baseGold;
}
