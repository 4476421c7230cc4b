/*
 * Maps the three kingdom team numbers to their display names and builds the text shown when a
 * player falls. queryCurrentSeat reads the seat a player holds from SanGuoSeatManager.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SoldierPickMsg;

import rx.Observable;

/**
 * The three kingdoms of a three kingdoms game, by their team number (1 Wei, 2 Shu, 3 Wu; 0 none),
 * and the texts that name them.
 */
public class SanGuoCountryNames {

    public static final int WEI = 1;
    public static final int SHU = 2;
    public static final int WU = 3;

    /**
     * Index 0 is the empty name for "no kingdom", so the array index is the team number itself.
     */
    private static final String[] NAMES = {"", "魏国", "蜀国", "吴国"};

    public static String getName(int team) {
        // Any team outside 0 to 3 gives an empty name instead of throwing; for example getName(4)
        // returns "".
        return team >= 0 && team < NAMES.length ? NAMES[team] : "";
    }

    /** The team whose seat the player holds now (0: none), from the seats the host shared last. */
    public static Observable<Integer> queryCurrentSeat(String clientId) {
        // A synchronous lookup wrapped in an Observable that emits once, immediately.
        return Observable.just(SanGuoSeatManager.getInstance().getTeam(clientId));
    }

    /** The tip everyone gets when a player fell and picks his soldier again. */
    public static String getPickMessage(SoldierPickMsg msg) {
        if (msg.player == null) {
            return "";
        }
        // The kingdom's name followed by the fallen player's gameName.
        return String.format("%s的%s阵亡了", getName(msg.team), msg.player.gameName);
    }
}
