/*
 * Reports the full, online and match flags for a server join attempt.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class JoinServerRsp extends BaseRsp {
    public boolean full;
    public boolean online;
    public boolean match;
}
