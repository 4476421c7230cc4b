/*
 * Asks the HTTP API for the user's city. Each call to getCity builds its own Retrofit instance
 * with Gson and RxJava adapters and returns a cold observable that runs on the io scheduler.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mcbox.serverapi.netgen.rsp.GetCityRsp;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The city the user is in, as the HTTP API locates the device (code 0 when it knows). The host is
 * the system property lobby.api.url, or the API host when it is not set.
 */
public class CityApi {

    /**
     * The path is relative to the base URL, and no query or token is sent, so the server decides
     * the city from the request itself.
     */
    interface CityService {
        @GET("city")
        Observable<GetCityRsp> getCity();
    }

    /** Emits the answer once, off the main thread. */
    public static Observable<GetCityRsp> getCity() {
        // Retrofit requires a base URL that ends in "/" whenever it has a path, so a property
        // value such as ".../api" would make build() throw.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(CityService.class).getCity().subscribeOn(Schedulers.io());
    }
}
