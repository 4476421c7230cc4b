/*
 * An RxJava predicate that keeps a GamePlayersInfo.Player only when
 * PlayerListManager.isPlayerInMap finds its name in the map given to create; the map is stored as
 * given and not copied.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import com.duowan.mcbox.serverapi.netgen.GamePlayersInfo;

import rx.functions.Func1;

import java.util.TreeMap;

final class PlayerFilterFunc implements Func1 {
    private final TreeMap players;

    private PlayerFilterFunc(TreeMap players) {
        this.players = players;
    }

    public static Func1 create(TreeMap players) {
        return new PlayerFilterFunc(players);
    }

    @Override
    public Object call(Object value) {
        GamePlayersInfo.Player player = (GamePlayersInfo.Player)value;
        return PlayerListManager.isPlayerInMap(players, player);
    }
}
