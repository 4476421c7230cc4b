/*
 * Records a client's finish: its id, an int rank and a long elapsed time, all stored as given by
 * the constructor with no validation.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class GoalInfo
{
    public String clientId;
    public int rank;
    public long elapsedTime;

    public GoalInfo(String clientId, int rank, long elapsedTime) {
        this.clientId = clientId;
        this.rank = rank;
        this.elapsedTime = elapsedTime;
    }
}
