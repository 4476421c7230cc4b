/*
 * Withdraws a server change through ServerOwnerService, with the result subscribed on the io
 * scheduler.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.zaltalix.core.retrofit.model.UndoServerModifyRes;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Withdraws the change of a server that is under review; the answer holds the server as it stands.
 * Runs on the io scheduler.
 */
public class UndoServerModifyApi {

    /**
     * The token and serverId go unchanged as form fields of server/owner/undo.
     */
    public static Observable<UndoServerModifyRes> undoModify(String token, int serverId) {
        return ServerOwnerService.create().undoModify(token, serverId).subscribeOn(Schedulers.io());
    }
}
