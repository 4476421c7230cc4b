/*
 * Wraps one int count-down value in a public field; the constructor stores it without any range
 * check.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class GameOverCountDownInfo
{
    public int countDown;

    public GameOverCountDownInfo(int countDown) {
        this.countDown = countDown;
    }
}
