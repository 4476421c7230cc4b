/*
 * Event for the host setting a player's mic, giving the uid, seat, new status and sn.
 */
package com.duowan.zaltalix.core.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房主设置用户麦事件
 *
 */
@Keep
@KeepClassMembers
public class VoiceChatSetPlayerMicStatusEvent {
    public long uid;
    public int status;
    public int seatId;
    public int sn;
}
