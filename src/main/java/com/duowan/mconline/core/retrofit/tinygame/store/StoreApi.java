/*
 * Works like the lobby store client: every call builds its own Retrofit client on lobby.api.url
 * and returns a cold Observable that sends its GET on subscription, again on each new
 * subscription, and runs on an io thread. gameType selects the mini-game in every request. Only
 * getProps carries the account token, and it reads the token when getProps is called.
 */
package com.duowan.mconline.core.retrofit.tinygame.store;

import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.Category;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.CommodityList;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GamePropRes;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The store of a mini-game on the HTTP API: its categories, the goods of a category, and the
 * user's props (each good's price, and how many of it the user holds). The host is the system
 * property lobby.api.url, as for the other HTTP clients. Requests run on the io scheduler.
 */
public class StoreApi {

    /**
     * Paths are relative to the base URL, and Gson maps each JSON answer onto the declared bean.
     */
    interface StoreService {
        @GET("tinygame/store/categories")
        Observable<Category> getCategories(@Query("type") int gameType);

        /**
         * The category is sent as a text query value, exactly as given.
         */
        @GET("tinygame/store/commodities")
        Observable<CommodityList> getCommodities(@Query("type") int gameType, @Query("category") String category);

        @GET("tinygame/store/props")
        Observable<GamePropRes> getProps(@Query("type") int gameType, @Query("token") String token);
    }

    /**
     * A fresh client for each request, so the current value of lobby.api.url is always the one
     * used.
     */
    private static StoreService createApi() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(StoreService.class);
    }

    public static Observable<Category> getCategories(int gameType) {
        return createApi().getCategories(gameType).subscribeOn(Schedulers.io());
    }

    public static Observable<CommodityList> getCommodities(int gameType, String category) {
        return createApi().getCommodities(gameType, category).subscribeOn(Schedulers.io());
    }

    public static Observable<GamePropRes> getProps(int gameType) {
        return createApi().getProps(gameType, AccountManager.getInstance().getToken()).subscribeOn(Schedulers.io());
    }
}
