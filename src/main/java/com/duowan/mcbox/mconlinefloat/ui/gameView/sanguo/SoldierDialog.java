/*
 * Tells the local player who killed him, in a dialog with no rows that cannot be cancelled, so the
 * close button and its listener are the only way on.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SoldierPickMsg;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;

import java.util.ArrayList;

/** The local player fell: who killed him; closing it leads to the choice of a new soldier. */
class SoldierDialog extends ChoiceDialog {

    SoldierDialog(Context context) {
        super(context, "", new ArrayList<>());
        setCancelable(false);
    }

    void setPickMessage(SoldierPickMsg msg) {
        // The killer's name from the message is filled into the title.
        setTitleText(String.format("你被%s击杀了", msg.killer));
    }

    void setOnCloseListener(Runnable closed) {
        onClose(closed);
    }
}
