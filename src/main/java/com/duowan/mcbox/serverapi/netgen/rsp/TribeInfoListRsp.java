/*
 * Carries tribes in `data` plus the sync time to send on the next incremental request.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;

import java.util.List;

public class TribeInfoListRsp extends BaseRsp {
    public List<TribeInfo> data;
    public long lastSyncTime;
}
