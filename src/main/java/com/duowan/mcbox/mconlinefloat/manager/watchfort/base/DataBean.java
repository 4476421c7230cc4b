/*
 * Holds match result data as public fields: int winner, destroyCore and mapId values, a list of
 * integers, and two lists of PlayersBean entries.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.base;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class DataBean {
    public int winner;
    public int destroyCore;
    public int mapId;
    public List<Integer> destroyDark;
    public List<PlayersBean> stone;
    public List<PlayersBean> wither;
}
