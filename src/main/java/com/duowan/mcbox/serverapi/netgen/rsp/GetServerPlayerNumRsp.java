/*
 * Carries a single count of players on a server.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class GetServerPlayerNumRsp extends BaseRsp {

    public int cnt;
}
