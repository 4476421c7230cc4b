/*
 * Event describing one interaction inside a room: who sent it, who receives it, and which action
 * by actionId.
 */
package com.duowan.zaltalix.core.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * @desc 房间内VIP选手互动
 */
@Keep
@KeepClassMembers
public class VoiceChatInteractiveEvent {
    public long senderUid;
    public String senderName;
    public long recvUid;
    public String recvName;
    public int actionId;
}
