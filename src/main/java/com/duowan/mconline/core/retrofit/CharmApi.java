/*
 * Fetches a user's charm value over HTTP. getCharmValue builds a fresh service through HttpApis
 * and subscribes on the io scheduler, and requestCharmValue subscribes to it and turns either
 * outcome into a CharmValueEvent for the event bus.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.event.game.CharmValueEvent;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.CharmValueInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Charm values (what players earn from the gifts they are given), from the HTTP API.
 */
public class CharmApi {

    /**
     * The uid goes as the query parameter of a GET on charm/value, relative to the base URL.
     */
    interface Api {
        @GET("charm/value")
        Observable<CharmValueInfo> getCharmValue(@Query("uid") long uid);
    }

    /**
     * A new service is built on every call, and nothing is sent until the observable is
     * subscribed; each subscription sends its own request.
     */
    public static Observable<CharmValueInfo> getCharmValue(long uid) {
        return HttpApis.create(Api.class).getCharmValue(uid).subscribeOn(Schedulers.io());
    }

    /** Loads the user's own charm value; the answer comes as a CharmValueEvent (0 on failure). */
    public static void requestCharmValue(long uid) {
        // Without observeOn, both callbacks run on the io thread, so the event is posted from
        // there. Any answer other than code 200 with data, and any error, posts 0, so a listener
        // cannot tell a failure from a real charm of zero.
        getCharmValue(uid).subscribe(
                info -> EventBusHelper.post(new CharmValueEvent(info.code == 200 && info.data != null ? info.data.charm : 0)),
                e -> EventBusHelper.post(new CharmValueEvent(0)));
    }
}
