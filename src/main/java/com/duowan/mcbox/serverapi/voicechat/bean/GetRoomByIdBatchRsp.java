/*
 * Response to a batch room lookup by id, holding the matching Room objects in rooms; ProGuard
 * annotations keep the names.
 */
package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 批量查询房间信息
 *
 */
@Keep
@KeepClassMembers
public class GetRoomByIdBatchRsp extends BaseRsp {
    public List<Room> rooms;
}
