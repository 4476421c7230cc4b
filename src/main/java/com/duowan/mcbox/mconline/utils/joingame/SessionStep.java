/*
 * Needs the host info from ServerStep and the world from DomainFileStep, both read from
 * DomainServerHolder without null checks. It sets the server as the current room and starts the
 * game for maxPlayers. It then hosts the world on the host info's UDP address and port, passing
 * the same maxPlayers again.
 */
package com.duowan.mcbox.mconline.utils.joingame;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.netgen.rsp.StartDomainGameRsp;
import com.duowan.mconline.core.b.ServerInfoHolder;
import com.duowan.mconline.core.domain.DomainServerHolder;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.zaltalix.core.chain.ChainStep;

/**
 * Opens the friend server's world in the game as its host, on the relay address the server gave
 * and for the server's number of players.
 */
public class SessionStep extends ChainStep {
    private final BaseActivity activity;

    public SessionStep(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        StartDomainGameRsp host = DomainServerHolder.getHostInfo();
        ServerInfoHolder.setServerRoom(DomainServerHolder.getServer());
        McGameAgent.getInstance().startGame(DomainServerHolder.getServer().maxPlayers);
        McGameAgent.getInstance().hostWorld(DomainServerHolder.getWorld(), host.udpIp, host.udpPort,
                DomainServerHolder.getServer().maxPlayers);
        next();
    }
}
