/*
 * Event reporting a room password switch through a single lockType flag.
 */
package com.duowan.zaltalix.core.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 设置房间密码事件
 *
 */
@Keep
@KeepClassMembers
public class VoiceChatSetRoomPasswordEvent {
    public int lockType; // 0关闭密码，1开启
}
