/*
 * Enum pairing each game kind with a fixed numeric id, 0 or 322, which getIndex returns.
 */
package com.duowan.mconline.core.retrofit.tinygame.store.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public enum CommodityGameId {

    NORMAL_GAME_ID(0),
    PARTY_GAME_ID(322);

    private int index;

    private CommodityGameId(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
