/*
 * Response giving a host, port and key, empty or 0 until set.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class EntryGateRsp extends BaseRsp {
    public String host = "";
    public int port = 0;
    public String key = "";
}
