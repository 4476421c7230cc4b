/*
 * Registers the tribe push listener first, then fetches the tribe's members and replaces
 * everything stored for that tribe with them. A failed request only prints its stack trace, and
 * replaceAll is not called.
 */
package com.duowan.mconline.core.sync;

import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mconline.core.db.tribe.ObjectRepository;
import com.duowan.mconline.core.tribe.TribeHelper;

/**
 * Brings a tribe's members from the server into the local member store (ObjectRepository), whose
 * observers then see them.
 */
public class TribeMemberSync {

    public static void sync(long tribeId) {
        TribeHelper.listen();
        TribeApi.getTribeMembers(tribeId)
                .subscribe(rsp -> ObjectRepository.replaceAll(tribeId, rsp.data), Throwable::printStackTrace);
    }
}
