/*
 * A stateless RxJava mapper, shared as a single instance, that turns a GamePlayersInfo.Player into
 * its id so that a stream of players can be searched for one id.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import com.duowan.mcbox.serverapi.netgen.GamePlayersInfo;

import rx.functions.Func1;

final class PlayerIdMapper implements Func1 {
    private static final PlayerIdMapper INSTANCE = new PlayerIdMapper();

    private PlayerIdMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object value) {
        GamePlayersInfo.Player player = (GamePlayersInfo.Player)value;
        return player.getId();
    }
}
