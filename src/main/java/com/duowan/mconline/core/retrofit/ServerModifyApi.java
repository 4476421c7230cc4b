/*
 * Sends a change to an owner's server through ServerOwnerService, reusing ServerManageApi.toForm
 * so that the fields match those of a new application.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.zaltalix.core.model.ApplyServerInfoManager;
import com.duowan.zaltalix.core.retrofit.model.BaseRes;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Sends a change of an owner's server (the form of ApplyServerInfoManager) for review. Runs on the
 * io scheduler.
 */
public class ServerModifyApi {

    public static Observable<BaseRes> modifyServer(ApplyServerInfoManager form) {
        // The form is flattened when the call is made; any null String field makes Retrofit reject
        // the map.
        return ServerOwnerService.create().modifyServer(ServerManageApi.toForm(form)).subscribeOn(Schedulers.io());
    }
}
