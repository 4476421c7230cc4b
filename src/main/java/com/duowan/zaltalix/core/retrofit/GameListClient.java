/*
 * Queries the API's room list. Each call builds a fresh Retrofit client and returns a cold
 * Observable. Its request runs on the io scheduler once subscribed, and it emits one GameListRsp.
 */
package com.duowan.zaltalix.core.retrofit;

import com.duowan.mcbox.serverapi.netgen.GameListRsp;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Fetches the open rooms over the HTTP API, for a player who is not logged in to the game-logic
 * server yet. The host is the system property lobby.api.url, or the API host when it is not set.
 */
public class GameListClient {

    interface GameListApi {
        @GET("game/list")
        Observable<GameListRsp> fetchGameList(@Query("gameMode") int gameMode, @Query("gameVer") String gameVer,
                                              @Query("netType") int netType);
    }

    /**
     * The rooms of a map type (0 = all) and game version ("" = all), newest first.
     */
    public static Observable<GameListRsp> fetchGameList(int gameMode, String gameVer, int netType) {
        // The property is read on every call, so a change applies to the next request. A base URL
        // with a path must end in "/", or build() throws.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Subscribing starts the request on an io thread. Unsubscribing before the answer cancels
        // the call.
        return retrofit.create(GameListApi.class).fetchGameList(gameMode, gameVer, netType).subscribeOn(Schedulers.io());
    }
}
