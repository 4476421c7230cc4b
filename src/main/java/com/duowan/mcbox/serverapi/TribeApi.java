package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;

import rx.Observable;

/**
 * Tribe requests over the game-logic server; same rules as ServerApi.
 */
public class TribeApi {

    // tribe.tribeHandler.applyJoinTribe: asks to join tribeId under the player's name and avatar
    public static Observable<BaseRsp> applyJoinTribe(long tribeId, String nickName, String avatarUrl) {
        return ServerApi.call("tribe.tribeHandler.applyJoinTribe", new ParamsBuilder().put("tribeId", tribeId)
                .put("nickName", nickName).put("avatarUrl", avatarUrl), BaseRsp.class);
    }
}
