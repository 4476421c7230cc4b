/*
 * Reports why a room join may fail: full, offline, locked, mismatched, unavailable or denied.
 * `match` starts as true.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class JoinRoomRsp extends BaseRsp{
    public boolean full;
    public boolean online;
    public boolean locked;
    public boolean match = true;
    /**
     * gameId镜像版本和p2pServer镜像版本不匹配导致不允许加入
     */
    public boolean available;
    public boolean deny;
}
