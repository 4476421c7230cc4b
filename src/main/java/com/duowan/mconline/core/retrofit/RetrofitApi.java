package com.duowan.mconline.core.retrofit;

import com.duowan.zaltalix.core.retrofit.model.UserServerInfoRes;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The state of the server owner that the token belongs to (see ServerManageApi). Runs on the io
 * scheduler.
 */
public class RetrofitApi {

    public static Observable<UserServerInfoRes> getUserServerInfo(String token) {
        return ServerOwnerService.create().getUserServerInfo(null, token).subscribeOn(Schedulers.io());
    }
}
