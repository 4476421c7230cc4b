/*
 * Sends the mini-game skills request through ServerApi.call and returns the unsubscribed
 * Observable. Nothing is sent until the caller subscribes.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.serverapi.netgen.rsp.TinyGameSkillsRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;

import rx.Observable;

/**
 * Mini-game requests over the game-logic server; same rules as ServerApi.
 */
public class TinyGameApi {

    // lobby.miniGameHandler.getTinyGameSkills: the skills the player owns in mini-game gameId
    public static Observable<TinyGameSkillsRsp> getTinyGameSkills(int gameId) {
        return ServerApi.call("lobby.miniGameHandler.getTinyGameSkills", new ParamsBuilder().put("gameId", gameId),
                TinyGameSkillsRsp.class);
    }
}
