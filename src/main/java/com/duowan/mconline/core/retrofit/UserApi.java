/*
 * Uploads a new avatar. The login token goes as a query parameter and the picture bytes as the raw
 * request body, through a Retrofit service built per call and subscribed on the io scheduler.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.retrofit.model.BoxUserInfoResp;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The user's account on the HTTP API: a new avatar picture (JPEG), proved by the login token. The
 * host is the system property lobby.api.url, as for LoginClient. Requests run on the io
 * scheduler; callers move the results to the main thread.
 */
public class UserApi {

    /**
     * The body is sent as it is, not as a form or multipart part, so the server reads the picture
     * from the whole request body.
     */
    interface AvatarService {
        @POST("avatar")
        Observable<BoxUserInfoResp> uploadAvatar(@Query("token") String token, @Body RequestBody image);
    }

    /**
     * Answers code 200 with the new avatarUrl, 401 for a token the server does not know, 501 with
     * lastUpdateFaceTime when the avatar was changed too recently, 500 with msg otherwise.
     */
    public static Observable<BoxUserInfoResp> uploadAvatar(String token, byte[] jpeg) {
        // A new Retrofit instance per upload; the base URL must end in "/" if it has a path.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // The bytes are wrapped with the image/jpeg content type and are not checked here, so any
        // bytes are uploaded with that label. Their length becomes the request's body length.
        return retrofit.create(AvatarService.class)
                .uploadAvatar(token, RequestBody.create(MediaType.parse("image/jpeg"), jpeg))
                .subscribeOn(Schedulers.io());
    }
}
