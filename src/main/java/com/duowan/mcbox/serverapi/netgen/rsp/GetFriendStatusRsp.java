/*
 * Response carrying a FriendStatusInfo list, null until filled.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.FriendStatusInfo;

import java.util.List;

public class GetFriendStatusRsp extends BaseRsp {
    public List<FriendStatusInfo>data;
}
