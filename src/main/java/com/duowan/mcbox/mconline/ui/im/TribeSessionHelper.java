/*
 * Sets the current tribe from its id string, then its name from the local database.
 */
package com.duowan.mcbox.mconline.ui.im;

import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.duowan.mconline.core.session.CurrentTribe;

/**
 * The user enters a tribe's chat: that tribe becomes the current one (CurrentTribe).
 */
class TribeSessionHelper {

    static void enter(String tribeId) {
        long id = Long.parseLong(tribeId);
        CurrentTribe.setId(id);
        // A tribe unknown to the database keeps whatever name CurrentTribe held before; only the
        // id changes.
        if (TribeDatabase.getInstance().getTribe(id) != null) {
            CurrentTribe.setName(TribeDatabase.getInstance().getTribe(id).getName());
        }
    }
}
