/*
 * Carries a list of brief server entries returned by a server-list request.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;

import java.util.List;

public class GetServerListRsp extends BaseRsp {


    public List<ServerSimpleInfo> servers;
}
