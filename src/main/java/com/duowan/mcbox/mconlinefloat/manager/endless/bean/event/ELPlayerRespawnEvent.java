/*
 * Lists the client ids of revived players; the list starts empty and is never null.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 无尽模式玩家复活
 */
@Keep
@KeepClassMembers
public class ELPlayerRespawnEvent {
    public ELPlayerRespawnEvent() {
    }

    public List<String> clientIds = new ArrayList<>();
}
