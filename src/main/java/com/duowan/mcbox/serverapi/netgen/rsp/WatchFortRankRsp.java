/*
 * Response that wraps a list of WatchFortRankInfo entries in its data field.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.WatchFortRankInfo;

import java.util.List;

public class WatchFortRankRsp extends BaseRsp {
    public List<WatchFortRankInfo> data;

}
