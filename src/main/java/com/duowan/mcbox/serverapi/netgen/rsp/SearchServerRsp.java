/*
 * Carries server search hits, the total found and the query time.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;

import java.util.List;

public class SearchServerRsp extends BaseRsp {
    public int numFound;
    public int qtime;
    public List<ServerSimpleInfo> servers;
}
