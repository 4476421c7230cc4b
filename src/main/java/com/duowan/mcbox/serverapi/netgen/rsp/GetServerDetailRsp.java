/*
 * Carries one server's detail plus whether the current user has collected it.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.ServerDetailInfo;

public class GetServerDetailRsp extends BaseRsp {
    public ServerDetailInfo server;
    public boolean collected;
}
