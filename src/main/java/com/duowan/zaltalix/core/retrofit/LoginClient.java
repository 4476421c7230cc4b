/*
 * Wraps four account endpoints behind static methods that share one factory, createApi(). Each
 * public method builds a fresh Retrofit proxy, starts nothing itself, and returns an Observable.
 * That Observable sends the request on subscription, on an io thread. getLoginedInfo takes the
 * user id and token from UserSession, so it belongs after a login has filled the session.
 */
package com.duowan.zaltalix.core.retrofit;

import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.model.BoxUserInfoResp;
import com.duowan.zaltalix.core.retrofit.model.IMTokenInfo;
import com.duowan.zaltalix.core.retrofit.model.LoginOnlineResponse;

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
 * Account requests to the HTTP API: visitor login, account login, the IM token and the logged-in
 * user's info.
 * The host is the system property lobby.api.url, or the API host when it is not set. Requests run
 * on the io scheduler; callers move the results to the main thread.
 */
public class LoginClient {

    /**
     * Three calls are POST forms and one is a GET. Gson turns each answer into the declared model.
     */
    interface LoginApi {
        @FormUrlEncoded
        @POST("user/visitor")
        Observable<LoginOnlineResponse> getVisitor(@Field("visitorId") long visitorId);

        @FormUrlEncoded
        @POST("user/login")
        Observable<LoginOnlineResponse> login(@Field("yyuid") long yyuid, @Field("token") String token);

        @FormUrlEncoded
        @POST("user/imToken")
        Observable<IMTokenInfo> getImToken(@Field("uid") long uid, @Field("nickName") String nickName,
                                           @Field("avatarUrl") String avatarUrl);

        /**
         * A GET, so the uid and token travel in the URL's query string rather than in a body.
         */
        @GET("user/info")
        Observable<BoxUserInfoResp> getLoginedInfo(@Query("uid") long uid, @Query("token") String token);
    }

    /**
     * Shared by all four calls. It re-reads lobby.api.url each time, and a base URL with a path
     * must end in "/", or build() throws.
     */
    private static LoginApi createApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(LoginApi.class);
    }

    /**
     * Logs in as a visitor. A visitor id of 0 asks for a new visitor account; a known id logs in
     * as the same account again.
     */
    public static Observable<LoginOnlineResponse> getVisitor(long visitorId) {
        // Pass 0 to get a new visitor account. The uid in the answer is the id to keep for later
        // visitor logins.
        return createApi().getVisitor(visitorId).subscribeOn(Schedulers.io());
    }

    /**
     * Logs in the account that a UDB login proved: its UDB id and the access token that the UDB
     * login gave.
     */
    public static Observable<LoginOnlineResponse> login(long yyuid, String udbToken) {
        // The request is sent only when the Observable is subscribed.
        return createApi().login(yyuid, udbToken).subscribeOn(Schedulers.io());
    }

    /**
     * Asks for the IM token of this user, sending the nickname and avatar URL along. A null
     * nickname or avatar URL is omitted from the form.
     */
    public static Observable<IMTokenInfo> getImToken(long uid, String nickName, String avatarUrl) {
        return createApi().getImToken(uid, nickName, avatarUrl).subscribeOn(Schedulers.io());
    }

    /**
     * Asks for the info of the user in the session, proved by the token that the login gave.
     */
    public static Observable<BoxUserInfoResp> getLoginedInfo() {
        // The session's id and token are read now, when the method is called, not at subscription.
        // A later re-login does not change an Observable that was already made.
        UserSession session = UserSession.getInstance();
        return createApi().getLoginedInfo(session.getUserId(), session.getPomeloToken())
                .subscribeOn(Schedulers.io());
    }
}
