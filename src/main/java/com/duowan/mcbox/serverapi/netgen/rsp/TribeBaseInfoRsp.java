/*
 * Carries a tribe's base info plus the server bound to it. The bound server is given by its id,
 * its name and a list of snapshot strings.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;

import java.util.List;

public class TribeBaseInfoRsp extends BaseRsp{
    public TribeInfo group = null;
    public BindServer bindServer;

    /**
     * Describes the server bound to the tribe. `snapshots` is a list of strings.
     */
    public static class BindServer {
        public List<String> snapshots;
        public int serverId;
        public String serverName;
    }
}
