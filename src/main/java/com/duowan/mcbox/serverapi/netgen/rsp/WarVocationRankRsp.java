/*
 * Response that wraps a list of WarVocationRankInfo entries; the list stays null until it is
 * assigned.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.WarVocationRankInfo;

import java.util.List;

public class WarVocationRankRsp extends BaseRsp {
    public List<WarVocationRankInfo> data;
}
