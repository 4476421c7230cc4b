/*
 * Lists the maps of one mini-game type. The service is built per call, and the login token is read
 * from AccountManager at that moment and sent as a query parameter, so the answer can mark which
 * maps this user has bought.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The maps of a mini-game on the HTTP API, each with its file's address and MD5, its price and
 * whether the user has bought it. The host is the system property lobby.api.url, as for the other
 * HTTP clients. Requests run on the io scheduler.
 */
public class MapResourceApi {

    /**
     * Both values are query parameters of a GET on tinygame/maps.
     */
    interface MapService {
        @GET("tinygame/maps")
        Observable<TgMapResource> getMaps(@Query("type") int type, @Query("token") String token);
    }

    /**
     * The token is taken straight from AccountManager rather than through HttpApis.token(). When
     * it is null, Retrofit leaves the token parameter out, so the request is sent without any user
     * at all.
     */
    public static Observable<TgMapResource> getMaps(int type) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(MapService.class)
                .getMaps(type, AccountManager.getInstance().getToken())
                .subscribeOn(Schedulers.io());
    }
}
