/*
 * Carries a domain game's preparation status plus its server entry, reusing
 * `GetMyDomainServersRsp.DataBean`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class PrepareDomainGameRsp extends BaseRsp {

    //0-准备中,1-可加入,2-暂停
	public int status;
	public GetMyDomainServersRsp.DataBean data;
}
