/*
 * Leaderboard reads over Retrofit, with RxJava call adapters and Gson parsing, separate from the
 * Pomelo-based APIs. Each public method builds a fresh client, so the base URL property is read
 * anew on every request.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.serverapi.netgen.rsp.GameRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.PersonalGameRankRsp;
import com.duowan.mconline.core.account.AccountManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * A mini-game's leaderboard on the HTTP API: one page of it, and the user's own row. rankType 1
 * is the week's board, 2 the month's; gameType is the game's room mode. The host is the system
 * property lobby.api.url, as for the other HTTP clients. Requests run on the io scheduler.
 */
public class GameRankApi {

    interface RankService {
        @GET("rank/list")
        Observable<GameRankRsp> getGameRank(@Query("rankType") int rankType, @Query("type") int gameType,
                                            @Query("offset") int offset, @Query("size") int size);

        @GET("rank/mine")
        Observable<PersonalGameRankRsp> getMyGameRank(@Query("rankType") int rankType, @Query("type") int gameType,
                                                      @Query("uid") long uid);
    }

    private static RankService createApi() {
        // A new Retrofit and service are built per call and nothing is cached, so a change to
        // lobby.api.url takes effect on the next request. Retrofit requires the base URL to end in
        // "/" for the relative paths rank/list and rank/mine to resolve under it.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(RankService.class);
    }

    public static Observable<GameRankRsp> getGameRank(int rankType, int gameType, int offset, int size) {
        // subscribeOn moves the HTTP call off the caller's thread. Without an observeOn, results
        // also arrive on an io thread, so UI callers must switch threads themselves.
        return createApi().getGameRank(rankType, gameType, offset, size).subscribeOn(Schedulers.io());
    }

    public static Observable<PersonalGameRankRsp> getMyGameRank(int rankType, int gameType) {
        // The user id is read when this method is called, not at subscription, so an account
        // switch in between still queries the old id.
        return createApi().getMyGameRank(rankType, gameType, AccountManager.getInstance().getUserId())
                .subscribeOn(Schedulers.io());
    }
}
