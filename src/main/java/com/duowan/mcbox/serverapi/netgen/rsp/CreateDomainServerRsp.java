/*
 * Response adding an int serverId to code and desc.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class CreateDomainServerRsp extends BaseRsp {
    public int serverId;
}
