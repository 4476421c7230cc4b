/*
 * Carries the UDP address, port and heartbeat interval for starting a domain game.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class StartDomainGameRsp extends BaseRsp {

    public String udpIp = "";
    public int udpPort = 0;
    public int heartbeatInterval;
}
