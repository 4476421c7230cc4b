/*
 * Event announcing a user joining a room, with their uid and the profile fields shown for them.
 */
package com.duowan.zaltalix.core.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房间加入事件
 *
 */
@Keep
@KeepClassMembers
public class VoiceChatJoinRoomEvent {
    public long uid;
    public String nickName;
    public String avatarUrl;
    public int sex; // * 0女 1男 2外星人

}
