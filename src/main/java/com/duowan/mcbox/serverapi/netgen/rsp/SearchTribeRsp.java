/*
 * Carries tribe search hits and the total number found.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;

import java.util.List;

public class SearchTribeRsp extends BaseRsp {
    public int numFound;
    public List<TribeInfo> tribes;
}
