/*
 * Collects the int and String constants the app shares: page indexes, join sources, domain status,
 * room scope, VIP levels and types, and player types. Four IntDef annotations group some of these
 * ints so lint can check parameters. Their SOURCE retention means nothing is checked at runtime.
 */
package com.duowan.zaltalix.core.model;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {
    /**
     * The PVP winner count and stop time share the default value 10, with no unit stated.
     */
    public static final int DEFAULT_PVP_WINNER_CNT = 10;
    public static final int DEFAULT_PVP_STOP_TIME = 10;
    /**
     * Page indexes start at 1, so 0 is not a valid page index among these.
     */
    public static final int PAGE_GAME_LIST_FRAGMENT_INDEX = 1;
    public static final int PAGE_TINY_GAME_FRAGMENT_INDEX = 2;
    public static final int PAGE_FRIEND_SERVER_FRAGMENT_INDEX = 3;
    public static final int PAGE_SERVER_ONLINE_FRAGMENT_INDEX = 4;
    public static final int PAGE_MY_GAME_HUB_ACTIVITY_INDEX = 5;

    public static final String MAP_INFO_FILE_NAME = "map_info";
    public static final String MAP_RANDOM_RESPAWN_POINT = "map_random_respawn_point";

    /**
     * FROM and DOMAIN_STATUS values have no IntDef, so lint does not check where they are passed.
     */
    public static final int FROM_FRIEND = 1;
    public static final int FROM_NORMAL = 2;
    public static final int FROM_FAST = 3;
    public static final int FROM_INVITE = 4;
    public static final int FROM_TINY_GAME_FAST = 5;

    public static final int DOMAIN_STATUS_GAMING = 1;
    public static final int DOMAIN_STATUS_IDLE = 2;
    public static final int DOMAIN_STATUS_EXIT = 3;


    public static final int ROOM_SCOPE_ALL = 1;
    public static final int ROOM_SCOPE_FRIEND = 2;
    public static final int ROOM_SCOPE_LOGIN_PLAYER = 3;
    public static final int ROOM_SCOPE_TRIBES = 4;

    /**
     * VIP_LEVEL_PRO is 10, not 4, so code comparing levels numerically treats it as above THREE.
     */
    public static final int VIP_LEVEL_NONE = 0;
    public static final int VIP_LEVEL_ONE = 1;
    public static final int VIP_LEVEL_TWO = 2;
    public static final int VIP_LEVEL_THREE = 3;
    public static final int VIP_LEVEL_PRO = 10;

    /**
     * USER_EXPIRED_VIP is a separate value, so a check for value USER_VIP does not match an
     * expired VIP.
     */
    public static final int USER_NORMAL = 0;
    public static final int USER_VIP = 1;
    public static final int USER_EXPIRED_VIP = 2;

    /**
     * Player types start at 0, unlike the room scopes and join sources, which start at 1.
     */
    public static final int PLAYER_TYPE_NORMAL_HOST = 0;
    public static final int PLAYER_TYPE_NORMAL_PLAYER = 1;
    public static final int PLAYER_TYPE_SERVER_ONLINE_PLAYER = 2;
    public static final int PLAYER_TYPE_DOMAIN_HOST = 3;
    public static final int PLAYER_TYPE_DOMAIN_PLAYER = 4;

    /**
     * WhereJoinRoom is built from the PLAYER_TYPE values, not the FROM values.
     */
    @IntDef({PLAYER_TYPE_NORMAL_HOST, PLAYER_TYPE_NORMAL_PLAYER, PLAYER_TYPE_SERVER_ONLINE_PLAYER, PLAYER_TYPE_DOMAIN_HOST, PLAYER_TYPE_DOMAIN_PLAYER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WhereJoinRoom {
    }

    /**
     * RoomScope covers values 1 to 4.
     */
    @IntDef({ROOM_SCOPE_ALL, ROOM_SCOPE_FRIEND, ROOM_SCOPE_LOGIN_PLAYER, ROOM_SCOPE_TRIBES})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RoomScope {
    }

    /**
     * VipLevel lists exactly 0, 1, 2, 3 and 10, so lint flags 4 to 9.
     */
    @IntDef({VIP_LEVEL_NONE, VIP_LEVEL_ONE, VIP_LEVEL_TWO, VIP_LEVEL_THREE, VIP_LEVEL_PRO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VipLevel {
    }

    /**
     * VipType covers the three USER values, 0 to 2.
     */
    @IntDef({USER_NORMAL, USER_VIP, USER_EXPIRED_VIP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VipType {
    }

}
