/*
 * Asks the API's ipinfo endpoint through a Retrofit client that is built per call. The Observable
 * emits one IpInfo parsed by Gson, then completes, or errors on network or parse failure.
 */
package com.duowan.zaltalix.core.retrofit;

import com.duowan.zaltalix.core.retrofit.model.IpInfo;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Looks up the device's public address, its region and network provider, for the speed test
 * result. The host is the system property lobby.api.url, or the API host when it is not set.
 */
public class IpInfoClient {

    interface IpInfoApi {
        /**
         * This is a plain GET with no parameters, resolved against the base URL.
         */
        @GET("ipinfo")
        Observable<IpInfo> fetchIpInfo();
    }

    /**
     * Emits the address info once, off the main thread.
     */
    public static Observable<IpInfo> fetchIpInfo() {
        // A fresh client is built each time, so lobby.api.url is re-read on every lookup.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // The request starts only on subscription and runs on the io scheduler.
        return retrofit.create(IpInfoApi.class).fetchIpInfo().subscribeOn(Schedulers.io());
    }
}
