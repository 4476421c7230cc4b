/*
 * Wraps the owner-certification route of ServerOwnerService and subscribes it on the io scheduler.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.zaltalix.core.retrofit.model.MasterAuthRes;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Applying to be certified as a server owner; the application then waits for review. Runs on the
 * io scheduler.
 */
public class MasterAuthApi {

    /**
     * Every argument goes unchanged as a form field of server/owner/certify. The token is the
     * caller's and is not read from AccountManager here.
     */
    public static Observable<MasterAuthRes> applyMasterAuth(String token, String host, int port, String authType,
                                                           String description, String contract, String nickName,
                                                           String imgUrl) {
        // A fresh ServerOwnerService is built for each application.
        return ServerOwnerService.create().applyMasterAuth(token, host, port, authType, description, contract,
                nickName, imgUrl).subscribeOn(Schedulers.io());
    }
}
