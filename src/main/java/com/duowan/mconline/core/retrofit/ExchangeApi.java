/*
 * Spends the user's charm on a product through a form-encoded POST. The service comes from
 * HttpApis, and the login token is read when the request is built.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.retrofit.pay.CharmValueExchangeResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Exchanges charm for products (role skins) at the HTTP API.
 */
public class ExchangeApi {

    /**
     * All three values go as form fields of charm/exchange; the token field is never left out,
     * because HttpApis.token() never returns null.
     */
    interface Api {
        @FormUrlEncoded
        @POST("charm/exchange")
        Observable<CharmValueExchangeResult> exchange(@Field("token") String token, @Field("productId") int productId,
                                                      @Field("count") int count);
    }

    /**
     * When no one is logged in the token is an empty string, so the request still goes out, and
     * the server decides the result.
     */
    public static Observable<CharmValueExchangeResult> exchangeProduct(int productId, int count) {
        return HttpApis.create(Api.class).exchange(HttpApis.token(), productId, count).subscribeOn(Schedulers.io());
    }
}
