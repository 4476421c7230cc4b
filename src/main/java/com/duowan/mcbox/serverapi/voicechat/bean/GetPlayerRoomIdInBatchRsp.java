/*
 * Response to a batch query of whether players are in a room, holding one roomId and boxId pair;
 * ProGuard annotations keep the field names intact.
 */
package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 批量查询选手是否在房间
 *
 */
@Keep
@KeepClassMembers
public class GetPlayerRoomIdInBatchRsp extends BaseRsp {
    public long roomId;
    /**
     * boxId is a String here, unlike the long boxId in Player, so the two need converting before
     * they are compared.
     */
    public String boxId;
}
