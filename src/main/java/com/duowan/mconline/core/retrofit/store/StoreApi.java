package com.duowan.mconline.core.retrofit.store;

import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.store.bean.Gifts;
import com.duowan.mconline.core.retrofit.store.bean.Products;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The store of the HTTP API (host: system property lobby.api.url): the gifts on sale and the
 * products (gifts, role skins) the user owns.
 */
public class StoreApi {

    interface Api {
        @GET("store/gifts")
        Observable<Gifts> gifts();

        @GET("store/products")
        Observable<Products> products(@Query("token") String token);
    }

    private static Api api() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    public static Observable<Gifts> getGifts() {
        return api().gifts().subscribeOn(Schedulers.io());
    }

    public static Observable<Products> getProducts() {
        String token = AccountManager.getInstance().getToken();
        return api().products(token == null ? "" : token).subscribeOn(Schedulers.io());
    }
}
