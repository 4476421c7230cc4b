/*
 * Declares a single route of the download service. No base URL or adapters are set here: whoever
 * builds the proxy picks the host and must add an RxJava call adapter for the Observable return
 * type.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.zaltalix.core.retrofit.model.NetcraftUrlModel;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The download service's address and checksum of an app's latest package (app "mcboxol" is the
 * Netcraft box).
 */
public interface NetcraftApi {
    /**
     * The app name goes as the query parameter app, for example "mcboxol".
     */
    @GET("api/download/url")
    Observable<NetcraftUrlModel> getDownloadUrl(@Query("app") String app);
}
