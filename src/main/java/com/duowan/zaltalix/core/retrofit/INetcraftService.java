/*
 * Retrofit interface with two GET calls that return RxJava Observables. One looks up invite status
 * by key and yields a StatusRsp, and the other issues a token for a key and version and yields a
 * TokenRsp.
 */
package com.duowan.zaltalix.core.retrofit;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface INetcraftService {
    @Keep
    @KeepClassMembers
    class StatusRsp{
        public int code;//200:已经领取  1402:去领取 401:用户没登陆
        public String msg;
        public String data;
        /**
         * The three checks are mutually exclusive, and any other code makes all three return
         * false.
         */
        public boolean isInvited(){
            return code == 200;
        }
        public boolean isGoToGetInvitePage(){
            return code == 1402;
        }
        public boolean isNotLogin(){
            return code == 401;
        }
    }

    @GET("api/invite/status")
    rx.Observable<StatusRsp> getInviteStatus(@Query("mcboxKey")String key);

    @Keep
    @KeepClassMembers
    class TokenRsp extends BaseRsp{
        public String data;
    }

    /**
     * The leading slash makes this path resolve from the host root of the base URL, unlike the
     * relative path used above.
     */
    @GET("/api/pub/genToken")
    rx.Observable<TokenRsp> generateToken(@Query("mcboxKey")String uid, @Query("gameAb")String boxVersion);
}
