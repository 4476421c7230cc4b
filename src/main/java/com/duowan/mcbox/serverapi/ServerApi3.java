/*
 * Wraps each request of the server.serverHandler routes (search, lists, collection, detail,
 * rating, joining, player count) and one domain.domainHandler route as a single ServerApi.call
 * with a JSON body built by ParamsBuilder. Most methods return the Observable as is, so nothing is
 * sent until the caller subscribes and the caller picks the threads. The searchServers overload
 * and rememberAccount take callbacks instead. rememberAccount alone checks the shared
 * PomeloClientManager connection before it sends.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerDetailRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerListRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerMarkRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerPlayerNumRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.JoinServerRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.SearchServerRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Requests about online (public) servers over the game-logic server, one route each of
 * server.serverHandler; same rules as ServerApi (an answer whose code is not 200 ends the stream
 * with a NetErrorException). A server is named by its id, sent as sid.
 */
public class ServerApi3 {

    // server.serverHandler.searchServers: a page of 10 servers whose name matches keyword, from offset on
    public static Observable<SearchServerRsp> searchServers(String keyword, int offset) {
        // The page size is fixed at 10, so offset counts servers already shown. Pages start at
        // offsets 0, 10, 20; a page with fewer than 10 servers is the last one.
        return ServerApi.call("server.serverHandler.searchServers", new ParamsBuilder().put("keyword", keyword)
                .put("offset", offset).put("size", 10), SearchServerRsp.class);
    }

    /** The callback form, answered on the main thread; unsubscribing drops the answer. */
    public static Subscription searchServers(String keyword, int offset, Action1<SearchServerRsp> onSuccess,
                                             Action2<Integer, String> onError) {
        // Only delivery moves to the main thread. Any error, including an answer whose code is not
        // 200, is turned by ApiErrorParser.getErrorCode into an int code and passed with the
        // exception message, which can be null.
        return searchServers(keyword, offset).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, e -> onError.call(ApiErrorParser.getErrorCode(e), e.getMessage()));
    }

    // server.serverHandler.getServerList: the servers of a game version and a tag id ("" = any)
    public static Observable<GetServerListRsp> getServerList(String gameVer, String tag) {
        // Shares its route with the ids overload below; the server tells the two apart only by
        // which keys the body carries.
        return ServerApi.call("server.serverHandler.getServerList", new ParamsBuilder().put("gameVer", gameVer)
                .put("tag", tag), GetServerListRsp.class);
    }

    // server.serverHandler.getServerList: the servers of the given ids, comma-separated
    public static Observable<GetServerListRsp> getServerList(String ids) {
        // A list such as "12,15" is sent as one string; this method does not check or split it.
        return ServerApi.call("server.serverHandler.getServerList", new ParamsBuilder().put("ids", ids),
                GetServerListRsp.class);
    }

    // server.serverHandler.getCollectedServers: a page of the servers the user collected, newest first
    public static Observable<GetServerListRsp> getCollectedServers(int offset, int size) {
        // Unlike searchServers, the caller chooses the page size; the next page starts at offset +
        // size.
        return ServerApi.call("server.serverHandler.getCollectedServers", new ParamsBuilder().put("offset", offset)
                .put("size", size), GetServerListRsp.class);
    }

    // server.serverHandler.getServerDetail: the server and whether the user collected it
    public static Observable<GetServerDetailRsp> getServerDetail(int sid) {
        return ServerApi.call("server.serverHandler.getServerDetail", new ParamsBuilder().put("sid", sid),
                GetServerDetailRsp.class);
    }

    // server.serverHandler.collectServer: action 1 collects, 0 drops it from the collection
    public static Observable<BaseRsp> collectServer(int sid, int action) {
        // action is sent as given; only 1 and 0 have a stated meaning, and nothing here checks
        // that.
        return ServerApi.call("server.serverHandler.collectServer", new ParamsBuilder().put("sid", sid)
                .put("action", action), BaseRsp.class);
    }

    // server.serverHandler.getServerMark: whether the user has played the server, and the score given
    public static Observable<GetServerMarkRsp> getServerMark(int sid) {
        return ServerApi.call("server.serverHandler.getServerMark", new ParamsBuilder().put("sid", sid),
                GetServerMarkRsp.class);
    }

    // server.serverHandler.evaluateServer: score 1 to 5; 3000 when the user may not rate it
    public static Observable<BaseRsp> evaluateServer(int sid, int score) {
        // The score is not range-checked here. Because the 3000 answer is not 200, it ends the
        // stream as an error and never reaches onNext.
        return ServerApi.call("server.serverHandler.evaluateServer", new ParamsBuilder().put("sid", sid)
                .put("score", score), BaseRsp.class);
    }

    // server.serverHandler.joinServer: whether the server is online, matches the game version and has room
    public static Observable<JoinServerRsp> joinServer(int sid, String gameVer) {
        return ServerApi.call("server.serverHandler.joinServer", new ParamsBuilder().put("sid", sid)
                .put("gameVer", gameVer), JoinServerRsp.class);
    }

    // server.serverHandler.getPlayerNum: players on the server now, below 0 when it is offline
    public static Observable<GetServerPlayerNumRsp> getPlayerNum(int sid) {
        // A negative count means offline, so test it before showing it as a number of players.
        return ServerApi.call("server.serverHandler.getPlayerNum", new ParamsBuilder().put("sid", sid),
                GetServerPlayerNumRsp.class);
    }

    // domain.domainHandler.rememberAccount: the account (uid, token) the player uses on server sid.
    // Returns false when no connection could carry the request, so the caller may try again.
    public static boolean rememberAccount(int sid, String uid, String token, Action1<BaseRsp> onSuccess,
                                          Action2<Integer, String> onError) {
        // Without a connection nothing is sent and no callback runs. The false return is the
        // caller's only signal.
        if (!PomeloClientManager.getInstance().isConnected()) {
            return false;
        }
        // Whatever this call returns is dropped, so the caller cannot cancel it and must accept
        // that the callbacks can still fire later.
        ServerApi.call("domain.domainHandler.rememberAccount", new ParamsBuilder().put("sid", sid)
                .put("uid", uid).put("token", token), BaseRsp.class, onSuccess, onError);
        // True means only that the request was handed over. Success or failure arrives later
        // through onSuccess or onError.
        return true;
    }
}
