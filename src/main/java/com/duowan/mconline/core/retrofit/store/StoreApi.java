/*
 * Each public method builds a fresh Retrofit client from the lobby.api.url property, calls one
 * StoreService endpoint and returns its cold Observable, so nothing is sent until a subscriber
 * arrives and each subscription sends the request again. The calls that take a token read the
 * current one from AccountManager when the method is called, not when it is subscribed. Results
 * arrive on an io thread, so a caller that touches views must move them to the main thread itself.
 */
package com.duowan.mconline.core.retrofit.store;

import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.store.bean.Category;
import com.duowan.mconline.core.retrofit.store.bean.ExchangeRequest;
import com.duowan.mconline.core.retrofit.store.bean.Gifts;
import com.duowan.mconline.core.retrofit.store.bean.Products;
import com.duowan.zaltalix.core.retrofit.model.BaseRes;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The store of the HTTP API (host: system property lobby.api.url, as for the other HTTP clients):
 * the gifts on sale, the products (gifts, role skins) the user owns, the charm store's categories,
 * the goods of a category with what the user owns of them, and the exchange of charm for a good.
 * Requests run on the io scheduler.
 */
public class StoreApi {

    /**
     * Retrofit turns each annotated method into a request on the base URL, and Gson maps the JSON
     * answer onto the declared bean.
     */
    interface StoreService {
        @GET("store/gifts")
        Observable<Gifts> gifts();

        @GET("store/products")
        Observable<Products> products(@Query("token") String token);

        @GET("store/categories")
        Observable<Category> getCategory();

        @GET("store/products")
        Observable<Products> getProducts(@Query("categoryId") int categoryId, @Query("token") String token);

        /**
         * Sent as a form-encoded POST body, not as query parameters; the good's name is not among
         * the fields sent.
         */
        @FormUrlEncoded
        @POST("store/exchange")
        Observable<BaseRes> exchange(@Field("token") String token, @Field("id") int id, @Field("feeType") int feeType,
                                     @Field("duration") int duration, @Field("charmPrice") int charmPrice);
    }

    /**
     * Built anew on every call, so a change to lobby.api.url takes effect on the next request; the
     * fallback host applies only when the property is unset.
     */
    private static StoreService createApi() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(StoreService.class);
    }

    public static Observable<Gifts> getGifts() {
        return createApi().gifts().subscribeOn(Schedulers.io());
    }

    public static Observable<Products> getProducts() {
        // Retrofit leaves out a query parameter whose value is null, so a missing token is sent as
        // an empty token= instead.
        String token = AccountManager.getInstance().getToken();
        return createApi().products(token == null ? "" : token).subscribeOn(Schedulers.io());
    }

    public static Observable<Category> getCategory() {
        return createApi().getCategory().subscribeOn(Schedulers.io());
    }

    public static Observable<Products> getProducts(int categoryId) {
        return createApi().getProducts(categoryId, AccountManager.getInstance().getToken()).subscribeOn(Schedulers.io());
    }

    /** Pays the good's charm price; the answer's code is 200 when it is the user's. */
    public static Observable<BaseRes> exchange(ExchangeRequest request) {
        return createApi().exchange(AccountManager.getInstance().getToken(), request.id, request.feeType,
                request.duration, request.charmPrice).subscribeOn(Schedulers.io());
    }
}
