/*
 * Builds the shared request path for the Pomelo-based APIs: every method here, and those of
 * ServerApi2, DomainServerApi, CloudServerApi and HostServerApi, goes through one of the two call
 * overloads. The Observable form is cold and fails on any non-200 code; the callback form
 * subscribes immediately and reports on the main thread. Routes are given literally or from
 * RouteNames. Parameters are collected with ParamsBuilder and turned into the params string by its
 * build.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.serverapi.netgen.lang.NetErrorException;
import com.duowan.mcbox.serverapi.netgen.rsp.ApplyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetCreateTribeInfoRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserDetailRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserNameRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.HandleApplyRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.SearchTribeRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TribeBaseInfoRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;
import com.duowan.mcbox.serverapi.route.RouteNames;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Requests to the game-logic server for friends, users and tribes, one route each, over the
 * Pomelo connection (ApiErrorParser.request). Every answer is a BaseRsp: one whose code is not
 * 200 ends the stream with a NetErrorException that carries the server's code and desc, so
 * callers read codes such as 1102 (the other side's friend list is full) from the error.
 */
public class ServerApi {

    static <T extends BaseRsp> Observable<T> call(String route, ParamsBuilder params, Class<T> rspClass) {
        // params.build() runs now, when the Observable is made, so later changes to the builder
        // never reach the request.
        return ApiErrorParser.request(route, params.build(), rspClass).doOnNext(rsp -> {
            // Throwing inside doOnNext makes RxJava end the stream with that error instead of
            // emitting the value. For example, code 1102 becomes NetErrorException(1102, desc),
            // and getErrorCode on that error gives 1102. A 200 answer passes through unchanged.
            if (rsp.code != 200) {
                throw new NetErrorException(rsp.code, rsp.desc);
            }
        });
    }

    /**
     * The callback form: onSuccess gets a 200 answer, onError the code and message of any
     * failure (the server's code, or the client's transport code). Either may be null. Both run
     * on the main thread, as the overlay's views that hear them need.
     */
    static <T extends BaseRsp> void call(String route, ParamsBuilder params, Class<T> rspClass,
                                         Action1<T> onSuccess, Action2<Integer, String> onError) {
        // Subscribing here sends the request immediately. The Subscription is not kept, so the
        // request cannot be cancelled and its callbacks still fire even if the caller's view has
        // gone.
        call(route, params, rspClass).observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> {
            if (onSuccess != null) {
                onSuccess.call(rsp);
            }
        }, e -> {
            if (onError != null) {
                // The code comes from getErrorCode, so any failure that is not a NetErrorException
                // is reported as -1.
                onError.call(ApiErrorParser.getErrorCode(e), e.getMessage());
            }
        });
    }

    // relation.relationHandler.applyFriend: asks boxId to be friends; isFriend is true when they already are
    public static Observable<ApplyFriendRsp> applyFriend(String avatarUrl, long boxId, String token) {
        // boxId is sent under the key playerId, and token is sent as given. The caller subscribes
        // to send the request.
        return call(RouteNames.applyFriendRoute, new ParamsBuilder().put("playerId", boxId)
                .put("avatarUrl", avatarUrl).put("token", token), ApplyFriendRsp.class);
    }

    // relation.relationHandler.handleFriendApply: answers the application friendUid sent (apply 1 accept, 0 reject)
    public static Observable<HandleApplyRsp> handleFriendApply(int friendUid, int apply, int mcId) {
        return call(RouteNames.handleFriendApplyRoute, new ParamsBuilder().put("friendId", friendUid)
                .put("accept", apply).put("mcId", mcId), HandleApplyRsp.class);
    }

    // relation.relationHandler.deleteFriend
    public static Observable<BaseRsp> deleteFriend(int relationId, long boxId) {
        return call(RouteNames.deleteFriendRoute, new ParamsBuilder().put("relationId", relationId)
                .put("friendId", boxId), BaseRsp.class);
    }

    // relation.relationHandler.setRemark: the name the user gives a friend ("" drops it)
    public static Observable<BaseRsp> setRemark(int friendId, String remarkName) {
        return call("relation.relationHandler.setRemark", new ParamsBuilder().put("friendId", friendId)
                .put("remarkName", remarkName), BaseRsp.class);
    }

    // relation.relationHandler.inviteFriend: invites a friend into the room roomId
    public static void inviteFriend(int friendUid, int roomId, String deviceId,
                                    Action1<BaseRsp> onSuccess, Action2<Integer, String> onError) {
        // roomId is sent as gameId. This is the callback form, so the invite goes out as soon as
        // the method is called.
        call(RouteNames.inviteFriendRoute, new ParamsBuilder().put("friendId", friendUid).put("gameId", roomId)
                .put("deviceId", deviceId), BaseRsp.class, onSuccess, onError);
    }

    // user.userHandler.getUserNames: nickname and avatar of each box id
    public static Observable<GetUserNameRsp> getUserNames(List<String> boxIds) {
        // The ids go as one comma-joined string: ["1001", "1002"] becomes "1001,1002". An empty
        // list gives "" and a null list gives null.
        return call("user.userHandler.getUserNames",
                new ParamsBuilder().put("boxIds", StringUtils.join(boxIds, ",")), GetUserNameRsp.class);
    }

    // user.userHandler.getUserDetail: the user's profile (baseInfo) and game record (playerData)
    public static Observable<GetUserDetailRsp> getUserDetail(long boxId, int type) {
        return call("user.userHandler.getUserDetail", new ParamsBuilder().put("boxId", boxId).put("type", type),
                GetUserDetailRsp.class);
    }

    public static Observable<GetUserDetailRsp> getUserDetail(long boxId) {
        // Sends type 0. getGameData below sends exactly the same request.
        return getUserDetail(boxId, 0);
    }

    public static Observable<GetUserDetailRsp> getGameData(long boxId) {
        return getUserDetail(boxId, 0);
    }

    // tribe.tribeHandler.searchTribes: a page of tribes matching keyword, from offset on
    public static Observable<SearchTribeRsp> searchTribes(String keyword, int offset) {
        return call("tribe.tribeHandler.searchTribes", new ParamsBuilder().put("keyword", keyword)
                .put("offset", offset), SearchTribeRsp.class);
    }

    // tribe.tribeHandler.getCreateTribeInfo: how many tribes the user has created and may create
    public static Observable<GetCreateTribeInfoRsp> getCreateTribeInfo() {
        return call("tribe.tribeHandler.getCreateTribeInfo", new ParamsBuilder(), GetCreateTribeInfoRsp.class);
    }

    // tribe.tribeHandler.createTribe: the new tribe (group), the user its owner
    public static Observable<TribeBaseInfoRsp> createTribe(String name, String icon, String description,
                                                           String typeIds, String tagIds, String city) {
        return call("tribe.tribeHandler.createTribe", new ParamsBuilder().put("name", name).put("icon", icon)
                .put("description", description).put("typeIds", typeIds).put("tagIds", tagIds).put("city", city),
                TribeBaseInfoRsp.class);
    }

    // tribe.tribeHandler.setMemberIdentity: identity 0 makes the member a manager, 1 a plain member
    public static Observable<BaseRsp> setMemberIdentity(long tribeId, long boxId, int identity) {
        return call("tribe.tribeHandler.setMemberIdentity", new ParamsBuilder().put("tribeId", tribeId)
                .put("boxId", boxId).put("identity", identity), BaseRsp.class);
    }

    // tribe.tribeHandler.reportTribe
    public static Observable<BaseRsp> reportTribe(String tribeId, String reason, String detail) {
        return call("tribe.tribeHandler.reportTribe", new ParamsBuilder().put("tribeId", tribeId)
                .put("reason", reason).put("detail", detail), BaseRsp.class);
    }

    public static <T extends BaseRsp> Observable<T> request(Class<T> rspClass, int type, int rankType, int offset, int size) {
        // Delegates to ServerApi2's five-argument rankList request, so callers of ServerApi reach
        // the same rank route.
        return ServerApi2.request(rspClass, type, rankType, offset, size);
    }

    public static <T extends BaseRsp> Observable<T> request(Class<T> rspClass, int type, int rankType) {
        // Delegates to ServerApi2's three-argument myRank request.
        return ServerApi2.request(rspClass, type, rankType);
    }
}
