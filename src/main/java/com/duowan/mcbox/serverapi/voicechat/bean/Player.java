/*
 * Serializable snapshot of one player in a voice room: seat, identity, profile, mic state and seat
 * state. The constructor sets starting values, and copyFrom overwrites all seven instance fields
 * from another Player so an existing object can be updated in place.
 */
package com.duowan.mcbox.serverapi.voicechat.bean;

import java.io.Serializable;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房间玩家信息
 *
 */
@Keep
@KeepClassMembers
public class Player implements Serializable {
    public static final int SEAT_ID_HOST = 0; // seatId 0，固定是房主

    /**
     * 选手麦位状态
     */
    public static final int SEAT_STATUS_IDLE = 0; // 未被占用
    public static final int SEAT_STATUS_OCCUPIED = 1; // 被占用
    public static final int SEAT_STATUS_LOCKED = 2; // 座位被锁定

    /**
     * 魔盒用户id
     */
    public long boxId;
    /**
     * 用户在房间的编号，用户进入，就拿到了seatNo，中途退出，再次进入seatNo可能不同
     */
    public int seatId;
    public String nickName;
    public String avatarUrl;
    public int sex = 0; // 0-female,1-male
    /**
     * 选手麦状态。 0-closed,1-opened
     */
    public int micStatus;
    /**
     * 麦位状态
     * <p>0，未被占用</p><p>1，被占用</p><p>2，座位被锁定</p>
     */
    public int seatState;

    public Player() {
        // -1 differs from SEAT_ID_HOST (0), so a new Player is never mistaken for the host seat.
        seatId = -1;
        micStatus = 1;
        seatState = SEAT_STATUS_IDLE;
        boxId = 0;
    }

    /**
     * Any sex value other than 1, including codes outside 0 and 1, reads as not male.
     */
    public boolean isMale() {
        return sex == 1;
    }

    /**
     * Copies the string fields by reference; a null argument throws NullPointerException before
     * any field changes.
     */
    public void copyFrom(Player player) {
        seatId = player.seatId;
        boxId = player.boxId;
        nickName = player.nickName;
        avatarUrl = player.avatarUrl;
        sex = player.sex;
        micStatus = player.micStatus;
        seatState = player.seatState;
    }
}
