package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Requests about online servers over the game-logic server; same rules as ServerApi.
 */
public class ServerApi3 {

    // domain.domainHandler.rememberAccount: the account (uid, token) the player uses on server sid.
    // Returns false when no connection could carry the request, so the caller may try again.
    public static boolean rememberAccount(int sid, String uid, String token, Action1<BaseRsp> onSuccess,
                                          Action2<Integer, String> onError) {
        if (!PomeloClientManager.getInstance().isConnected()) {
            return false;
        }
        ServerApi.call("domain.domainHandler.rememberAccount", new ParamsBuilder().put("sid", sid)
                .put("uid", uid).put("token", token), BaseRsp.class, onSuccess, onError);
        return true;
    }
}
