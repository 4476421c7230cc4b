/*
 * Event announcing a player kicked from a room, with their identity, seatId, sex and sn.
 */
package com.duowan.zaltalix.core.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 选手被踢
 *
 */
@Keep
@KeepClassMembers
public class VoiceChatKickOutEvent {
    public long uid;
    public String nickName;
    public int seatId;
    public int sex;
    public int sn;
}
