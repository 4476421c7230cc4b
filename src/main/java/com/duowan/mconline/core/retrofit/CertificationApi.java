/*
 * Asks ServerOwnerService for the certification with the given token and moves the subscription to
 * the io scheduler; callers choose the thread the result arrives on.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mcbox.serverapi.netgen.AuthCertificationRsp;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The owner certification the token's user applied for last, to apply again from it. Runs on the
 * io scheduler.
 */
public class CertificationApi {

    public static Observable<AuthCertificationRsp> getCertification(String token) {
        return ServerOwnerService.create().getCertification(token).subscribeOn(Schedulers.io());
    }
}
