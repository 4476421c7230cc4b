/*
 * Response carrying the room list as Room objects; the ProGuard Keep annotations keep class and
 * member names.
 */
package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房间列表
 *
 */
@Keep
@KeepClassMembers
public class RoomListRsp extends BaseRsp {
    public List<Room> rooms;
}
