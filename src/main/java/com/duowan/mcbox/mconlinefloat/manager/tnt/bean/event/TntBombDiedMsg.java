/*
 * Wraps a list of death records; the constructor replaces the initial empty list with the given
 * one, even when that is null.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class TntBombDiedMsg {
    public List<TntPlayerKilledEvent.Info> diedInfos = new ArrayList<>();

    public TntBombDiedMsg(List<TntPlayerKilledEvent.Info> diedInfos) {
        this.diedInfos = diedInfos;
    }
}
