/*
 * Wraps the domain handler's routes for friend servers, each through ServerApi.call, so every
 * method returns a cold Observable that sends only when subscribed and fails on a non-200 code.
 * The one piece of state is the listening flag: the first getMyDomainServers call registers a push
 * handler with the Pomelo client, and the flag keeps later calls from adding a second one. Pushes
 * named onDomainStatus are parsed into DomainStatusInfo and posted on the event bus as
 * DomainEvents.DomainStatusEvent.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.netgen.push.DomainStatusInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.DoMainServerInviteListRsq;
import com.duowan.mcbox.serverapi.netgen.rsp.GetMyDomainServersRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.PrepareDomainGameRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.StartDomainGameRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.SyncDomainRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;
import com.duowan.mconline.core.event.DomainEvents;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.google.gson.Gson;

import rx.Observable;

/**
 * Friend ("domain") servers over the game-logic server, one route each of domain.domainHandler;
 * same rules as ServerApi. A server is named by its id, sent as sid. The first list of the user's
 * servers also starts listening to the onDomainStatus push, which is posted as
 * DomainEvents.DomainStatusEvent.
 */
public class DomainServerApi {
    /**
     * Set once under the class lock and never cleared, so the push handler is added at most once
     * and stays registered.
     */
    private static boolean listening;

    // domain.domainHandler.getMyServers: the servers the user owns (names sent so members see them)
    public static Observable<GetMyDomainServersRsp> getMyDomainServers(String nickName, String avatarUrl) {
        // Called when the Observable is built, not when it is subscribed, so listening starts even
        // if the caller never subscribes.
        listenStatus();
        return ServerApi.call("domain.domainHandler.getMyServers", new ParamsBuilder().put("nickName", nickName)
                .put("avatarUrl", avatarUrl), GetMyDomainServersRsp.class);
    }

    // domain.domainHandler.getJoinedServers: the servers the user was invited to and joined
    public static Observable<GetMyDomainServersRsp> getJoinedDomainServers() {
        return ServerApi.call("domain.domainHandler.getJoinedServers", new ParamsBuilder(), GetMyDomainServersRsp.class);
    }

    // domain.domainHandler.getInviteList: the invitations the user has not answered
    public static Observable<DoMainServerInviteListRsq> getInviteList() {
        return ServerApi.call("domain.domainHandler.getInviteList", new ParamsBuilder(), DoMainServerInviteListRsq.class);
    }

    // domain.domainHandler.replyInvite: status 1 accepts, -1 refuses
    public static Observable<BaseRsp> replyInvite(int sid, int status) {
        return ServerApi.call("domain.domainHandler.replyInvite", new ParamsBuilder().put("sid", sid)
                .put("status", status), BaseRsp.class);
    }

    // domain.domainHandler.prepareDomainGame: status 1 running (data: where to join), 2 paused, 0 preparing
    public static Observable<PrepareDomainGameRsp> prepareDomainGame(int sid) {
        return ServerApi.call("domain.domainHandler.prepareDomainGame", new ParamsBuilder().put("sid", sid),
                PrepareDomainGameRsp.class);
    }

    // domain.domainHandler.startDomainGame: the user hosts the server's world; the relay address to host on
    public static Observable<StartDomainGameRsp> startDomainGame(int sid) {
        return ServerApi.call("domain.domainHandler.startDomainGame", new ParamsBuilder().put("sid", sid),
                StartDomainGameRsp.class);
    }

    // domain.domainHandler.syncDomain: where the server's latest map is, for a local copy of mversion
    public static Observable<SyncDomainRsp> syncDomain(int sid, long mversion) {
        // mversion is the map version the caller holds. commitMap sends a version together with
        // the key of the map it uploaded.
        return ServerApi.call("domain.domainHandler.syncDomain", new ParamsBuilder().put("sid", sid)
                .put("mversion", mversion), SyncDomainRsp.class);
    }

    // domain.domainHandler.commitMap: the map uploaded under key becomes the server's latest
    public static Observable<BaseRsp> commitMap(int sid, String key, long mversion) {
        return ServerApi.call("domain.domainHandler.commitMap", new ParamsBuilder().put("sid", sid)
                .put("key", key).put("mversion", mversion), BaseRsp.class);
    }

    // domain.domainHandler.setServerName
    public static Observable<BaseRsp> setServerName(int sid, String serverName) {
        return ServerApi.call("domain.domainHandler.setServerName", new ParamsBuilder().put("sid", sid)
                .put("serverName", serverName), BaseRsp.class);
    }

    // domain.domainHandler.removePlayer: the owner takes a member off the server
    public static Observable<BaseRsp> removePlayer(int sid, long boxId) {
        return ServerApi.call("domain.domainHandler.removePlayer", new ParamsBuilder().put("sid", sid)
                .put("boxId", boxId), BaseRsp.class);
    }

    private static synchronized void listenStatus() {
        // synchronized together with this check means two threads calling at once still register
        // only one handler.
        if (listening) {
            return;
        }
        listening = true;
        PomeloClientManager.getInstance().addPushHandler(new PomeloClientManager.StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                // Every push on the connection reaches this handler, but only onDomainStatus is
                // handled. Each message is parsed with a new Gson and posted from the thread that
                // delivered the push.
                if (method.equals("onDomainStatus")) {
                    EventBusHelper.post(new DomainEvents.DomainStatusEvent(new Gson().fromJson(msgBody, DomainStatusInfo.class)));
                }
            }
        });
    }
}
