/*
 * Response to joining a room that carries the joined Room, plus a named error code for a caller
 * who is already in the room.
 */
package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 加入房间
 *
 */
@Keep
@KeepClassMembers
public class JoinRoomRsp extends BaseRsp {
    public static final int ERROR_CODE_700 = 700; // 已经在房间

    public Room room;
}
