/*
 * Response to room creation that carries the created Room; the ProGuard Keep annotations stop the
 * class and its members from being renamed or stripped.
 */
package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 创建房间
 *
 */
@Keep
@KeepClassMembers
public class CreateRoomRsp extends BaseRsp {
    public Room room;
}
