/*
 * Response adding a name and an icon string, both null by default.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class GetIMTribeInfoRsp extends BaseRsp {
    public String name, icon;
}
