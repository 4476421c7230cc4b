/*
 * Two domain-handler requests for the server the player is in: a player list returned as a cold
 * Observable, and a microphone report sent through the callback form.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GamePlayersInfoRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;

import rx.Observable;

/**
 * Requests about the online server (host server) the player is in, over the game-logic server:
 * its players and the player's microphone. Same rules as ServerApi.
 */
public class HostServerApi {

    // domain.domainHandler.playerList: the players in server sid
    public static Observable<GamePlayersInfoRsp> getGamePlayers(int sid) {
        return ServerApi.call("domain.domainHandler.playerList", new ParamsBuilder().put("sid", sid),
                GamePlayersInfoRsp.class);
    }

    // domain.domainHandler.reportMicState: 1 open, 0 closed; sent at once, the answer is dropped
    public static void reportMicState(int isOpen, int sid, String mc) {
        // The callback form subscribes at once, so the report goes out now. With both callbacks
        // null, success or failure is dropped unseen.
        ServerApi.call("domain.domainHandler.reportMicState", new ParamsBuilder().put("micStatus", isOpen)
                .put("sid", sid).put("mc", mc), BaseRsp.class, null, null);
    }
}
