/*
 * Fetches a BS2 upload token with a blocking Retrofit Call. A fresh Retrofit is built on every
 * call, and the raw Response goes back to the caller.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.retrofit.model.Bs2ServiceRes;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The BS2 upload token of the HTTP API (host: system property lobby.api.url). Blocking: callers
 * run it off the main thread.
 */
public class RetrofitHelper {

    /**
     * uid and bucket are sent as query parameters of a GET on bs2/token.
     */
    interface Bs2Api {
        @GET("bs2/token")
        Call<Bs2ServiceRes> requestToken(@Query("uid") long uid, @Query("bucket") String bucket);
    }

    /** A token that lets user uid upload into bucket. */
    public static Response<Bs2ServiceRes> requestBs2Token(long uid, String bucket) throws IOException {
        // execute() runs on the calling thread and throws IOException when the request fails. An
        // HTTP error status comes back as a Response with a null body.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Bs2Api.class)
                .requestToken(uid, bucket)
                .execute();
    }
}
