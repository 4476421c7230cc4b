package com.duowan.zaltalix.core.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房间关闭事件
 *
 */
@Keep
@KeepClassMembers
public class VoiceChatRoomCloseEvent {
}
