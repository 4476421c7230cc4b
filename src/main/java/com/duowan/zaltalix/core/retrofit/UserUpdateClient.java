/*
 * Sends profile changes to the API's user/update endpoint. Each public method builds a Retrofit
 * proxy through api() and attaches the session token. It returns an Observable of the server's
 * Activate answer, whose request runs on an io thread once subscribed.
 */
package com.duowan.zaltalix.core.retrofit;

import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.retrofit.model.Activate;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Account updates to the HTTP API: tells the server the user's nickname and avatar URL, or sex, proved by
 * the token that the login gave. The host is the system property lobby.api.url, or the API host
 * when it is not set. Requests run on the io scheduler; callers move the results to the main
 * thread.
 */
public class UserUpdateClient {

    /**
     * Both methods post to the same path and differ only in which form fields they send.
     */
    interface UserUpdateApi {
        /**
         * Form-encoded POST. A null nickName or avatarUrl is dropped from the body, so only
         * non-null values are sent.
         */
        @FormUrlEncoded
        @POST("user/update")
        Observable<Activate> updateAccount(@Field("uid") long uid, @Field("token") String token,
                                           @Field("nickName") String nickName, @Field("avatarUrl") String avatarUrl);

        @FormUrlEncoded
        @POST("user/update")
        Observable<Activate> updateSex(@Field("uid") long uid, @Field("token") String token, @Field("sex") int sex);
    }

    /**
     * Builds a new Retrofit each call, re-reading lobby.api.url. A base URL with a path must end
     * in "/", or build() throws.
     */
    private static UserUpdateApi api() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(UserUpdateApi.class);
    }

    /**
     * Sends the nickname and avatar URL with the session token. The token is read when this method
     * is called, not when the Observable is subscribed.
     */
    public static Observable<Activate> updateAccount(long userId, String nickName, String avatarUrl) {
        return api().updateAccount(userId, UserSession.getInstance().getPomeloToken(), nickName, avatarUrl)
                .subscribeOn(Schedulers.io());
    }

    /** Tells the server the user's sex (1 male, 2 female). */
    public static Observable<Activate> updateSex(long userId, int sex) {
        // The sex value is sent unchecked, so a value other than 1 or 2 reaches the server as
        // given.
        return api().updateSex(userId, UserSession.getInstance().getPomeloToken(), sex)
                .subscribeOn(Schedulers.io());
    }
}
