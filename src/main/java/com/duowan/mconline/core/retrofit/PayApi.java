/*
 * Client for the pay routes of the HTTP API. Each public method builds a fresh PayService through
 * createApi, attaches the login token read at that moment through token(), and subscribes on the
 * io scheduler. Nothing is cached, and each subscription sends one request. Some methods are only
 * second names for others.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.pay.BalanceInfo;
import com.duowan.mconline.core.retrofit.pay.ConsumePropsResult;
import com.duowan.mconline.core.retrofit.pay.HistoryListInfo;
import com.duowan.mconline.core.retrofit.pay.OrderInfo;
import com.duowan.mconline.core.retrofit.pay.PackageListInfo;
import com.duowan.mconline.core.retrofit.pay.PayCommonInfo;
import com.duowan.mconline.core.retrofit.pay.RateInfo;
import com.duowan.mconline.core.retrofit.pay.VipPricePackageInfos;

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
 * The pay service of the HTTP API: charge packages, the coin rate, the account's balance, charge
 * orders and their state, spending coins on an item, the records of both, and the VIP packages.
 * Requests that concern the account carry its login token. The host is the system property
 * lobby.api.url, as for LoginClient. Requests run on the io scheduler; callers move the results to
 * the main thread.
 */
public class PayApi {

    /** Order types of createOrder. */
    public static final int ORDER_PACKAGE = 1;
    /**
     * These values go unchanged as the type form field of pay/order; the server gives them their
     * meaning.
     */
    public static final int ORDER_CHARGE_AND_BUY = 2;
    public static final int ORDER_AMOUNT = 3;
    public static final int ORDER_CARD = 4;

    /**
     * GET routes carry the token as a query parameter, and POST routes carry it as a form field.
     */
    interface PayService {
        @GET("pay/packages")
        Observable<PackageListInfo> getPackageList();

        @GET("pay/rate")
        Observable<RateInfo> getRate();

        @GET("pay/balance")
        Observable<BalanceInfo> getBalance(@Query("token") String token);

        /**
         * All six fields are sent on every call, even those the order type does not use. Retrofit
         * writes the double through its text form, so an amount of 6 goes as "6.0".
         */
        @FormUrlEncoded
        @POST("pay/order")
        Observable<PayCommonInfo> createOrder(@Field("token") String token, @Field("type") int type,
                                              @Field("amount") double amount, @Field("productId") int productId,
                                              @Field("count") int count, @Field("packageId") int packageId);

        @GET("pay/order")
        Observable<OrderInfo> queryOrder(@Query("token") String token, @Query("orderId") String orderId);

        /**
         * Pays for the gift with coins on behalf of targetUid, unlike consumeProps, which hands
         * over a gift the user already owns.
         */
        @FormUrlEncoded
        @POST("pay/buyGift")
        Observable<PayCommonInfo> buyGift(@Field("token") String token, @Field("propsId") int propsId,
                                          @Field("count") int count, @Field("targetUid") long targetUid);

        @FormUrlEncoded
        @POST("pay/consumeProps")
        Observable<ConsumePropsResult> consumeProps(@Field("token") String token, @Field("propsId") int propsId,
                                                    @Field("count") int count, @Field("targetUid") long targetUid);

        /**
         * Has no target: the coins buy the item for the user.
         */
        @FormUrlEncoded
        @POST("pay/consume")
        Observable<PayCommonInfo> consume(@Field("token") String token, @Field("propsId") int propsId,
                                          @Field("count") int count);

        /**
         * The type is a free string and page is sent as it is; the page range is checked only by
         * the server.
         */
        @GET("pay/history")
        Observable<HistoryListInfo> getHistory(@Query("token") String token, @Query("type") String type,
                                               @Query("page") int page);

        @GET("pay/vip/packages")
        Observable<VipPricePackageInfos> getVipPricePackages(@Query("token") String token);
    }

    /**
     * A new Retrofit instance and proxy per request. The base URL must end in "/" if it has a
     * path.
     */
    private static PayService createApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(PayService.class);
    }

    /**
     * Unlike HttpApis.token(), this may return null. Retrofit then leaves the token query
     * parameter or form field out, so the request reaches the server without any account.
     */
    private static String token() {
        return AccountManager.getInstance().getToken();
    }

    /** The charge packages on sale: id, name and price in yuan. */
    public static Observable<PackageListInfo> getPackageList() {
        return createApi().getPackageList().subscribeOn(Schedulers.io());
    }

    /** How many coins one yuan buys. */
    public static Observable<RateInfo> getRate() {
        return createApi().getRate().subscribeOn(Schedulers.io());
    }

    /**
     * A second name for getRate; each call returns a new, independent request.
     */
    public static Observable<RateInfo> getRateInfo() {
        return getRate();
    }

    /** The account's coins. */
    public static Observable<BalanceInfo> getBalance() {
        return createApi().getBalance(token()).subscribeOn(Schedulers.io());
    }

    /**
     * A second name for getBalance.
     */
    public static Observable<BalanceInfo> queryBalance() {
        return getBalance();
    }

    /** Buys a gift with box coins for the player targetUid (the theme room's gifts). */
    public static Observable<PayCommonInfo> buyGift(int propsId, int count, long targetUid) {
        // The token is read at call time, so a logout between calls changes which account pays.
        return createApi().buyGift(token(), propsId, count, targetUid).subscribeOn(Schedulers.io());
    }

    /** Gives a gift the user owns to the player targetUid. */
    public static Observable<ConsumePropsResult> consumeProps(int propsId, int count, long targetUid) {
        // Does not touch coins; what happens when the user owns fewer than count is up to the
        // server.
        return createApi().consumeProps(token(), propsId, count, targetUid).subscribeOn(Schedulers.io());
    }

    /**
     * A charge order, by type: ORDER_PACKAGE buys packageId, ORDER_AMOUNT buys amount yuan of
     * coins, ORDER_CHARGE_AND_BUY buys amount yuan of coins and then count of productId with them,
     * ORDER_CARD is paid by a prepaid card whose value decides the coins. The answer's data is the
     * order id; the order is unpaid until the provider takes the money.
     */
    public static Observable<PayCommonInfo> createOrder(int type, double amount, int productId, int count, int packageId) {
        // type is not checked here, so any int reaches the server.
        return createApi().createOrder(token(), type, amount, productId, count, packageId).subscribeOn(Schedulers.io());
    }

    /** The state of a charge order: code 200 paid, 500 failed, anything else not paid yet. */
    public static Observable<OrderInfo> queryOrder(String orderId) {
        // orderId is the data of the createOrder answer. Each subscription asks once; any repeated
        // checking is left to the caller.
        return createApi().queryOrder(token(), orderId).subscribeOn(Schedulers.io());
    }

    /** Spends coins on count of the item propsId (a VIP package is an item too). */
    public static Observable<PayCommonInfo> consume(int propsId, int count) {
        // Spends from the account of the current token, with count units of propsId sent as form
        // fields.
        return createApi().consume(token(), propsId, count).subscribeOn(Schedulers.io());
    }

    /** A page (from 1) of the account's records: "pay" paid charges, "unfinish" unpaid ones, "consume" spending. */
    public static Observable<HistoryListInfo> getHistory(String type, int page) {
        // The type string is not checked here, so an unknown one is sent as it is.
        return createApi().getHistory(token(), type, page).subscribeOn(Schedulers.io());
    }

    /** The VIP packages on sale, each marked for activating or renewing the account's VIP. */
    public static Observable<VipPricePackageInfos> getVipPricePackages() {
        // Sends the token so the answer can tell an activation from a renewal for this account.
        return createApi().getVipPricePackages(token()).subscribeOn(Schedulers.io());
    }
}
