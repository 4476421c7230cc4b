package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.retrofit.pay.BalanceInfo;
import com.duowan.mconline.core.retrofit.pay.ConsumePropsResult;
import com.duowan.mconline.core.retrofit.pay.PayCommonInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The box-coin account at the HTTP API, as the theme room's gifts use it: the balance, buying a
 * gift for a player, and giving a gift the user owns.
 */
public class PayApi {

    interface Api {
        @GET("pay/balance")
        Observable<BalanceInfo> balance(@Query("token") String token);

        @FormUrlEncoded
        @POST("pay/buyGift")
        Observable<PayCommonInfo> buyGift(@Field("token") String token, @Field("propsId") int propsId,
                                          @Field("count") int count, @Field("targetUid") long targetUid);

        @FormUrlEncoded
        @POST("pay/consumeProps")
        Observable<ConsumePropsResult> consumeProps(@Field("token") String token, @Field("propsId") int propsId,
                                                    @Field("count") int count, @Field("targetUid") long targetUid);
    }

    public static Observable<BalanceInfo> queryBalance() {
        return HttpApis.create(Api.class).balance(HttpApis.token()).subscribeOn(Schedulers.io());
    }

    public static Observable<PayCommonInfo> buyGift(int propsId, int count, long targetUid) {
        return HttpApis.create(Api.class).buyGift(HttpApis.token(), propsId, count, targetUid).subscribeOn(Schedulers.io());
    }

    public static Observable<ConsumePropsResult> consumeProps(int propsId, int count, long targetUid) {
        return HttpApis.create(Api.class).consumeProps(HttpApis.token(), propsId, count, targetUid)
                .subscribeOn(Schedulers.io());
    }
}
