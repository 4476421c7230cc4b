/*
 * Carries tribe members in `data` plus a `lastSyncTime` for later incremental syncs.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeMember;

import java.util.List;

public class TribeMemberListRsp extends BaseRsp {
    public List<TribeMember> data;
    public long lastSyncTime;
}
