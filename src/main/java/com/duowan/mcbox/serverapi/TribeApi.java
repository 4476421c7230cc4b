/*
 * Builds each tribe request as one ServerApi.call on a tribe.tribeHandler route and returns the
 * Observable unsubscribed. The caller therefore chooses the threads and triggers the send. Calls
 * that act for the player (apply, invite, quit) also carry the player's nickname and avatar, which
 * the server cannot look up on its own. applyJoin and inviteFriend only forward to the
 * fuller-named methods, so both names reach the same route.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TribeBaseInfoRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TribeInfoListRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TribeMemberListRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TribeNoticeRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;

import rx.Observable;

/**
 * Tribe requests over the game-logic server; same rules as ServerApi. Identities of members:
 * 0 owner, 1 member, 2 manager.
 */
public class TribeApi {

    // tribe.tribeHandler.applyJoinTribe: asks to join tribeId under the player's name and avatar
    public static Observable<BaseRsp> applyJoinTribe(long tribeId, String nickName, String avatarUrl) {
        // tribeId is a long, while the server methods of ServerApi3 use int ids; it goes into the
        // JSON body as a number either way.
        return ServerApi.call("tribe.tribeHandler.applyJoinTribe", new ParamsBuilder().put("tribeId", tribeId)
                .put("nickName", nickName).put("avatarUrl", avatarUrl), BaseRsp.class);
    }

    /**
     * Same request as applyJoinTribe; callers may use either name.
     */
    public static Observable<BaseRsp> applyJoin(long tribeId, String nickName, String avatarUrl) {
        return applyJoinTribe(tribeId, nickName, avatarUrl);
    }

    // tribe.tribeHandler.getTribeBaseInfo: the tribe (group) and the server it is bound to, if any
    public static Observable<TribeBaseInfoRsp> getTribeBaseInfo(long tribeId) {
        return ServerApi.call("tribe.tribeHandler.getTribeBaseInfo", new ParamsBuilder().put("tribeId", tribeId),
                TribeBaseInfoRsp.class);
    }

    // tribe.tribeHandler.getTribeMembers
    public static Observable<TribeMemberListRsp> getTribeMembers(long tribeId) {
        return ServerApi.call("tribe.tribeHandler.getTribeMembers", new ParamsBuilder().put("tribeId", tribeId),
                TribeMemberListRsp.class);
    }

    // tribe.tribeHandler.getMyTribes: the tribes the user belongs to
    public static Observable<TribeInfoListRsp> getMyTribes() {
        // An empty ParamsBuilder still produces the body "{}", so the request always carries a
        // JSON object.
        return ServerApi.call("tribe.tribeHandler.getMyTribes", new ParamsBuilder(), TribeInfoListRsp.class);
    }

    // tribe.tribeHandler.getTribeNotices: the notices sent to the user, newest first
    public static Observable<TribeNoticeRsp> getTribeNotices() {
        return ServerApi.call("tribe.tribeHandler.getTribeNotices", new ParamsBuilder(), TribeNoticeRsp.class);
    }

    // tribe.tribeHandler.handleNotice: answers an application to join (owner or manager) or an invitation
    public static Observable<BaseRsp> handleNotice(String noticeId, boolean accept) {
        // The server expects a number, so accept is sent as 1 or 0, and the notice id goes under
        // the key "id".
        return ServerApi.call("tribe.tribeHandler.handleNotice", new ParamsBuilder().put("id", noticeId)
                .put("accept", accept ? 1 : 0), BaseRsp.class);
    }

    // tribe.tribeHandler.inviteFriends: boxIds "1,2,3"
    public static Observable<BaseRsp> inviteFriends(long tribeId, String boxIds, String nickName, String avatarUrl) {
        // boxIds is sent as one string; this method neither splits nor checks it.
        return ServerApi.call("tribe.tribeHandler.inviteFriends", new ParamsBuilder().put("tribeId", tribeId)
                .put("boxIds", boxIds).put("nickName", nickName).put("avatarUrl", avatarUrl), BaseRsp.class);
    }

    /**
     * Forwards to inviteFriends; despite the singular name, boxIds may list several ids.
     */
    public static Observable<BaseRsp> inviteFriend(long tribeId, String boxIds, String nickName, String avatarUrl) {
        return inviteFriends(tribeId, boxIds, nickName, avatarUrl);
    }

    // tribe.tribeHandler.removeMember
    public static Observable<BaseRsp> removeMember(long tribeId, long boxId) {
        return ServerApi.call("tribe.tribeHandler.removeMember", new ParamsBuilder().put("tribeId", tribeId)
                .put("boxId", boxId), BaseRsp.class);
    }

    // tribe.tribeHandler.quitTribe
    public static Observable<BaseRsp> quitTribe(long tribeId, String nickName, String avatarUrl) {
        return ServerApi.call("tribe.tribeHandler.quitTribe", new ParamsBuilder().put("tribeId", tribeId)
                .put("nickName", nickName).put("avatarUrl", avatarUrl), BaseRsp.class);
    }

    // tribe.tribeHandler.dismissTribe (owner only)
    public static Observable<BaseRsp> disbandTribe(long tribeId) {
        return ServerApi.call("tribe.tribeHandler.dismissTribe", new ParamsBuilder().put("tribeId", tribeId), BaseRsp.class);
    }

    // tribe.tribeHandler.modifyTribe (owner or manager)
    public static Observable<BaseRsp> modifyTribe(long tribeId, String name, String icon, String description,
                                                  String typeIds, String tagIds, String city) {
        // Every field is sent on each call. With Android's JSONObject, a null argument removes its
        // key, so a null field is left out of the body, not sent as null.
        return ServerApi.call("tribe.tribeHandler.modifyTribe", new ParamsBuilder().put("tribeId", tribeId)
                .put("name", name).put("icon", icon).put("description", description).put("typeIds", typeIds)
                .put("tagIds", tagIds).put("city", city), BaseRsp.class);
    }
}
