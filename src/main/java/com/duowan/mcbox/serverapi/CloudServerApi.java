/*
 * Three cloud-server requests through ServerApi.call, each returning a cold Observable that fails
 * on a non-200 code. They chain together: getFriendServerNumber reports how many servers are made
 * and still allowed, getUploadToken(0) gives the token and key for uploading a new map, and
 * createDomainServer names that uploaded map by its key.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.serverapi.netgen.rsp.CreateDomainServerRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.FriendServerNumberRsq;
import com.duowan.mcbox.serverapi.netgen.rsp.QiniuTokenInfo;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;

import rx.Observable;

/**
 * Creating friend servers in the cloud: how many the user may still make, a token to upload a map
 * and the creation itself; routes of domain.domainHandler, same rules as ServerApi.
 */
public class CloudServerApi {

    // domain.domainHandler.getServerNumber: servers made and still allowed
    public static Observable<FriendServerNumberRsq> getFriendServerNumber() {
        return ServerApi.call("domain.domainHandler.getServerNumber", new ParamsBuilder(), FriendServerNumberRsq.class);
    }

    // domain.domainHandler.getUploadToken: token and key to upload a map of server sid (0 = a new one)
    public static Observable<QiniuTokenInfo> getUploadToken(int sid) {
        return ServerApi.call("domain.domainHandler.getUploadToken", new ParamsBuilder().put("sid", sid),
                QiniuTokenInfo.class);
    }

    // domain.domainHandler.createDomainServer: a server on the map uploaded under key
    public static Observable<CreateDomainServerRsp> createDomainServer(String serverName, String key, long mversion,
                                                                      String gameVer) {
        // mversion goes as a long and gameVer as the caller's string. All four values are put into
        // the builder as given.
        return ServerApi.call("domain.domainHandler.createDomainServer", new ParamsBuilder()
                .put("serverName", serverName).put("key", key).put("mversion", mversion).put("gameVer", gameVer),
                CreateDomainServerRsp.class);
    }
}
