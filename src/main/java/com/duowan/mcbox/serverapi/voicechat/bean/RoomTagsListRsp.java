/*
 * Response carrying the available room tags as plain strings in data, with ProGuard annotations
 * keeping the names.
 */
package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房间标签列表
 *
 */
@Keep
@KeepClassMembers
public class RoomTagsListRsp extends BaseRsp {
    public List<String> data;
}
