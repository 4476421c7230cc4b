/*
 * Builds a Retrofit client on each call to getGameDetail and asks adgame/detail, with the banner
 * id as the query. The request is sent on subscribe, on the io scheduler, and Gson reads the JSON
 * answer into AdGameDetailRsq.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mcbox.serverapi.netgen.rsp.AdGameDetailRsq;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The promoted games of the HTTP API, by the id of the banner that shows them. The host is the
 * system property lobby.api.url, as for the other HTTP clients. Requests run on the io scheduler.
 */
public class AdGameApi {

    interface AdGameService {
        @GET("adgame/detail")
        Observable<AdGameDetailRsq> getGameDetail(@Query("bannerId") int bannerId);
    }

    /**
     * Nothing is cached: each call builds a new client and sends a new request.
     */
    public static Observable<AdGameDetailRsq> getGameDetail(int bannerId) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(AdGameService.class)
                .getGameDetail(bannerId)
                .subscribeOn(Schedulers.io());
    }
}
