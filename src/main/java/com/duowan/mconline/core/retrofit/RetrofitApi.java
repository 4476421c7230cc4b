package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.event.CoreEvents;
import com.duowan.zaltalix.core.probe.EventBusHelper;

/**
 * Requests whose answers come as events.
 */
public class RetrofitApi {

    /** Loads a player's charm value; the answer comes as a CharmChangedEvent. */
    public static void queryCharm(long uid) {
        CharmApi.getCharmValue(uid).subscribe(
                info -> EventBusHelper.post(new CoreEvents.CharmChangedEvent(uid,
                        info.code == 200 && info.data != null ? info.data.charm : 0)),
                Throwable::printStackTrace);
    }
}
