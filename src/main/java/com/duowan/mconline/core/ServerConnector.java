/*
 * Hands a server's name, id, host and port to McGameAgent to start the game against that server.
 */
package com.duowan.mconline.core;

import com.duowan.mcbox.serverapi.netgen.bean.ServerDetailInfo;
import com.duowan.zaltalix.core.McGameAgent;

/**
 * Takes the player into an online server: the game core opens a local endpoint towards the
 * server's address, the game's server list gets that endpoint under the server's name, and the
 * game starts with the overlay.
 */
public class ServerConnector {
    private static final ServerConnector instance = new ServerConnector();

    public static ServerConnector getInstance() {
        return instance;
    }

    public boolean connect(ServerDetailInfo server) {
        // McGameAgent's answer is returned unchanged, so a false from startExternalServer reaches
        // the caller.
        return McGameAgent.getInstance().startExternalServer(server.name, server.id, server.host, server.port);
    }
}
