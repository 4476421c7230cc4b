/*
 * Two unrelated requests. getUserServerInfo finds the server owner by token through
 * ServerOwnerService, and queryCharm reuses CharmApi and posts the result on the event bus tagged
 * with the uid.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.event.CoreEvents;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.UserServerInfoRes;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Requests of the HTTP API: the state of the server owner that the token belongs to (see
 * ServerManageApi; runs on the io scheduler), and requests whose answers come as events.
 */
public class RetrofitApi {

    public static Observable<UserServerInfoRes> getUserServerInfo(String token) {
        // uid is passed as null, so Retrofit leaves that query parameter out and only the token
        // picks the owner.
        return ServerOwnerService.create().getUserServerInfo(null, token).subscribeOn(Schedulers.io());
    }

    /** Loads a player's charm value; the answer comes as a CharmChangedEvent. */
    public static void queryCharm(long uid) {
        // Any code other than 200, or no data, posts 0 for that uid. An error only prints a stack
        // trace and posts nothing, unlike CharmApi.requestCharmValue, which posts 0.
        CharmApi.getCharmValue(uid).subscribe(
                info -> EventBusHelper.post(new CoreEvents.CharmChangedEvent(uid,
                        info.code == 200 && info.data != null ? info.data.charm : 0)),
                Throwable::printStackTrace);
    }
}
