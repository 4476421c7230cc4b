/*
 * Holds the chosen server, the host reply and the world in static fields for the whole process,
 * without locking. Order matters: setServer must come first, because it clears hostInfo and world.
 * Values set through setHostInfo or setWorld before it would be wiped.
 */
package com.duowan.mconline.core.domain;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.serverapi.netgen.rsp.GetMyDomainServersRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.StartDomainGameRsp;

/**
 * The friend server the user is opening now: the server, and once the user hosts it, the relay
 * address the server gave and the world the game runs.
 */
public class DomainServerHolder {
    private static GetMyDomainServersRsp.DataBean server;
    private static StartDomainGameRsp hostInfo;
    private static WorldItem world;

    public static void setServer(GetMyDomainServersRsp.DataBean bean) {
        server = bean;
        // Choosing a new server drops the previous server's relay reply and world, so they don't
        // carry over to it.
        hostInfo = null;
        world = null;
    }

    public static GetMyDomainServersRsp.DataBean getServer() {
        return server;
    }

    public static void setHostInfo(StartDomainGameRsp info) {
        hostInfo = info;
    }

    public static StartDomainGameRsp getHostInfo() {
        return hostInfo;
    }

    public static void setWorld(WorldItem item) {
        world = item;
    }

    public static WorldItem getWorld() {
        return world;
    }
}
