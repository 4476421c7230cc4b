/*
 * Declares every server-owner route as one Retrofit interface. The static create builds a proxy
 * with Gson and RxJava adapters, and the wrapper classes subscribe the results on the io scheduler
 * themselves, because create does not.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mcbox.serverapi.netgen.AuthCertificationRsp;
import com.duowan.zaltalix.core.retrofit.model.BaseRes;
import com.duowan.zaltalix.core.retrofit.model.MasterAuthRes;
import com.duowan.zaltalix.core.retrofit.model.UndoServerModifyRes;
import com.duowan.zaltalix.core.retrofit.model.UserServerInfoRes;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The HTTP API's routes for server owners (certification, applications and changes of their
 * servers), behind RetrofitApi, CertificationApi, MasterAuthApi, ServerManageApi, ServerModifyApi
 * and UndoServerModifyApi. The host is the system property lobby.api.url, or the API host when it
 * is not set.
 */
interface ServerOwnerService {

    /**
     * uid is a boxed Long so that callers can pass null. Retrofit leaves out any null query
     * parameter, which lets one route be looked up either by uid or by token.
     */
    @GET("server/owner/info")
    Observable<UserServerInfoRes> getUserServerInfo(@Query("uid") Long uid, @Query("token") String token);

    /**
     * The owner's certification state for the login token.
     */
    @GET("server/owner/certification")
    Observable<AuthCertificationRsp> getCertification(@Query("token") String token);

    /**
     * Each argument becomes one form field, and a null String field is left out by Retrofit.
     */
    @FormUrlEncoded
    @POST("server/owner/certify")
    Observable<MasterAuthRes> applyMasterAuth(@Field("token") String token, @Field("host") String host,
                                              @Field("port") int port, @Field("authType") String authType,
                                              @Field("description") String description,
                                              @Field("contract") String contract,
                                              @Field("nickName") String nickName, @Field("imgUrl") String imgUrl);

    /**
     * The whole request is the map from ServerManageApi.toForm, whose values must not be null.
     */
    @FormUrlEncoded
    @POST("server/owner/apply")
    Observable<BaseRes> applyServer(@FieldMap Map<String, String> form);

    /**
     * Takes the same map shape as applyServer, but the server treats it as a change that goes to
     * review.
     */
    @FormUrlEncoded
    @POST("server/owner/modify")
    Observable<BaseRes> modifyServer(@FieldMap Map<String, String> form);

    /**
     * Withdraws the pending change of serverId for the owner of the token.
     */
    @FormUrlEncoded
    @POST("server/owner/undo")
    Observable<UndoServerModifyRes> undoModify(@Field("token") String token, @Field("serverId") int serverId);

    /**
     * A static interface method: it builds a new Retrofit instance on every call, and the base URL
     * must end in "/" if it has a path.
     */
    static ServerOwnerService create() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ServerOwnerService.class);
    }
}
