/*
 * Response adding a long uid and a key string, 0 and empty by default.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class EntryConnectorRsp extends BaseRsp {
    public long uid = 0;
    public String key = "";
}
