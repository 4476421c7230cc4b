/*
 * Server-owner requests that go through ServerOwnerService. toForm flattens an
 * ApplyServerInfoManager into the string map that the apply route here and the modify route of
 * ServerModifyApi both send, so the two routes always use the same field names.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.zaltalix.core.model.ApplyServerInfoManager;
import com.duowan.zaltalix.core.retrofit.model.BaseRes;
import com.duowan.zaltalix.core.retrofit.model.UserServerInfoRes;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * A server owner's servers: the owner's state, and applying for a new server with the form of
 * ApplyServerInfoManager. Runs on the io scheduler.
 */
public class ServerManageApi {

    /**
     * The token is passed as null, so Retrofit drops it and only uid selects the owner.
     */
    public static Observable<UserServerInfoRes> getUserServerInfo(long uid) {
        return ServerOwnerService.create().getUserServerInfo(uid, null).subscribeOn(Schedulers.io());
    }

    /**
     * The form is flattened when the call is made, so later edits to it do not reach the request.
     */
    public static Observable<BaseRes> applyServer(ApplyServerInfoManager form) {
        return ServerOwnerService.create().applyServer(toForm(form)).subscribeOn(Schedulers.io());
    }

    /** The fields of a server's form as the owner routes take them. */
    static Map<String, String> toForm(ApplyServerInfoManager form) {
        // Retrofit's FieldMap rejects null values, so every String field of the form must be set,
        // or the request fails with an error instead of being sent. Numbers and flags go through
        // String.valueOf, so a port of 19132 becomes "19132".
        Map<String, String> map = new HashMap<>();
        map.put("token", form.token);
        map.put("applyId", String.valueOf(form.applyId));
        map.put("serverId", String.valueOf(form.serverId));
        map.put("name", form.name);
        map.put("host", form.host);
        map.put("port", String.valueOf(form.port));
        map.put("maxPlayer", String.valueOf(form.maxPlayer));
        map.put("gameVer", form.gameVer);
        map.put("description", form.description);
        map.put("tagIds", form.tagIds);
        map.put("snapshots", form.snapshots);
        map.put("showIpPort", String.valueOf(form.showIpPort));
        map.put("oneKeyJoin", String.valueOf(form.oneKeyJoin));
        map.put("author", form.author);
        map.put("contract", form.contract);
        map.put("qq", form.qq);
        // The value's text form is sent as it is, so the server has to understand that spelling.
        map.put("specialway", String.valueOf(form.specialway));
        return map;
    }
}
