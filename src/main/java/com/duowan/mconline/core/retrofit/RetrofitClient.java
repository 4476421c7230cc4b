/*
 * Fetches a voice-service token with a plain blocking Retrofit Call, with no RxJava adapter. The
 * caller gets the whole Response and has to check its status and body.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.retrofit.model.HjVoiceServiceRes;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The voice token of the HTTP API (host: system property lobby.api.url, as the other clients).
 * Blocking: callers run it off the main thread.
 */
public class RetrofitClient {

    /**
     * Returns a Call rather than an Observable, which is why the builder below adds no call
     * adapter.
     */
    interface VoiceApi {
        @FormUrlEncoded
        @POST("voice/token")
        Call<HjVoiceServiceRes> requestToken(@Field("token") String token, @Field("sid") int sid);
    }

    /** The voice token for room sid, proved by the login token. */
    public static Response<HjVoiceServiceRes> requestHjVoiceToken(String token, int sid) throws IOException {
        // execute() blocks until the answer arrives and throws IOException on network failure. An
        // HTTP error status still returns a Response, whose body() is null, and on Android's main
        // thread the network call throws.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VoiceApi.class)
                .requestToken(token, sid)
                .execute();
    }
}
